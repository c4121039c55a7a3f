/*
 * Edits a car club record received as JSON in the "bean" intent extra. Its fields are shown in
 * text views, and each row opens EditCyhActivity with a numeric key that is also the request code;
 * a returned "value" extra is written back into the matching view. Tapping the WeChat image lets
 * the user pick a gallery image or take a photo, whose local path is kept in mFilePath and
 * previewed. The finish button reads the views back. If a new image exists, it is compressed and
 * uploaded first, and the uploaded URL list is passed to the update request; otherwise the request
 * is sent with an empty list.
 */
package com.zenmeza.qcst.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.upload.Const;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Constants;
import com.zenmeza.qcst.Utils.DeviceUtil;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.ImgCompress;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.PhotoUtil;
import com.zenmeza.qcst.Utils.PictureUploadCloud;
import com.zenmeza.qcst.Utils.ResponseHandler;
import com.zenmeza.qcst.Utils.T;
import com.zenmeza.qcst.bean.CyhDetailsBean;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.view.ActionSheetDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CyhManagerActivity extends BaseActivity {

    private Button btn_finish;
    private ImageView iv_back;
    private ImageView iv_wxqun;
    private RelativeLayout rl_new_friend;
    private RelativeLayout rl_qq;
    private RelativeLayout rl_contact;
    private RelativeLayout rl_phone;
    private LinearLayout ll_introduce;
    private LinearLayout ll_gonggao;
    private TextView tv_qq;
    private TextView tv_contact;
    private TextView tv_phone;
    private TextView tv_gonggao;
    private TextView tv_introduce;
    Const.FileType mFileType = Const.FileType.Video;
    /**
     * Reused for every upload; it is cleared before each one, so it holds only the current image
     * path.
     */
    private List<String> absPathList = new ArrayList<>();
    /**
     * Parsed club details; requestData copies the fields this screen does not edit (id, name,
     * brand, model, province, city, picture) from it unchanged.
     */
    CyhDetailsBean bean;

    /**
     * Working copies of the editable fields, loaded from bean in initData and refreshed from the
     * text views in setData just before submission.
     */
    private String mQQ;
    private String mContact;
    private String mPhone;
    private String mGongGao;
    private String mIntroduce;
    /**
     * Starts as the stored image URL and is replaced by the first uploaded URL when a new image is
     * sent.
     */
    private String mWechat;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_cyh_gl);
        btn_finish = (Button) findViewById(R.id.btn_finish);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_wxqun = (ImageView) findViewById(R.id.iv_wxqun);
        rl_new_friend = (RelativeLayout) findViewById(R.id.rl_new_friend);
        rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
        rl_contact = (RelativeLayout) findViewById(R.id.rl_contact);
        rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
        ll_introduce = (LinearLayout) findViewById(R.id.ll_introduce);
        ll_gonggao = (LinearLayout) findViewById(R.id.ll_gonggao);

        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_contact = (TextView) findViewById(R.id.tv_contact);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_gonggao = (TextView) findViewById(R.id.tv_gonggao);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);

    }

    @Override
    protected void setListener() {
        btn_finish.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_wxqun.setOnClickListener(this);
        rl_qq.setOnClickListener(this);
        rl_contact.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        ll_introduce.setOnClickListener(this);
        ll_gonggao.setOnClickListener(this);
        rl_new_friend.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The extra must hold CyhDetailsBean JSON with a carClub; Gson returns null for a null
        // string, so a missing extra fails at the first getter below.
        String jsonStr = getIntent().getStringExtra("bean");
        bean = new Gson().fromJson(jsonStr, CyhDetailsBean.class);
        mQQ = bean.getCarClub().getQq();
        mContact = bean.getCarClub().getContact();
        mPhone = bean.getCarClub().getPhone();
        mGongGao = bean.getCarClub().getAnnouncement();
        mIntroduce = bean.getCarClub().getContent();
        mWechat = bean.getCarClub().getWeChat();

        // With no stored image URL, the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(mWechat)) {
            ImageLoader.getInstance().displayImage(mWechat, iv_wxqun, Options.getListOptions());
            iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        tv_qq.setText(mQQ);
        tv_contact.setText(mContact);
        tv_phone.setText(mPhone);
        tv_gonggao.setText(mGongGao);
        tv_introduce.setText(mIntroduce);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Each edit row uses the same number for the "key" extra and the request code, so
        // onActivityResult maps the returned value to its view by requestCode alone: 1 QQ, 2
        // contact, 3 phone, 4 introduction, 5 announcement.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_wxqun:
                showPicSelectDialog();
                break;
            case R.id.ll_gonggao://车友会公告
                intent.setClass(this, EditCyhActivity.class);
                intent.putExtra("title", "车友会公告");
                intent.putExtra("key", 5);
                startActivityForResult(intent, 5);
                break;
            case R.id.ll_introduce://车友会简介
                intent.setClass(this, EditCyhActivity.class);
                intent.putExtra("title", "车友会简介");
                intent.putExtra("key", 4);
                startActivityForResult(intent, 4);
                break;
            case R.id.btn_finish:
                setData();
                break;
            case R.id.rl_qq:
                intent.setClass(this, EditCyhActivity.class);
                intent.putExtra("title", "车友会QQ群号");
                intent.putExtra("key", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_contact:
                intent.setClass(this, EditCyhActivity.class);
                intent.putExtra("title", "车友会联系人");
                intent.putExtra("key", 2);
                startActivityForResult(intent, 2);
                break;
            case R.id.rl_phone:
                intent.setClass(this, EditCyhActivity.class);
                intent.putExtra("title", "手机号码");
                intent.putExtra("key", 3);
                startActivityForResult(intent, 3);
                break;
            default:
                break;
        }

    }

    /**
     * 提交编辑后的车友会信息，有新图片时先上传图片
     */
    private void setData() {
        // Values are read from the views rather than the fields because edit results are written
        // only to the views.
        mQQ = tv_qq.getText().toString().trim();
        mContact = tv_contact.getText().toString().trim();
        mPhone = tv_phone.getText().toString().trim();
        mGongGao = tv_gonggao.getText().toString().trim();
        mIntroduce = tv_introduce.getText().toString().trim();
        // mFilePath stays null until an image is picked or photographed, and TextUtils.isEmpty
        // treats null as empty, so without a new image the update is sent directly with an empty
        // URL list.
        if (!TextUtils.isEmpty(mFilePath)) {
            onUploadClicked();
        } else {
            ArrayList<String> list = new ArrayList<>();
            requestData(list);
        }
    }

    /**
     * Posts the whole club record to BASE_URL + "/carclub/update". The loading dialog opened here
     * is closed in onFinish, which runs after either success or failure.
     */
    private void requestData(ArrayList<String> upLoadUrlPicsList) {
        showLoadingDialog(false);
        RequestParams params = new RequestParams();
        params.put("id", bean.getCarClub().getId());
        params.put("name", bean.getCarClub().getName());
        params.put("carBrand", bean.getCarClub().getCarBrand());
        params.put("carModel", bean.getCarClub().getCarModel());
        params.put("province", bean.getCarClub().getProvince());
        params.put("city", bean.getCarClub().getCity());
        params.put("content", mIntroduce);
        params.put("picture", bean.getCarClub().getPicture());
        params.put("qq", mQQ);
        params.put("contact", mContact);
        params.put("phone", mPhone);
        params.put("announcement", mGongGao);
        // A list ["u"] from the upload sets mWechat to "u". An empty list keeps the URL loaded
        // from bean, and if that is empty too, no weChat parameter is sent at all.
        if (upLoadUrlPicsList.size() != 0)
            mWechat = upLoadUrlPicsList.get(0);
        if (!TextUtils.isEmpty(mWechat))
            params.put("weChat", mWechat);
        HttpUtil.getInstance().post(this,
                Constants.BASE_URL + "/carclub/update", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Success closes the screen without reading the response body.
                        DialogUIUtils.showToastCenter("编辑成功！");
                        finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {
                        // 无响应内容时（如网络超时）不提示
                        if (responseBody != null) {
                            // The raw body bytes are shown as the error message text.
                            String response = new String(responseBody);
                            DialogUIUtils.showToastCenter(response);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideLoadingDialog(false);
                    }
                });
    }

    /**
     * The bitmap read from mFilePath is written back to that same path, so the file handed to the
     * upload is the compressed one.
     */
    private void onUploadClicked() {
        //图片压缩
        ImgCompress.saveBitmap2file(ImgCompress.getimage(mFilePath), mFilePath);
        //图片上传
        absPathList.clear();
        absPathList.add(mFilePath);
        uploadPicture(absPathList);

    }

    /**
     * 上传图片
     */
    private void uploadPicture(List<String> localPath) {
        // Only the list form of onSuccess continues to requestData, so a failed upload shows a
        // toast and nothing is submitted. No loading dialog covers the upload, since it is opened
        // only in requestData.
        PictureUploadCloud pictureUploadCloud = new PictureUploadCloud(localPath);
        pictureUploadCloud.upload(this, Const.FileType.Photo,
                new ResponseHandler() {
                    @Override
                    public void onFailure(String responseString, String exceptionString) {
                        T.showMsgL(CyhManagerActivity.this, "图片上传失败");
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        T.showMsgL(CyhManagerActivity.this, responseString);
                    }

                    @Override
                    public void onSuccess(ArrayList<String> listUpload) {
                        super.onSuccess(listUpload);
                        requestData(listUpload);
                    }

                });
    }

    /**
     * 底部菜单弹出选择
     */
    private void showPicSelectDialog() {
        // The listener below treats 1 as the first item added (gallery) and 2 as the second
        // (camera).
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("从图库选择", sheetListener)
                .addSheetItem("拍照选择", sheetListener)
                .setCancelable(true).setCanceledOnTouchOutside(true);
        ad.show();
    }

    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {

        @Override
        public void onClick(int which) {
            switch (which) {
                case 1://从图库选择
                    chooseFile();
                    break;
                case 2://拍照选择
                    // Naming by current milliseconds gives each capture its own file. photoFile is
                    // kept in a field so onActivityResult can check that the camera wrote it.
                    final String picPath = Constants.BASE_CACHE + "/upload/" + System.currentTimeMillis() + ".png";
                    photoFile = new File(picPath);
                    PhotoUtil.takePhoto(CyhManagerActivity.this, photoFile);
                    break;
            }
        }
    };

    /**
     * The gallery pick shares the number 1 with the QQ edit request; onActivityResult separates
     * them by result code and by the presence of the "value" extra.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    private void chooseFile() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Local path of the newly chosen image; setData tests it to decide whether to upload first.
     */
    protected String mFilePath;
    private File photoFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 110：拍照返回
        if (resultCode == RESULT_OK && requestCode == 110) {
            // photoFile is set only after the camera item is chosen, so these checks skip the
            // preview when no file was written.
            if (photoFile != null && photoFile.exists()) {
                String imageUri = "file://" + photoFile.getAbsolutePath();
                mFilePath = photoFile.getAbsolutePath();
                ImageLoader.getInstance().displayImage(imageUri, iv_wxqun);
                iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        // EditCyhActivity finishes with result code 0, which is not RESULT_OK, so a QQ edit
        // returning on request code 1 never enters this gallery branch.
        if (resultCode == RESULT_OK && requestCode == RESULT_LOAD_IMAGE) {
            if (null != data) {
                try {
                    //获取图片路径
                    Uri selectedImage = data.getData();
                    String picPath = DeviceUtil.getPath(getBaseContext(), selectedImage);
                    String imageUri = "file://" + picPath;
                    mFilePath = picPath;
                    ImageLoader.getInstance().displayImage(imageUri, iv_wxqun);
                    iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } catch (Exception e) {
                }
            }
        }

        // 只处理编辑页返回的结果（图库选择与QQ群号共用请求码1）
        if (data != null && data.hasExtra("value")) {
            String value = data.getStringExtra("value");
            switch (requestCode) {

                case 1://QQ群
                    tv_qq.setText(value);
                    break;
                case 2://联系人
                    tv_contact.setText(value);
                    break;
                case 3://手机号码
                    tv_phone.setText(value);
                    break;
                case 4://车友会简介
                    tv_introduce.setText(value);
                    break;
                case 5://车友会公告
                    tv_gonggao.setText(value);
                    break;
                default:
                    break;
            }
        }
    }

}
