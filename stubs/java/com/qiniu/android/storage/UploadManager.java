/*
 * Stand-in for Qiniu's Android upload SDK (com.qiniu.android.storage): the form upload. put sends
 * the token, key, the file's CRC32 (when the options ask for it) and the file as a multipart POST
 * to the configured zone's upload host (see FixedZone), on OkHttp's threads; progress goes to the
 * options' UpProgressHandler and the outcome to the UpCompletionHandler, both on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class UploadManager {
    private final Configuration config;
    private final OkHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    /** threads: how many uploads run at once. */
    public UploadManager(Configuration config, int threads) {
        this.config = config;
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(threads);
        client = new OkHttpClient.Builder().dispatcher(dispatcher)
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Every file goes up in one form request here, however large, while Qiniu's UploadManager
     * switches to a resumable upload in chunks above a size threshold.
     */
    public void put(File file, final String key, String token, final UpCompletionHandler completionHandler, UploadOptions options) {
        final UpProgressHandler progress = options == null ? null : options.progressHandler;
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        try {
            if (options != null && options.checkCrc) {
                form.addFormDataPart("crc32", String.valueOf(crc32(file)));
            }
        } catch (IOException e) {
            complete(completionHandler, key, new ResponseInfo(-3, null, null, e.toString()), null);
            return;
        }
        // An empty file is sent like any other here, with progress reported as 1.0, while Qiniu's
        // UploadManager turns down a zero-size file before sending anything.
        form.addFormDataPart("file", file.getName(), new FileBody(file, MediaType.parse("application/octet-stream"), key, progress));
        Request request = new Request.Builder().url(config.zone.getUpHost()).post(form.build()).build();
        // There is only one attempt: any network failure reaches the handler as status -1, while
        // Qiniu's SDK retries and moves on to backup hosts.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                complete(completionHandler, key, new ResponseInfo(-1, null, null, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    // not JSON: only the status tells
                }
                String error = null;
                if (response.code() != 200) {
                    error = json != null ? json.optString("error", response.message()) : response.message();
                }
                complete(completionHandler, key, new ResponseInfo(response.code(), response.header("X-Via"), body, error), json);
            }
        });
    }

    private void complete(final UpCompletionHandler handler, final String key, final ResponseInfo info, final JSONObject json) {
        main.post(() -> handler.complete(key, info, json));
    }

    private static long crc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                crc.update(buffer, 0, n);
            }
        }
        return crc.getValue();
    }

    /** The file part; reports the share sent so far. */
    private final class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final String key;
        private final UpProgressHandler progress;

        FileBody(File file, MediaType type, String key, UpProgressHandler progress) {
            this.file = file;
            this.type = type;
            this.key = key;
            this.progress = progress;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = file.length();
            long sent = 0;
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    sink.write(buffer, 0, n);
                    sent += n;
                    if (progress != null) {
                        final double percent = total == 0 ? 1.0 : (double) sent / total;
                        main.post(() -> progress.progress(key, percent));
                    }
                }
            }
        }
    }
}
