/*
 * Uploads one local video file to a cloud storage bucket. upload() stores the context and handler,
 * builds the UploadManager and a ProgressDialog, then fetches a signature over HTTP on a
 * background thread. Once the JSON "sign" field is parsed, uploadVideo is posted to the Handler.
 * It builds a VideoUploadTask with a timestamp-prefixed name and that signature, then submits it.
 * Task callbacks are also posted to the Handler, which dismisses the dialog and reports to
 * responseHandler. The fields sign, result and videoSaveName carry state between these steps, so
 * upload() must run first.
 */
package com.zenmeza.qcst.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.VideoAttr;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.tencent.upload.task.impl.VideoUploadTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class VideoUploadCloud implements Handler.Callback{


	private Context context;
	private ResponseHandler responseHandler;
	private String uploadToken;
	private boolean getTokenCompelet;
	private boolean initParamsCompelet;
	private String thumbnailDir = File.separator + "temp";
	/**
	 * The Handler binds to the Looper of the thread that constructs this object. All posted work
	 * (the sign result and the upload callbacks) runs there, so the object must be built on the UI
	 * thread for the dialog and toast to work. On a thread without a Looper, construction throws.
	 */
	private Handler handler = new Handler(this);
	private final int MSG_CODE_FILE_LIMIT = 0x110;
	private final int MSG_CODE_FILE_TOTAL_LIMIT = 0x111;
	private RequestParams params = new RequestParams();
	private static final String UPLOAD_AUTH_TOKEN = "/upload/authToken";
	private ProgressDialog progressDialog;
	private String absPath;//文件原地址
	UploadManager mFileUploadManager =null;
	String signUrl =Constants.BASE_URL + "tools/result.ashx?action=videosign";
	String result =null;
	String appid = "YOUR_APP_ID";
	String bucket = "ttqcvideo";
	String videoSaveName ;//保存路径

	/**
	 * Written by the sign thread before uploadVideo is posted, then read by setAuth in
	 * uploadVideo.
	 */
	String sign = null;
	String persistenceId = "videPersistenceId";
	VideoUploadTask videoUploadTask = null;
	PhotoUploadTask imgUploadTask = null;


	/**
	 * 构建上传视频类.
	 * @param absPath
     */
	public VideoUploadCloud(String absPath) {
		// Only stores the path; no I/O happens until upload().
		this.absPath=absPath;
	}

	/**
	 * 上传
	 *
	 * @param context
	 * @param responseHandler
     */
	public void upload(Context context, final ResponseHandler responseHandler) {
		this.context = context;
		this.responseHandler = responseHandler;
		// A new UploadManager is created on each upload() call.
		mFileUploadManager = new UploadManager(context, appid, Const.FileType.Video, persistenceId);
		progressDialog = new ProgressDialog(context);
		// Returns at once; the rest of the work is asynchronous.
		getUploadVideoSign(signUrl);
	}

	/**
	 * 获取签名
    */

	private void getUploadVideoSign(String urlString) {

		// The network read runs off the main thread. On any exception the upload never starts and
		// responseHandler hears of the failure.
		new Thread(new Runnable(){
			@Override
			public void run(){
				try{
					URL url = new URL(urlString);
					HttpURLConnection urlConnection=(HttpURLConnection)url.openConnection();

					InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
					BufferedReader buffer = new BufferedReader(in);

					String inpuLine = null;
					// Reset so that a second upload does not append to the previous response text.
					result = "";
					while((inpuLine=buffer.readLine())!=null){
						result+=inpuLine+"\n";
					}
					buffer.close();

					// The body must be a JSON object with a string "sign". Otherwise a
					// JSONException goes to the catch branch below.
					JSONObject jsonData = new JSONObject(result);
					sign = jsonData.getString("sign");
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Posted rather than called directly because uploadVideo shows a
							// ProgressDialog, which needs the Handler's thread.
							uploadVideo(absPath);
						}
					});
				}catch (Exception e){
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

	private void uploadVideo(String absPath) {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
		VideoAttr videoAttr = new VideoAttr();
		videoAttr.isCheck = false;
		videoAttr.title = "red-1";
		videoAttr.desc = "cos-video-desc" + absPath;
		// Splits on "/" only. For "/sdcard/DCIM/a.mp4" the name is "a.mp4"; a path with no slash
		// is kept whole.
		String pathParts[] = absPath.split("[/]");
		videoSaveName = pathParts[pathParts.length - 1];
		// If the clock reads 123 ms, the name becomes "123a.mp4" and the remote path becomes
		// "/ttqcvideo/123a.mp4".
		videoSaveName = String.valueOf(System.currentTimeMillis()) + videoSaveName;

		videoUploadTask = new VideoUploadTask(bucket, absPath, "/" + bucket + "/" + videoSaveName, "", videoAttr, new IUploadTaskListener() {
			@Override
			public void onUploadSucceed(final FileInfo result) {
				handler.post(new Runnable() {
					@Override
					public void run() {

						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Only the file URL reaches the caller. On failure the user sees a toast,
						// and responseHandler hears of it.
						responseHandler.onSuccess(result.url );
					}
				});

			}

			@Override
			public void onUploadFailed(int errorCode, String errorMsg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
						responseHandler.onFailure(String.valueOf(errorCode), errorMsg);
						responseHandler.onFinish();

					}
				});

			}

			@Override
			public void onUploadProgress(final long totalSize, final long sendSize) {

				final long progress = (long) ((100 * sendSize) / (totalSize * 1.0f));
				handler.post(new Runnable() {
					@Override
					public void run() {
					long sentPercent = (long)((100 * sendSize) / (totalSize * 1.0f));

					}
				});

			}

			@Override
			public void onUploadStateChange(ITask.TaskState state) {

			}
		});
		// Needs the sign set by the background thread, which always happens before this method is
		// posted.
		videoUploadTask.setAuth(sign);
		mFileUploadManager.upload(videoUploadTask);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// No messages are sent. Runnables posted with handler.post run directly and never reach
		// this callback.
		return false;
	}
}
