package com.zenmeza.qcst.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.upload.Const;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Constants;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.ImgCompress;
import com.zenmeza.qcst.Utils.PhotoUtil;
import com.zenmeza.qcst.Utils.PictureUploadCloud;
import com.zenmeza.qcst.Utils.StringUtil;
import com.zenmeza.qcst.Utils.T;
import com.zenmeza.qcst.Utils.Utils;
import com.zenmeza.qcst.adapter.MomentPublishImagesAdapter;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.http.ResponseHandler;
import com.zenmeza.qcst.view.ActionSheetDialog;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WritePostActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ImageView iv_back;
    private EditText et_content;
    private Button btn_fb;
    Const.FileType mFileType = Const.FileType.Video;
    protected String mFilePath = null;
    ProgressDialog m_pDialog = null;
    private GridView imagesGridView;
    private MomentPublishImagesAdapter gridAdapter;
    /**
     * The same list object is handed to the grid adapter, so adding here and then calling
     * notifyDataSetChanged is enough to update the grid.
     */
    private ArrayList<String> picPaths;//暂时存储的
    /**
     * Plain filesystem paths, filled alongside picPaths in onActivityResult; publish rebuilds this
     * list from picPaths before using it.
     */
    private ArrayList<String> absPicPaths;//暂时存储的
    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private String userid = "1";
    private File photoFile;
    private String photoPath;
    private String content;
    private Context context;
    String infoid;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_write_post);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_fb = (Button) findViewById(R.id.btn_fb);
        // Post id passed in under the "id" extra; getStringExtra gives null when the caller did
        // not set it.
        infoid = getIntent().getStringExtra("id");
        context = this;
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        btn_fb.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        setGrid();
        setUI();
    }

    /**
     * Both lists are created here, so picPaths and absPicPaths stay null until initData has run.
     */
    private void setGrid() {
        imagesGridView = (GridView) findViewById(R.id.moment_publish_images);
        picPaths = new ArrayList<String>();
        absPicPaths = new ArrayList<String>();
        gridAdapter = new MomentPublishImagesAdapter(this, picPaths);
        imagesGridView.setAdapter(gridAdapter);
        imagesGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the cell one past the last picture opens the picker, e.g. with 2 pictures that is
        // position 2; taps on picture cells do nothing here.
        if (position == picPaths.size()) {
            // 显示选择照片的dialog
            showPicSelectDialog();
        }
    }

    /**
     * Builds the body {"content", "type":"1", "pics":[...]} from the content field set by
     * checkPublishContent, so that check must run first; pics holds whatever strings are passed
     * in.
     */
    private void requestData(List<String> picPaths) {
        JSONObject json = new JSONObject();
        json.put("content", content);
        json.put("type", "1");
        JSONArray array = new JSONArray();
        for (int i = 0; i < picPaths.size(); i++) {
            array.add(picPaths.get(i));
        }
        json.put("pics", array);

        // The JSON text is encoded with the name of the device's default charset.
        StringEntity entity = new StringEntity(json.toString(), Charset.defaultCharset().displayName());
        HttpUtil.getInstance().post(context, Constants.BASE_URL + "post/releasedYnamic", entity, new ResponseHandler() {

            @Override
            public void onSuccess(String responseString) {
                Toast.makeText(WritePostActivity.this, "发布动态成功！", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                Toast.makeText(WritePostActivity.this, exceptionString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chooseFile(Const.FileType fileType) {
        // The picked image comes back in onActivityResult under RESULT_LOAD_IMAGE.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private void setUI() {
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setIndeterminate(false);
        // The spinner cannot be dismissed by the back key.
        m_pDialog.setCancelable(false);
    }


    private void showPicSelectDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("从图库选择", sheetListener)
                .addSheetItem("拍照选择", sheetListener)
                .setCancelable(true).setCanceledOnTouchOutside(true);
        ad.show();
    }

    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {

            // A which value of 1 opens the gallery picker and 2 opens the camera; any other value
            // does nothing.
            switch (which) {
                case 1:
                    chooseFile(mFileType);
                    break;
                case 2:
                    // Each shot gets a fresh name, e.g. BASE_CACHE/upload/<millis>.png; photoFile
                    // is kept so that onActivityResult and the permission callback can find it.
                    photoPath = Constants.BASE_CACHE + "/upload/" + System.currentTimeMillis() + ".png";
                    photoFile = new File(photoPath);
                    PhotoUtil.takePhoto(WritePostActivity.this, photoFile);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // The camera result is accepted only under request code 110 and only if the photo file
            // exists, so a cancelled shot adds nothing to either list.
            if (requestCode == 110 && photoFile != null && photoFile.exists()) {
                String path = "file://" + photoFile.getAbsolutePath();
                picPaths.add(path);
                absPicPaths.add(photoFile.getAbsolutePath());
                gridAdapter.notifyDataSetChanged();
            }

            // The content Uri is resolved to a filesystem path and both lists gain an entry in the
            // same order; an exception while resolving adds nothing.
            if (requestCode == RESULT_LOAD_IMAGE && null != data) {
                try {
                    Uri selectedImage = data.getData();
                    String path = Utils.getPath(getBaseContext(), selectedImage);
                    picPaths.add("file://" + path);
                    absPicPaths.add(path);

                    gridAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_fb:
                publish();
                break;
        }
    }

    /**
     * 发布贴子
     */
    private void publish() {
        // Returns without doing anything when the text check fails; the check shows its own toast.
        if (checkPublishContent()) {
            // The grid's remove mark edits picPaths only, so absPicPaths is rebuilt from it.
            if (picPaths != null && picPaths.size() > 0) {
                absPicPaths.clear();
                for (String path : picPaths) {
                    absPicPaths.add(path.substring("file://".length()));
                }
                for (int i = 0; i < absPicPaths.size(); i++) {
                    // Each path is passed as both the image source and the save target, so the
                    // file at that path after compression is what uploadPicture sends.
                    ImgCompress.saveBitmap2file(ImgCompress.getimage(absPicPaths.get(i)), absPicPaths.get(i));
                }
                uploadPicture(absPicPaths);
            } else {
                // With no pictures, the post is sent without any upload step.
                requestData(absPicPaths);
            }
        }
    }

    /**
     * 上传图片 返回图片url
     *
     * @param localPath 本地文件不包含缺省路径
     */
    private void uploadPicture(final List<String> localPath) {
        // The list-valued onSuccess receives the uploaded URLs and only then sends the post. The
        // string-valued onSuccess does nothing, and a failure shows a toast without posting.
        PictureUploadCloud pictureUploadCloud = new PictureUploadCloud(localPath);
        pictureUploadCloud.upload(this, Const.FileType.Photo, new com.zenmeza.qcst.Utils.ResponseHandler() {

            @Override
            public void onSuccess(ArrayList<String> listUpload) {
                super.onSuccess(listUpload);
                requestData(listUpload);
            }

            @Override
            public void onSuccess(String responseString) {
            }

            @Override
            public void onFailure(String responseString, String exceptionString) {
                T.showMsgL(WritePostActivity.this, "图片上传失败");
            }
        });
    }

    private boolean checkPublishContent() {
        boolean bPost = true;
        // Stores the trimmed text in the field that requestData reads later.
        this.content = et_content.getText().toString().trim();

        // Emoji are checked first, so text containing emoji is rejected even when pictures are
        // attached.
        if (StringUtil.containsEmoji(this.content)) {
            bPost = false;
            DialogUIUtils.showToastCenter("帖子内容不能有表情符号");
        } else {
            if (TextUtils.isEmpty(this.content)) {
                if (picPaths.size() == 0) {
                    bPost = false;
                    DialogUIUtils.showToastCenter("请输入帖子内容或上传图片");
                } else {
                    // Empty text with at least one picture is posted with a default caption
                    // instead of an empty string.
                    this.content = "分享图片";
                }
            }
        }

        return bPost;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 222 retries the camera with the photoFile chosen in the sheet listener,
            // but only when the first permission result is granted.
            case 222:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PhotoUtil.takePhoto(this, photoFile);

                } else {
                    Toast.makeText(this, "很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
