// Stands in for the Tencent cloud (COS) upload SDK: an upload task; run() POSTs the file to the backend stand-in's upload/file.
package com.tencent.upload.task;

import com.tencent.BackendHttp;
import com.tencent.upload.task.data.FileInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import static com.tencent.BackendHttp.enc;

public abstract class ITask implements Runnable {

    public enum TaskState {
        SENDING, SUCCEED, FAILED
    }

    private final String filePath;
    private final String fileName;
    private final IUploadTaskListener listener;
    private String auth;

    /** The file is stored under the last part of storePath. */
    protected ITask(String filePath, String storePath, IUploadTaskListener listener) {
        this.filePath = filePath;
        // Unlike COS, which stores a file at its full path in the bucket, only the last path part
        // is kept. So "a/b.jpg" and "c/b.jpg" both go under the name "b.jpg".
        this.fileName = String.valueOf(storePath).replaceAll(".*/", "");
        this.listener = listener;
    }

    public void setAuth(String sign) {
        auth = sign;
    }

    @Override
    public void run() {
        File f = new File(String.valueOf(filePath));
        int code = -1;
        String msg = "file not found: " + filePath;
        String url = null;
        if (f.isFile()) {
            listener.onUploadStateChange(TaskState.SENDING);
            try {
                HttpURLConnection c = BackendHttp.open("upload/file?name=" + enc(fileName) + "&sign=" + enc(auth));
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                long total = f.length();
                long sent = 0;
                c.setFixedLengthStreamingMode(total);
                try (InputStream in = new FileInputStream(f); OutputStream out = c.getOutputStream()) {
                    byte[] buf = new byte[64 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        listener.onUploadProgress(total, sent += n);
                    }
                }
                JSONObject o = BackendHttp.answer(c);
                code = o.optInt("statuses_code");
                msg = o.optString("desc");
                url = code == 10001 ? o.optString("url", null) : null;
            } catch (Exception e) {
                code = -2;
                msg = String.valueOf(e);
            }
        }
        if (url != null) {
            FileInfo info = new FileInfo();
            info.url = url;
            listener.onUploadStateChange(TaskState.SUCCEED);
            listener.onUploadSucceed(info);
        } else {
            listener.onUploadStateChange(TaskState.FAILED);
            listener.onUploadFailed(code, msg);
        }
    }
}
