/*
 * Client for the face service: all network work runs one task at a time on a single background
 * thread, and results are posted to the main thread. A token request posts the configured key and
 * secret as a client_credentials form and keeps the returned access_token in memory; identify
 * fetches a token first if none is held, sends the image as Base64 JSON with the token as a query
 * parameter, and hands the raw reply to the listener unless error_code is non-zero or the call
 * fails. URLs and keys are read from MmkvTools on every call.
 */
package com.mideto.apptecher.Model.baidu;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.mideto.apptecher.Model.baidu.face.exception.FaceError;
import com.mideto.apptecher.Model.baidu.face.model.RegResult;
import com.mideto.apptecher.Model.baidu.face.utils.OnResultListener;
import com.mideto.apptecher.Model.mmkv.MmkvTools;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸服务接口：获取 access token，按用户组搜索人脸。请求依次在一个后台线程上执行，
 * 结果回到主线程；地址与 key/secret 每次调用时从服务端配置读取
 */
public class APIService {
    private static final String TAG = "APIService";
    /** 网络不通等请求失败时的错误码 */
    private static final int NETWORK_ERROR = 10000;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile APIService instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * One thread runs tasks in submission order, so a token fetch queued by initGetAccessToken
     * finishes before a later identify reads accessToken.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile String accessToken;

    public static APIService getInstance() {
        if (instance == null) {
            synchronized (APIService.class) {
                if (instance == null) {
                    instance = new APIService();
                }
            }
        }
        return instance;
    }

    /**
     * 用配置的 faceApiKey、faceSecretKey 向 faceTokenUrl 换取新的 access token
     */
    public void initGetAccessToken() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Failures are only logged; accessToken keeps its previous value and identify
                    // fetches again while it is null.
                    fetchToken();
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "get access token failed", e);
                }
            }
        });
    }

    private void fetchToken() throws IOException, JSONException {
        MmkvTools configs = MmkvTools.getInstance();
        RequestBody form = new FormBody.Builder()
                .add("grant_type", "client_credentials")
                .add("client_id", configs.getAppServerConfigs("faceApiKey"))
                .add("client_secret", configs.getAppServerConfigs("faceSecretKey"))
                .build();
        Request request = new Request.Builder().url(configs.getAppServerConfigs("faceTokenUrl")).post(form).build();
        try (Response response = client.newCall(request).execute()) {
            // optString yields an empty string when access_token is absent, as in an error reply,
            // and that is stored as null so the next identify fetches again.
            String token = new JSONObject(response.body().string()).optString("access_token");
            accessToken = token.isEmpty() ? null : token;
        }
    }

    /**
     * 在 groupId 组（可用逗号分隔多个）中搜索 file 中的人脸；服务端返回的 JSON 交给 onResult，
     * error_code 非 0 或请求失败时交给 onError
     */
    public void identify(final OnResultListener<RegResult> listener, final File file, final String groupId) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (accessToken == null) {
                        // Exceptions from this fetch reach the catches below and are reported
                        // through onError.
                        fetchToken();
                    }
                    JSONObject body = new JSONObject();
                    // java.io, not java.nio.file: the app runs from Android 5 (API 21)
                    byte[] image = new byte[(int) file.length()];
                    try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                        in.readFully(image);
                    }
                    body.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
                    body.put("image_type", "BASE64");
                    body.put("group_id_list", groupId);
                    body.put("quality_control", "NORMAL");
                    body.put("liveness_control", "NONE");
                    // HttpUrl.get throws IllegalArgumentException for a malformed configured URL,
                    // caught below; without a token the parameter is sent empty.
                    HttpUrl url = HttpUrl.get(MmkvTools.getInstance().getAppServerConfigs("faceSearchUrl")).newBuilder()
                            .addQueryParameter("access_token", accessToken == null ? "" : accessToken)
                            .build();
                    Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString())).build();
                    String json;
                    try (Response response = client.newCall(request).execute()) {
                        json = response.body().string();
                    }
                    JSONObject answer = new JSONObject(json);
                    // The HTTP status is not consulted; the reply's error_code decides, and a
                    // reply without one counts as 0, that is success.
                    int errorCode = answer.optInt("error_code");
                    if (errorCode != 0) {
                        deliverError(listener, new FaceError(errorCode, answer.optString("error_msg")));
                        return;
                    }
                    final RegResult result = new RegResult();
                    result.setJsonRes(json);
                    // The listener runs on the main thread; an exception from onResult is logged
                    // rather than thrown.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onResult(result);
                            } catch (Exception e) {
                                Log.e(TAG, "onResult failed", e);
                            }
                        }
                    });
                } catch (IOException | IllegalArgumentException e) {
                    deliverError(listener, new FaceError(NETWORK_ERROR, "network error: " + e.getMessage()));
                } catch (JSONException e) {
                    deliverError(listener, new FaceError(NETWORK_ERROR, "bad answer: " + e.getMessage()));
                }
            }
        });
    }

    /**
     * Posts onError to the main thread; unlike onResult, an exception thrown there is not caught.
     */
    private void deliverError(final OnResultListener<RegResult> listener, final FaceError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
