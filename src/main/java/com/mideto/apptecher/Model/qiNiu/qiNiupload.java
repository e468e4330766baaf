/*
 * Uploads one file to Qiniu cloud storage and reports the result through local broadcasts rather
 * than through a return value. upload builds or reuses an UploadManager, picks the object key and
 * starts an asynchronous put. The completion handler runs later and reads the shared keyname and
 * qncontext fields. It uses them to choose between the QNVideoCallback and QNFileCallback actions,
 * then sends either the public URL or a failure text. The string that upload returns is built at
 * once from the key, before the upload has finished. getToken signs an upload token from the keys
 * and bucket stored in MmkvTools, which is the kind of token upload expects.
 */
package com.mideto.apptecher.Model.qiNiu;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mideto.apptecher.Model.mmkv.MmkvTools;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.util.Auth;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class qiNiupload {

    private String qiniuurl;
    private String uploadFilePath;
    /**
     * Created on the first upload and reused afterwards, so the timeouts and zone of that first
     * call apply to every later upload by this object.
     */
    private UploadManager uploadManager;
    /**
     * Shared between upload and its completion handler. The handler reads this field rather than
     * its key argument, so it sees whatever key the field holds when the upload finishes, and on
     * success it overwrites the field with the key the server returned.
     */
    private String keyname;

    private long uploadFileLength;

    /**
     * Kept so the completion handler, which runs after upload has returned, can reach
     * LocalBroadcastManager.
     */
    private Context qncontext;

    /**
     * Starts the upload and returns at once. keyname must not be null, because equals is called on
     * it, and an empty keyname is replaced by a generated one.
     */
    public String upload(String keyname, String token, File file, Context context) {
        qncontext = context;

        // Captured before the asynchronous put so the handler can log the total upload time as
        // endTime minus startTime.
        final long startTime = System.currentTimeMillis();

        Configuration config = new Configuration.Builder()
                .connectTimeout(10)           // 链接超时
                .zone(FixedZone.zone2)        // 设置上传区域
                .responseTimeout(60)          // 服务器响应超时
                .build();
        // 重用uploadManager
        if (uploadManager == null) {
            uploadManager = new UploadManager(config, 3);
        }

        //不带参数的配置类。
         UploadOptions opt = new UploadOptions(null, null, true,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        //上传进度百分比
                        Log.i("qiniutest", "percent:" + percent);
                    }
                }, null);

        this.keyname = keyname;
        uploadFileLength = file.length();
        long tiem = new Date().getTime();
        // For example, an empty keyname becomes test_ followed by the current time in
        // milliseconds. Such a key contains neither video nor File, so a successful upload of it
        // sends no broadcast.
        if (this.keyname.equals("")) {
            this.keyname = "test_" + tiem;
            Log.i("test", "七牛云上传文件：" + uploadFilePath);
        }

        // 调用put方法上传
        uploadManager.put(file, this.keyname, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject jsonData) {
                        long endTime = System.currentTimeMillis();

                        // 上传结果通过本地广播通知
                        if (info.isOK()) {
                            // A JSONException from a missing key or hash field is caught below and
                            // reported as a failure, even though the server accepted the upload.
                            try {
                                Log.e("zw",jsonData.toString()+info.toString());
                                Log.i("test", "--------------------------------UPTime/ms: " + (endTime - startTime));
                                String fileKey = jsonData.getString("key");
                                String fileHash = jsonData.getString("hash");
                                Log.i("test", "File Key: " + fileKey);
                                Log.i("test", "File Key: " + fileKey);
                                Log.i("test", "File Hash: " + fileHash);
                                Log.i("test", "X-Via: " + info.xvia);
                                Log.i("fh", "返回数据：" + info.response);
                                Log.i("lj", "图片地址：" + uploadFilePath);
                                // Replacing the field with the server's key makes the broadcast
                                // URL name the object that was actually stored.
                                qiNiupload.this.keyname = fileKey;
                                Log.i("qiniurl", "七牛云图片地址：" + qiNiupload.this.keyname);

                                // The test is case-sensitive and video is checked first, so a key
                                // such as File_video1 is reported on QNVideoCallback. Keys
                                // containing neither word get no broadcast on success.
                                if (qiNiupload.this.keyname.contains("video")) {
                                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(qncontext);
                                    Intent intent = new Intent();
                                    intent.setAction("QNVideoCallback");
                                    // The value extra is the public URL, made of the fixed domain
                                    // prefix followed by the key.
                                    intent.putExtra("value", "https://media-cdn.example/" + qiNiupload.this.keyname);
                                    localBroadcastManager.sendBroadcast(intent);
                                } else if (qiNiupload.this.keyname.contains("File")) {
                                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(qncontext);
                                    Intent intent = new Intent();
                                    intent.setAction("QNFileCallback");
                                    intent.putExtra("value", "https://media-cdn.example/" + qiNiupload.this.keyname);
                                    localBroadcastManager.sendBroadcast(intent);
                                }
                            } catch(JSONException ex){
                                // Listeners cannot tell this case from a rejected upload, because
                                // both send the same failure text.
                                Log.i("error", "报错内容：" + ex);
                                if (jsonData != null) {
                                    Log.i("error", "报错内容：" + jsonData.toString());
                                }
                                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(qncontext);
                                Intent intent = new Intent();
                                // Any key without File, including generated test_ keys, is routed
                                // to the video action on failure.
                                intent.setAction(qiNiupload.this.keyname.contains("File") ? "QNFileCallback" : "QNVideoCallback");
                                intent.putExtra("value", "上传失败");
                                localBroadcastManager.sendBroadcast(intent);
                                Log.i("error", "--------------------------------\n" +
                                        "上传失败");

                            }
                        } else {
                            // Reached when the SDK reports an unsuccessful response; jsonData may
                            // be null here, hence the check before logging it.
                            Log.i("test", "Via: " + info.toString());
                            if (jsonData != null) {
                                Log.i("test", "jsondata: " + jsonData.toString());
                            }
                            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(qncontext);
                            Intent intent = new Intent();
                            intent.setAction(qiNiupload.this.keyname.contains("File") ? "QNFileCallback" : "QNVideoCallback");
                            intent.putExtra("value", "上传失败");
                            localBroadcastManager.sendBroadcast(intent);
                            Log.i("error", "--------------------------------\n" +
                                    "上传失败");
                        }
                    }
                }, opt);
        // Runs right after put is scheduled, so the URL comes back before the upload is known to
        // succeed; callers that need confirmation must listen for the broadcasts.
        if (this.keyname != null) {
            return qiniuurl = "https://media-cdn.example/" + this.keyname;
        } else {
            return qiniuurl = "";
        }
    }

    /**
     * Signs an upload token for the stored bucket on the device from the stored access and secret
     * keys. If any of the three stored values is an empty string, it returns an empty string
     * instead of a token.
     */
    public String getToken() {

        String ACCESS_KEY = MmkvTools.getInstance().getAppServerConfigs("QiNiuKey");
        String SECRET_KEY = MmkvTools.getInstance().getAppServerConfigs("QiNiuSecret");
        String bucket = MmkvTools.getInstance().getAppServerConfigs("QiNiuBucket");
        if (!Objects.equals(ACCESS_KEY, "") && !Objects.equals(SECRET_KEY, "") && !Objects.equals(bucket, "")) {
            Auth auth = Auth.create(ACCESS_KEY, SECRET_KEY);
            String token = auth.uploadToken(bucket);

            Log.i("test", "七牛云上传凭证已生成");
            return token;
        }
        return "";
    }


}
