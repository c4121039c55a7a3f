/*
 * Uploads a list of local image files to Tencent cloud storage and reports the resulting URLs.
 * upload builds the UploadManager and a progress dialog, then a worker thread fetches a signature
 * from the sign URL. The worker posts back through the handler, and on the handler's thread one
 * PhotoUploadTask per path starts with that signature. Successful URLs collect until their count
 * matches the path count. Every failure, whether of the signature or of a single file, goes to
 * onFailure and onFinish, and all callbacks run on the handler's thread.
 */
package com.zenmeza.qcst.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PictureUploadCloud implements Handler.Callback {

    private static final String UPLOAD_AUTH_TOKEN = "/upload/authToken";

    private Context context;
    private boolean getTokenCompelet;
    private boolean initParamsCompelet;
    private String uploadToken;
    // 临时文件保存路径
    private String thumbnailDir = File.separator + "temp";
    /**
     * Handler(this) binds to the Looper of the thread that constructs this object, so construction
     * needs a looper thread; messages it receives go to handleMessage below.
     */
    private Handler handler = new Handler(this);

    private final int MSG_CODE_FILE_LIMIT = 0x110;

    private final int MSG_CODE_FILE_TOTAL_LIMIT = 0x111;

    // 请求对象
    private RequestParams params = new RequestParams();

    private ProgressDialog progressDialog;

    //照片的路径
    private List<String> paths;


    UploadManager mFileUploadManager = null;

    String signUrl = Constants.BASE_URL + "tools/result.ashx?action=sign";
    String result = null;

    String appid = "YOUR_APP_ID";
    String bucket = "YOUR_BUCKET";
    /**
     * The worker thread in getUploadImageSign writes this, and upLoadImg reads it only after the
     * handler post, so each task gets the fetched value.
     */
    String sign = null;


    //长期session
    String persistenceId = "persistenceId";

    PhotoUploadTask imgUploadTask = null;

    private ResponseHandler responseHandler;


    /**
     * URLs are appended in the order the uploads finish, which need not match the order of paths;
     * nothing in this class clears the list.
     */
    ArrayList<String> uploadUrlList = new ArrayList<String>();


    public PictureUploadCloud(List<String> paths) {
        this.paths = paths;
    }


    /**
     * Stores the context and callback and creates the manager and dialog before starting the
     * signature request, because the upload steps that follow read all of them.
     */
    public void upload(Context context, Const.FileType fileType, final ResponseHandler responseHandler) {
        this.context = context;

        this.responseHandler = responseHandler;
        mFileUploadManager = new UploadManager(context, appid, fileType, persistenceId);
        progressDialog = new ProgressDialog(context);

        getUploadImageSign(signUrl);
    }


    private void getUploadImageSign(final String urlString) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // 建立连接
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    //读取输入流;
                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                    //使用缓冲;
                    BufferedReader buffer = new BufferedReader(in);
                    String inpuLine = null;
                    //读取服务器返回信息
                    result = "";
                    // Reads the whole response line by line, adding a newline after each line,
                    // before parsing it as one JSON object.
                    while ((inpuLine = buffer.readLine()) != null) {
                        result += inpuLine + "\n";
                    }
                    buffer.close();
                    JSONObject jsonData = new JSONObject(result);

                    // getString throws JSONException when the key is missing; the catch below
                    // reports that as a sign failure.
                    sign = jsonData.getString("sign");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadImages();


                        }
                    });

                } catch (Exception e) {
                    // Any exception from connecting, reading or parsing is posted, so the callback
                    // runs on the handler's thread rather than on the worker.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseHandler.onFailure("sign failed", String.valueOf(e));
                            responseHandler.onFinish();
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * Starts every upload at once; with an empty path list no task starts and no callback ever
     * fires.
     */
    private void uploadImages() {
        for (int i = 0; i < paths.size(); i++) {
            upLoadImg(paths.get(i), i);
        }
    }


    private void upLoadImg(final String absPath, final int index) {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }


        imgUploadTask = new PhotoUploadTask(absPath,
                new IUploadTaskListener() {
                    @Override
                    public void onUploadSucceed(final FileInfo result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The first upload to succeed dismisses the dialog, even while
                                // others are still running.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                uploadUrlList.add(result.url);
                                // With three paths, onSuccess fires when the third URL is added.
                                // After any failure the count never reaches the total, and this
                                // success path never calls onFinish.
                                if (uploadUrlList.size()==paths.size()){
                                    responseHandler.onSuccess(uploadUrlList);
                                }

                            }
                        });

                    }

                    @Override
                    public void onUploadStateChange(ITask.TaskState state) {

                    }

                    @Override
                    public void onUploadProgress(final long totalSize, final long sendSize) {
                        // Multiplies by 100 before dividing by the float total, so 512 of 2048
                        // bytes sent gives 25.
                        final long progress = (long) (sendSize * 100 / (totalSize * 1.0f));

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                long sentPercent = (long) (sendSize * 100 / (totalSize * 1.0f));
                            }
                        });


                    }

                    @Override
                    public void onUploadFailed(final int errorCode, final String errorMsg) {
                        Log.i("Demo", "上传结果:失败!" + " ret:" + errorCode + " msg:" + errorMsg);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(context, "上传失败图片", Toast.LENGTH_SHORT).show();
                                // Runs once per failed file, so several failures produce several
                                // onFailure and onFinish calls.
                                responseHandler.onFailure(String.valueOf(errorCode), errorMsg);
                                responseHandler.onFinish();
                            }
                        });
                    }
                });

        imgUploadTask.setBucket(bucket);
        imgUploadTask.setAuth(sign);
        mFileUploadManager.upload(imgUploadTask);

    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CODE_FILE_LIMIT:
                // arg1 carries a zero-based file index that is shown one-based, so an arg1 of 0
                // reads as File 1.
                responseHandler.onFailure("File " + (msg.arg1 + 1) + " size over limit",
                        "图片 " + (msg.arg1 + 1) + " 大小超过限制!");
                responseHandler.onFinish();

                break;
            case MSG_CODE_FILE_TOTAL_LIMIT:
                responseHandler.onFailure("Total picture size exceeds limit",
                        "图片总大小超过限制!");
                responseHandler.onFinish();
                break;
        }
        // Returning false lets the Handler go on to run its own handleMessage after this one.
        return false;
    }
}
