/*
 * Records a video through TCVideoRecordActivity and publishes it as a post. Tapping the thumbnail
 * checks the runtime camera and microphone permissions and the API level, then starts the recorder
 * for a result; onActivityResult stores the returned video and cover paths and shows the cover.
 * Tapping publish requires a video path, uploads the file with VideoUploadCloud, and on success
 * passes the returned string to requestData, which posts a JSON body with the text, a type and
 * that string as videourl. The upload must finish before the post request is sent, since the post
 * carries its result.
 */
package com.zenmeza.qcst.activity;

import com.zenmeza.qcst.Utils.Constants;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcloud.timchat.ui.TCVideoRecordActivity;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.ResponseHandler;
import com.zenmeza.qcst.Utils.T;
import com.zenmeza.qcst.Utils.VideoUploadCloud;
import com.zenmeza.qcst.http.HttpUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：发布动态视频
 */
public class ReleaseVideoActivity extends BaseActivity {

    private ImageView iv_back;
    private ImageView iv_thumbnail;
    private EditText et_content;
    private Button btn_fb;

    /**
     * Request code passed with the permission prompt.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    /**
     * Request code that ties the recorder's result back to onActivityResult.
     */
    private static final int VIDEO_RECORD = 500;

    /**
     * Set only by a successful recording result; it stays null until then, which blocks
     * publishing.
     */
    String videoPath;
    String coverPath;
    /**
     * Captured at publish time and read later by requestData, once the upload completes.
     */
    String content;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_release_video);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_thumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_fb = (Button) findViewById(R.id.btn_fb);
    }

    @Override
    protected void setListener() {

        iv_back.setOnClickListener(this);
        iv_thumbnail.setOnClickListener(this);
        btn_fb.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_fb:
                content = et_content.getText().toString().trim();
                if (TextUtils.isEmpty(videoPath)){
                    T.showMsgL(this, "视频内容不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(content)){
                    // Blank text is replaced by a default caption rather than blocking the post.
                    content = "分享视频";
                }
                uploadVideo(videoPath);
                break;

            case R.id.iv_thumbnail:

                // Both checks must pass to open the recorder; a false from requestVideo means a
                // permission prompt was shown, and this tap ends there.
                if (requestVideo(this)) {
                    if (requestRtmp()) {
                        Intent intent = new Intent(this, TCVideoRecordActivity.class);
                        startActivityForResult(intent, VIDEO_RECORD);
                        return;
                    } else {
                        // requestRtmp is false below API 21 (Lollipop).
                        Toast.makeText(this, "系统版本太低", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }

    }

    //Android6.0需要动态获取权限
    private boolean requestVideo(Activity activity) {
        // Stays true on versions below M, where permissions are granted at install time.
        boolean ret = true;
        if (afterM()) {
            List<String> permissions = new ArrayList<String>();
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            // All missing permissions are requested in one prompt and false is returned, so the
            // recorder opens only on a tap made while both camera and audio are already granted.
            if (0 != permissions.size()) {
                activity.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_ASK_PERMISSIONS);
                ret = false;
            } else {
                int hasCameraPermission = activity.checkSelfPermission(android.Manifest.permission.CAMERA);
                if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                    ret = false;
                }
            }
        }
        return ret;
    }

    private boolean requestRtmp() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    //如果是6.0以上版本，需要申请运行时权限
    private boolean afterM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled recording or another request code leaves the earlier paths unchanged.
        if (requestCode == VIDEO_RECORD && resultCode == RESULT_OK) {
            videoPath = data.getStringExtra("videoPath");
            coverPath = data.getStringExtra("coverPath");
            long duration = data.getLongExtra("duration", 0);
            ImageLoader.getInstance().displayImage("file://" + coverPath, iv_thumbnail);
            iv_thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

    }

    //上传视频
    private void uploadVideo(final String localPath){
        VideoUploadCloud videoUploadCloud = new VideoUploadCloud(localPath);
        videoUploadCloud.upload(ReleaseVideoActivity.this, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                // The string returned by the upload is used directly as the video URL in the post.
                requestData(responseString);
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(ReleaseVideoActivity.this,"上传失败");
            }
        });
    }

    private void requestData(String url) {
        JSONObject object = new JSONObject();
        object.put("content", content);
        object.put("type", "2");
        object.put("videourl", url);
        // Sent as a raw JSON body, encoded with the platform's default charset.
        StringEntity param = new StringEntity(object.toString(), Charset.defaultCharset().displayName());
        HttpUtil.getInstance().post(this, Constants.BASE_URL + "post/releasedYnamic", param, new ResponseHandler() {
            @Override
            public void onSuccess(String responseString) {
                Toast.makeText(ReleaseVideoActivity.this, "发布动态成功！", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                Toast.makeText(ReleaseVideoActivity.this, exceptionString, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
