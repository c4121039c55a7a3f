/*
 * Collects the details of a new car-owner club from a form, uploads one or two chosen images to a
 * cloud photo store, and then posts the form with the returned image URLs to the server. Tapping
 * the publish button runs setData, which validates the fields and starts getUploadImageSign on a
 * worker thread. The fetched sign is handed back to the main thread, where uploadImages compresses
 * each file and uploads it through upLoadImg. Each upload callback adds its URL to urlPicsList,
 * and once the list holds picCount entries requestData sends the form and closes the screen on
 * success. The flag field tells the shared image picker and onActivityResult whether the chosen
 * image is the logo or the WeChat group image.
 */
package com.zenmeza.qcst.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Constants;
import com.zenmeza.qcst.Utils.DeviceUtil;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.ImgCompress;
import com.zenmeza.qcst.Utils.PhotoUtil;
import com.zenmeza.qcst.Utils.StringUtil;
import com.zenmeza.qcst.Utils.Utils;
import com.zenmeza.qcst.bean.BaseBean;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.view.ActionSheetDialog;
import com.zenmeza.qcst.wheel.widget.SelectCityPopupWindow;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class CreateCheyouHui extends BaseActivity {
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_cyh_logo, iv_wxqun;
    private Button btn_fb;

    private TextView tv_location, tv_pinpai;
    private EditText et_cyh_name, et_cyh_introduce, et_cyh_qq, et_phone_num, et_contact;


    /**
     * Built once in setParams for photo uploads and reused for every PhotoUploadTask, so initView
     * must have run before any upload starts.
     */
    UploadManager mFileUploadManager = null;
    String signUrl = "";
    String result = null;
    String appid = null;
    String bucket = null;
    /**
     * Upload signature read from the sign key of the server's JSON reply; upLoadImg passes it as
     * the task's auth, so it must be fetched before any upload is queued.
     */
    String sign = null;
    String persistenceId = null;
    Const.FileType mFileType = Const.FileType.Video;
    /**
     * Absolute path of the chosen logo image; uploadImages stops with a toast while it is empty.
     */
    protected String mFilePath = null;
    /**
     * Optional WeChat group image path; when set, picCount becomes 2 and its uploaded URL is sent
     * as the weChat parameter.
     */
    protected String mWechatFilePath = null;
    PhotoUploadTask imgUploadTask = null;
    ProgressDialog m_pDialog = null;
    /**
     * Bound to the main looper, so upload callbacks post their dialog and list work to the UI
     * thread whatever thread they arrive on.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ArrayList<String> picPaths;
    private ArrayList<String> absPicPaths;
    /**
     * Image URLs in upload order, with index 0 the logo and index 1 the WeChat image; its size
     * reaching picCount is the signal that all uploads finished.
     */
    private ArrayList<String> urlPicsList;
    /**
     * 1 means the next picked image is the logo and 2 means the WeChat group image; onClick sets
     * it before the picker opens and onActivityResult reads it.
     */
    private int flag = 1;
    /**
     * Number of images to upload; starts at 1 and uploadImages raises it to 2 when a WeChat image
     * path exists.
     */
    int picCount = 1;
    private String userId = "1";
    private String location;
    private String mCarBrand,mProvince;
    private String qqNum = "";
    private String phoneNum = "";
    private String contact = "";
    private String cyh_name, introduce;
    private File photoFile;
    /**
     * Request code for the gallery pick; onActivityResult compares against it, while camera
     * results are matched on 110 and the brand picker on 0.
     */
    private static int RESULT_LOAD_IMAGE = 1;

    private AMapLocationClient locationClient = null;
    private String mCartype;
    /**
     * Filled in initData from the last known fix; they stay 0.0 when no fix is cached and are
     * posted as they are.
     */
    double latitude, longitude;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_create_cyh);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_cyh_logo = (ImageView) findViewById(R.id.iv_cyh_logo);
        iv_wxqun = (ImageView) findViewById(R.id.iv_wxqun);
        btn_fb = (Button) findViewById(R.id.btn_fb);

        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_pinpai = (TextView) findViewById(R.id.tv_pinpai);
        et_cyh_name = (EditText) findViewById(R.id.et_cyh_name);
        et_cyh_introduce = (EditText) findViewById(R.id.et_cyh_introduce);
        et_cyh_qq = (EditText) findViewById(R.id.et_cyh_qq);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_contact = (EditText) findViewById(R.id.et_contact);

        tv_title.setText("创建车友会");

        setParams();
    }

    @Override
    protected void initData() {
        // Reads only the cached last known location and requests no updates, so a device with no
        // cached fix sends 0.0, 0.0.
        locationClient = new AMapLocationClient(getApplicationContext());//创建定位客户端
        //获取位置信息
        AMapLocation location = locationClient.getLastKnownLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        btn_fb.setOnClickListener(this);
        tv_location.setOnClickListener(this);
        tv_pinpai.setOnClickListener(this);
        iv_cyh_logo.setOnClickListener(this);
        iv_wxqun.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_location:
                setLocation();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pinpai:
                setBrand();
                break;
            case R.id.iv_cyh_logo:
                // Set before the dialog opens because the result comes back later in
                // onActivityResult with no other hint of which image it belongs to.
                flag = 1;
                showPicSelectDialog();
                break;
            case R.id.iv_wxqun:
                flag = 2;
                showPicSelectDialog();
                break;
            case R.id.btn_fb:
                setData();
                break;
        }
    }

    //上传进入

    private void setData() {
        // Values are copied into fields at submit time because requestData runs later, after the
        // asynchronous sign fetch and uploads, and reads these fields rather than the views.
        location = tv_location.getText().toString().trim();
        mCartype = tv_pinpai.getText().toString().trim();
        cyh_name = et_cyh_name.getText().toString().trim();
        introduce = et_cyh_introduce.getText().toString().trim();
        qqNum = et_cyh_qq.getText().toString().trim();
        phoneNum = et_phone_num.getText().toString().trim();
        contact = et_contact.getText().toString().trim();

        // Checks run in this order and stop at the first failure, showing one toast. QQ and
        // contact are never checked, and the phone number is validated only when non-empty. The
        // logo is checked later in uploadImages, after the sign has been fetched.
        if (StringUtil.isEmpty(location)) {
            DialogUIUtils.showToastCenter("请选择所在地！");
        } else if (StringUtil.isEmpty(mCartype)) {
            DialogUIUtils.showToastCenter("请选择品牌！");
        } else if (StringUtil.isEmpty(cyh_name)) {
            DialogUIUtils.showToastCenter("车友会名称不能为空！");
        } else if (StringUtil.isEmpty(introduce)) {
            DialogUIUtils.showToastCenter("车友会简介不能为空！");
        } else if (!TextUtils.isEmpty(phoneNum) && !DeviceUtil.isMobileNO(phoneNum)) {
            DialogUIUtils.showToastCenter("手机号码不合法！");
        } else {
            //上传图片
            getUploadImageSign(signUrl);
        }
    }

    //选择品牌
    private void setBrand() {
        // Opened with request code 0; onActivityResult shows the cartype extra in the brand field
        // and stores carBrand in mCarBrand.
        Intent intent = new Intent();
        intent.setClass(this, SelectBrandActivity.class);
        intent.putExtra("iscyh", 1);
        startActivityForResult(intent, 0);
    }

    //选择地区
    SelectCityPopupWindow menuWindow;

    private void setLocation() {
        // The popup reports its choice through itemsOnClick, which stores the province and shows
        // the city.
        menuWindow = new SelectCityPopupWindow(this, itemsOnClick);
        menuWindow.showAtLocation(this.findViewById(R.id.ll_top), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                0);
    }


    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The data callback is registered only when the finish button was tapped; any other
            // button just closes the popup. The shown city text later becomes the city parameter,
            // and the province is sent separately from mProvince.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_finish:
                    menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {
                        @Override
                        public void onSeclectItem(String province, String city) {
                            mProvince = province;
                            tv_location.setText(city);
                        }
                    });
            }

        }
    };

    /**
     * 参数初始化设置
     */
    private void setParams() {
        appid = "YOUR_APP_ID";
        setUI();
        picPaths = new ArrayList<>();
        absPicPaths = new ArrayList<>();
        urlPicsList = new ArrayList<>();
        // Fetched with a plain GET in getUploadImageSign, which expects a JSON object with a sign
        // key.
        signUrl = Constants.BASE_URL + "tools/result.ashx?action=sign";
        bucket = "ttqc2016";
        persistenceId = "persistenceId";//断点续传用的自定义ID
        // Created once with the photo file type; every later PhotoUploadTask goes through this
        // manager.
        uploadManager(Const.FileType.Photo);
    }


    private void setUI() {
        // A non-cancellable spinner, shown as each image upload starts and hidden on each success
        // or failure callback.
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
    }


    private void uploadManager(Const.FileType type) {
        mFileUploadManager = new UploadManager(this, appid, type, persistenceId);
    }

    /**
     * 选择图片来源（图库/拍照）
     */

    private void showPicSelectDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this).addSheetItem("从图库选择",
                sheetListener).addSheetItem("拍照选择", sheetListener)
                .setCancelable(true).setCanceledOnTouchOutside(true);
        ad.show();
    }


    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // Items are numbered from 1 in the order they were added, so 1 is the gallery and 2 is
            // the camera.
            switch (which) {
                case 1:
                    chooseFile(mFileType);
                    break;
                case 2:
                    // Each shot gets a new timestamped file under the cache upload folder;
                    // photoFile keeps it so onActivityResult and the permission callback can find
                    // it.
                    String photoPath = Constants.BASE_CACHE + "/upload/" + System.currentTimeMillis() + ".png";
                    photoFile = new File(photoPath);
                    PhotoUtil.takePhoto(CreateCheyouHui.this, photoFile);
                    break;
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择品牌
        if (requestCode == 0 && resultCode == 0 && data != null) {
            tv_pinpai.setText(data.getStringExtra("cartype"));
            mCarBrand = data.getStringExtra("carBrand");

        }
        //拍照或图库选择的图片
        if (resultCode == RESULT_OK) {
            String resultStr = null;
            // The camera result is used only when the file exists, so a capture that wrote nothing
            // leaves the earlier path and preview in place.
            if (requestCode == 110 && photoFile != null && photoFile.exists()) {
                resultStr = "file://" + photoFile.getAbsolutePath();
                if (flag == 1) {
                    mFilePath = photoFile.getAbsolutePath();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(resultStr, iv_cyh_logo);//加载显示图片
                    iv_cyh_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (flag == 2) {
                    mWechatFilePath = photoFile.getAbsolutePath();
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(resultStr, iv_wxqun);//加载显示图片
                    iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

            }
            if (requestCode == RESULT_LOAD_IMAGE) {
                if (data != null) {
                    try {
                        Uri selectedImage = data.getData();
                        // Turns the content URI from the picker into a file path so the same path
                        // can be compressed and uploaded later; any exception here is swallowed
                        // and leaves the earlier selection unchanged.
                        String absPath = Utils.getPath(getBaseContext(), selectedImage);
                        String imageUri = "file://" + absPath;
                        if (flag == 1) {
                            mFilePath = absPath;
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUri, iv_cyh_logo);//加载显示图片
                            iv_cyh_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else if (flag == 2) {
                            mWechatFilePath = absPath;
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUri, iv_wxqun);//加载显示图片
                            iv_wxqun.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                    } catch (Exception e) {
                    }
                }
            }

        }
    }


    private void chooseFile(Const.FileType type) {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }


    /**
     * Created while the activity is built on the main thread, so like mMainHandler it posts back
     * to the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * 获取上传签名
     *
     * @param urlString 签名接口地址
     */
    private void getUploadImageSign(final String urlString) 
    {
        (new Thread(new Runnable() {
            // Runs off the main thread because it does blocking network I/O; every outcome is
            // posted back through handler before touching the UI or starting uploads.
            public void run() {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(in);
                    String inpuLine = null;
                    // Collects the whole body line by line before parsing it as one JSON object; a
                    // missing sign key or any I/O error goes to the catch, which shows the failure
                    // toast instead of uploading.
                    result = "";
                    while ((inpuLine = buffer.readLine()) != null) {
                        result += inpuLine + "\n";
                    }
                    JSONObject jsonData = new JSONObject(result);
                    sign = jsonData.getString("sign");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadImages();
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "上传失败图片", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        })).start();
    }


    /**
     * 上传图片
     */
    private void uploadImages() {
        // The logo is required; without it nothing is uploaded, even though the sign has already
        // been fetched.
        if (TextUtils.isEmpty(mFilePath)) {
            Toast.makeText(getApplicationContext(), "车友会logo不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(mWechatFilePath)) {
            picCount = 2;
        }
        // Cleared so URLs from an earlier attempt do not count toward picCount.
        urlPicsList.clear();
        // Both uploads are started back to back without waiting on each other, so they may finish
        // in either order.
        for (int i = 0; i < picCount; i++) {
            if (i == 0) {
                // The same path is passed as source and destination, so the uploaded file is
                // whatever saveBitmap2file leaves at the original location.
                ImgCompress.saveBitmap2file(ImgCompress.getimage(mFilePath), mFilePath);
                upLoadImg(mFilePath, i);
            }
            if (i == 1) {
                ImgCompress.saveBitmap2file(ImgCompress.getimage(mWechatFilePath), mWechatFilePath);
                upLoadImg(mWechatFilePath, i);
            }


        }
    }

    /**
     * 上传图片
     *
     * @param absPath 图片路径
     * @param i       图片序号，最后一张上传成功后提交表单
     */
    private void upLoadImg(String absPath, final int i) {
        m_pDialog.show();
        imgUploadTask = new PhotoUploadTask(absPath, new IUploadTaskListener() {
            @Override
            public void onUploadSucceed(final FileInfo result) {
                Log.i("jia", "upload succeed: " + result.url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_pDialog.hide();
                        // Math.min keeps the logo first whatever order the uploads finish in. If
                        // the WeChat image (i=1) lands first, the list is empty and min(1,0)=0
                        // puts it at 0; the logo (i=0) is then inserted at 0 and pushes it to 1.
                        // If the logo lands first, min(1,1)=1 appends the WeChat URL.
                        urlPicsList.add(Math.min(i, urlPicsList.size()), result.url);
                        // The form is sent only once every expected URL has arrived; with one
                        // image, that is the first success.
                        if (urlPicsList.size() == picCount) {
                            requestData(urlPicsList);
                        }
                    }
                });
            }

            @Override
            public void onUploadStateChange(ITask.TaskState state) {
            }

            @Override
            public void onUploadProgress(final long totalSize, final long sendSize) {
                // Percentage sent as a whole number, so 512 of 2048 bytes gives 25; the float
                // divisor avoids integer division. It is only logged.
                long sentPercent = (long) (100 * sendSize / (totalSize * 1.0f));
                Log.i("jia", "上传进度: " + sentPercent + "%");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long sentPercent = (long) (sendSize * 100 / (totalSize * 1.0f));
                        Log.i("jia", "上传进度: " + sentPercent + "%");
                    }
                });
            }

            @Override
            public void onUploadFailed(final int errorCode, final String errorMsg) {
                Log.i("Demo", "上传结果:失败! ret:" + errorCode + " msg:" + errorMsg);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failure hides the dialog but leaves the other upload running and any
                        // URL already in urlPicsList, so requestData is not reached in this
                        // attempt.
                        m_pDialog.hide();
                        Toast.makeText(getApplicationContext(), "上传失败图片", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // The bucket and the fetched sign must be set before the task is queued on the manager
        // created in setParams.
        imgUploadTask.setBucket(bucket);
        imgUploadTask.setAuth(sign);
        mFileUploadManager.upload(imgUploadTask);
    }


    private void requestData(ArrayList<String> upLoadUrlPicsList) {
        String wechatUrl = "";
        // A size of 2 means the WeChat image was uploaded; otherwise weChat is sent as an empty
        // string. Index 0 is always the logo.
        if (upLoadUrlPicsList.size() == 2) {
            wechatUrl = upLoadUrlPicsList.get(1);
        }
        RequestParams params = new RequestParams();
        params.put("city", location);
        params.put("province", mProvince);
        params.put("carBrand", mCarBrand);
        params.put("carModel", mCartype);
        params.put("name", cyh_name);
        params.put("content", introduce);
        params.put("picture", upLoadUrlPicsList.get(0));
        params.put("qq", qqNum);
        params.put("weChat", wechatUrl);
        params.put("phone", phoneNum);
        params.put("contact", contact);
        // Coordinates come from initData and are 0.0 when no cached location existed.
        params.put("latitude", latitude);
        params.put("longitude", longitude);

        HttpUtil.getInstance().post(CreateCheyouHui.this, Constants.BASE_URL + "carclub/createCarClub", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = new String(bytes);
                // The reply body is parsed into BaseBean, and only the status code string "10001"
                // counts as success, which closes the screen.
                BaseBean bean = GsonUtil.GsonToBean(response, BaseBean.class);
                if (bean.getStatuses_code().equals("10001")) {
                    DialogUIUtils.showToastCenter("创建车友会成功!");
                    finish();
                } else {
                    DialogUIUtils.showToastCenter("创建车友会失败!");
                    // Clearing lets the next submit count uploads from zero again.
                    urlPicsList.clear();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUIUtils.showToastCenter("创建车友会失败!");
                urlPicsList.clear();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            // Releases the location client created in initData and drops the reference.
            locationClient.onDestroy();
            locationClient = null;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 222:
                // On grant, the camera is launched again with the photoFile prepared in
                // sheetListener; on denial, only a toast is shown.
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
