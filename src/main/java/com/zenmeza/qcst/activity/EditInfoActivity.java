/*
 * Presents the user's profile for editing, seeded from the UserBean.User passed in the "obj"
 * extra. Changes arrive through pickers, child activities and a city popup, and are collected in
 * the m* fields. Saving runs a chain: btn_confirm fetches an upload signature on a background
 * thread. Back on the main thread, uploadImages either reuses the current avatar URL or uploads
 * the chosen picture with PhotoUploadTask, and requestData then posts every field to
 * user/updateUser. mFilePath is the shared state that decides whether an upload happens. It is
 * only set when a new image is picked from the gallery or photographed.
 */
package com.zenmeza.qcst.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcloud.ui.ListPickerDialog;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Constants;
import com.zenmeza.qcst.Utils.DialogUIUtils;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.Options;
import com.zenmeza.qcst.Utils.PhotoUtil;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.Utils.Utils;
import com.zenmeza.qcst.bean.BaseBean;
import com.zenmeza.qcst.bean.FirstEvent;
import com.zenmeza.qcst.bean.UserBean;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.view.ActionSheetDialog;
import com.zenmeza.qcst.view.DatePickerDialog;
import com.zenmeza.qcst.view.RoundImageView;
import com.zenmeza.qcst.wheel.widget.SelectCityPopupWindow;
import de.greenrobot.event.EventBus;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

public class EditInfoActivity extends BaseActivity {

    private ImageView iv_back;
    private RoundImageView civ_avatar;
    private RelativeLayout rl_modify_icon;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_age;
    private RelativeLayout rl_nickname;
    private RelativeLayout rl_addr;
    private RelativeLayout rl_introduce;
    private RelativeLayout rl_car_type;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_name;
    private TextView tv_addr;
    private TextView tv_introduce;
    private TextView tv_car_type;
    private Button btn_confirm;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    /**
     * Profile being edited. initView dereferences it without a null check, so the activity must be
     * started with a serializable UserBean.User under "obj".
     */
    UserBean.User user;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_info);
        options = Options.getListOptions();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        civ_avatar = (RoundImageView) findViewById(R.id.civ_avatar);
        rl_modify_icon = (RelativeLayout) findViewById(R.id.rl_modify_icon);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_age = (RelativeLayout) findViewById(R.id.rl_age);
        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        rl_addr = (RelativeLayout) findViewById(R.id.rl_addr);
        rl_introduce = (RelativeLayout) findViewById(R.id.rl_introduce);
        rl_car_type = (RelativeLayout) findViewById(R.id.rl_car_type);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        tv_introduce = (TextView) findViewById(R.id.tv_introduce);
        tv_car_type = (TextView) findViewById(R.id.tv_car_type);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        // A missing "obj" extra leaves user null, and the next line then throws, so callers must
        // always supply it.
        user = (UserBean.User) getIntent().getSerializableExtra("obj");
        carTypeId = user.getModelId();
        // mAge keeps the birthday as a timestamp in the unit TimeUtil works with. It is sent
        // unchanged unless the date picker replaces it.
        mAge = user.getBirthday();
        // "F" is shown with the first label, matching selectSex, where index 0 stores "F".
        tv_sex.setText("F".equals(user.getGender()) ? "男":"女");
        tv_age.setText(TimeUtil.timestamp2Age(user.getBirthday()));
        tv_name.setText(user.getNickname());
        tv_addr.setText(user.getCity());
        tv_introduce.setText(user.getSignture());
        tv_car_type.setText(user.getCarModel());
        imageLoader.displayImage(user.getAvatarFile(), civ_avatar, options);
        // Seeding every m* field from the loaded profile means a save without edits resends the
        // current values instead of empty ones.
        mSex = user.getGender();
        mProvince = user.getProvince();
        mCity = user.getCity();
        mCarbrand = user.getCarBrand();
        mCartype = user.getCarModel();
        // Must run before any save: it builds signUrl, creates the progress dialog used by
        // upLoadImg and creates mFileUploadManager.
        setParams();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        rl_modify_icon.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_age.setOnClickListener(this);
        rl_nickname.setOnClickListener(this);
        rl_addr.setOnClickListener(this);
        rl_introduce.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        rl_car_type.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // A fresh Intent is built per click but only used by the branches that open a child
        // activity; their request codes 0, 1 and 2 are routed in onActivityResult.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                // Nickname and introduction are read from the labels at save time, so values set
                // by onActivityResult are picked up without separate fields.
                mNickname = tv_name.getText().toString().trim();
                mIntroduce = tv_introduce.getText().toString().trim();
                // Starts the save chain; nothing is sent to user/updateUser until the signature
                // request succeeds.
                getUploadImageSign(signUrl);
                break;
            case R.id.rl_modify_icon:
                showPicSelectDialog();
                break;
            case R.id.rl_sex:
                selectSex();
                break;
            case R.id.rl_age:
                selectAge();
                break;
            case R.id.rl_nickname:
                intent.setClass(this, EditActivity.class);
                intent.putExtra("title", "修改昵称");
                // Request code 1: the returned "value" extra becomes the nickname label.
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_addr:
                setLocation();
                break;
            case R.id.rl_car_type:
                intent.setClass(this, SelectBrandActivity.class);
                intent.putExtra("iscyh", 1);
                // Request code 0: the brand picker's reply is only accepted in onActivityResult
                // when resultCode is 0 and data is present.
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_introduce:
                intent.setClass(this, EditActivity.class);
                intent.putExtra("title", "修改个人简介");
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }

    private void selectAge() {
        // The dialog opens on today's date taken from this Calendar; the same instance is reused
        // to compute the shown age.
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, 0,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added; picking March 5 gives
                        // the string "year-3-5" for date2Stamp.
                        mAge = TimeUtil.date2Stamp(year + "-" + (month + 1) + "-" + dayOfMonth);
                        // The shown age is only the difference of years, ignoring month and day; a
                        // year picked ten years back shows "10".
                        tv_age.setText("" + (c.get(Calendar.YEAR) - year));
                    }
                }, c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH), // 传入月份
                c.get(Calendar.DAY_OF_MONTH) // 传入天数
        );
        dialog.show();
    }

    private void selectSex() {
        String[] sex = {"男", "女"};
        ListPickerDialog listPickerDialog = new ListPickerDialog();
        listPickerDialog.show(sex, getSupportFragmentManager(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 stores "F" and index 1 stores "M"; any other index clears the label but
                // still stores "M".
                if (i == 0){
                    tv_sex.setText("男");
                    mSex = "F";
                } else if (i == 1){
                    tv_sex.setText("女");
                    mSex = "M";
                }else {
                    tv_sex.setText("");
                    mSex = "M";
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Camera capture is checked before the data null test, so the photo written to photoFile
        // is used even when no result Intent comes back.
        if(requestCode==110){
            if(photoFile!=null&&photoFile.exists()){
                String path = "file://"+photoFile.getAbsolutePath();
                // Setting mFilePath is what makes uploadImages upload this picture instead of
                // reusing the old avatar URL.
                mFilePath = photoFile.getAbsolutePath();
                ImageLoader.getInstance().displayImage(path,civ_avatar);}
        }
        if(data!=null){
            // Car model reply: label, model id, brand and model are all replaced together so
            // requestData sends a consistent set.
            if(requestCode==0&&resultCode==0){
                tv_car_type.setText(data.getStringExtra("cartype"));
                carTypeId = data.getStringExtra("infoid");
                mCarbrand = data.getStringExtra("carBrand");
                mCartype = data.getStringExtra("cartype");
            }
            if(requestCode==110){
                if(photoFile!=null&&photoFile.exists()){
                    String path = "file://"+photoFile.getAbsolutePath();
                    mFilePath = photoFile.getAbsolutePath();
                    ImageLoader.getInstance().displayImage(path,civ_avatar);}
            }

            // Gallery pick: Utils.getPath turns the content Uri into a file path. Any exception is
            // swallowed, leaving the previous mFilePath and preview untouched.
            if(requestCode==RESULT_LOAD_IMAGE&&data!=null){
                try {
                    Uri selectedImage = data.getData();
                    String path = Utils.getPath(getBaseContext(), selectedImage);

                    String imageUri = "file://"+path;
                    mFilePath = path;
                    ImageLoader.getInstance().displayImage(imageUri,civ_avatar);
                }catch (Exception e){

                }
            }
            // Only request codes 1 and 2 use "value"; for other codes it is read but ignored.
            String value = data.getStringExtra("value");
            switch (requestCode) {
                case 1:
                    tv_name.setText(value);
                    break;
                case 2:
                    tv_introduce.setText(value);
                    break;
            }
        }

    }
    /**
     * Request code for the gallery pick; it must stay distinct from 0, 1, 2 and 110 or the
     * branches in onActivityResult would mix.
     */
    private static int RESULT_LOAD_IMAGE = 666;

    UploadManager mFileUploadManager = null;
    String signUrl = "";
    String result = null;
    String appid = null;
    String bucket = null;
    String sign = null;
    String persistenceId = null;
    Const.FileType mFileType = Const.FileType.Video;
    /**
     * Null or empty means keep the current avatar; set by the camera or gallery result and read by
     * uploadImages.
     */
    protected String mFilePath = null;


    PhotoUploadTask imgUploadTask = null;
    ProgressDialog m_pDialog = null;
    /**
     * Bound to the main looper, so posts from the signature thread and from upload callbacks run
     * on the UI thread where dialogs and toasts are touched.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * setUI runs before uploadManager so the progress dialog exists before any upload can start.
     */
    private void setParams(){
        appid = "YOUR_APP_ID";
        setUI();
        signUrl = Constants.BASE_URL + "tools/result.ashx?action=sign";
        bucket = "ttqc2016";
        persistenceId = "persistenceId";
        uploadManager(Const.FileType.Photo);
    }
    private void setUI(){
        //init ui
        m_pDialog = new ProgressDialog(this);
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCancelable(false);
    }
    /**
     * Reads the whole response body, parses it as JSON and stores its "sign" field for upLoadImg.
     * Any exception, including network errors or a missing key, only shows a toast and ends the
     * chain, so the profile is not updated.
     */
    private void getUploadImageSign(final String urlString) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection urlConnection = (HttpURLConnection)
                            url.openConnection();
                    InputStreamReader in = new InputStreamReader(urlConnection.getInputStream());
                    BufferedReader buffer = new BufferedReader(in);
                    String inpuLine;

                    // every line of the response is kept
                    result = "";
                    while ((inpuLine = buffer.readLine()) != null) {
                        // Lines are rejoined with newlines; JSONObject ignores that whitespace.
                        result += inpuLine + "\n";
                    }
                    buffer.close();
                    JSONObject jsonData = new JSONObject(result);
                    sign = jsonData.getString("sign");

                    // sign is written before this post, so the main-thread run of uploadImages
                    // sees the new value.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            EditInfoActivity.this.uploadImages();
                        }
                    });

                } catch (Exception e) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),"上传失败图片",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

        }).start();
    }

    /**
     * Created while the activity is being constructed on the main thread, so it posts to the main
     * looper like mMainHandler.
     */
    private Handler handler = new Handler();

    private void upLoadImg() {
        // Spinner stays up until one of the upload callbacks hides it on the main thread.
        m_pDialog.show();

        // 创建图片上传任务
        imgUploadTask = new PhotoUploadTask(mFilePath, new IUploadTaskListener() {
            public void onUploadSucceed(final FileInfo result) {
                Log.i("jia","upload succeed: "+result.url);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_pDialog.hide();
                        // The uploaded file's URL becomes the avatarFile sent to user/updateUser.
                        requestData(result.url);
                    }
                });
            }

            public void onUploadFailed(final int errorCode, final String errorMsg) {
                Log.i("Demo","上传结果:失败! ret:" + errorCode + " msg:" + errorMsg);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m_pDialog.hide();
                        Toast.makeText(getApplicationContext(),"上传失败图片",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            public void onUploadProgress(final long totalSize, final long sendSize) {
                // Example: totalSize 2000 and sendSize 500 give 500*100/2000.0 = 25. With
                // totalSize 0 the float division gives infinity, cast to Long.MAX_VALUE, or NaN,
                // cast to 0, instead of throwing.
                final long sentPercent = (long)(sendSize * 100 / (totalSize * 1.0f));
                Log.i("jia","上传进度: "+sentPercent+"%");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Recomputed on the main thread and only logged; no UI shows the progress.
                        long sentPercent = (long)(sendSize * 100 / (totalSize * 1.0f));
                       Log.i("jia","上传进度: "+sentPercent+"%");
                    }
                });
            }

            public void onUploadStateChange(ITask.TaskState state) {

            }
        });

        // Bucket and the fetched signature must be set on the task before upload is called.
        imgUploadTask.setBucket(bucket);
        imgUploadTask.setAuth(sign);

        // 最后调用 upload 方法上传
        mFileUploadManager.upload(imgUploadTask);
    }

    private void uploadManager(Const.FileType type){
        // Relies on appid and persistenceId already being assigned by setParams.
        mFileUploadManager = new UploadManager(this, appid, type, persistenceId);

    }

    ActionSheetDialog.OnSheetItemClickListener sheetListener = new ActionSheetDialog.OnSheetItemClickListener() {
        @Override
        public void onClick(int which) {
            // which follows the order items are added in showPicSelectDialog: 1 for the gallery
            // entry, 2 for the camera entry.
            switch (which) {
                case 1:
                    //选择相册
                    chooseFile(mFileType);
                    break;
                case 2:
                    //选择照相
                    photoPath = Constants.BASE_CACHE+"/upload/"+System.currentTimeMillis()+".png";
                    photoFile = new File(photoPath);
                    PhotoUtil.takePhoto(EditInfoActivity.this, photoFile);
                    break;
            }
        }
    };


    private void showPicSelectDialog() {
        ActionSheetDialog ad = new ActionSheetDialog(this)
                .addSheetItem("从图库选择", sheetListener)
                .addSheetItem("拍照选择", sheetListener)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        ad.show();
    }


    private void uploadImages() {
        // With no new picture, the existing avatar URL is resent so the rest of the profile can
        // still be saved without an upload.
        if (TextUtils.isEmpty(mFilePath)) {
            requestData(user.getAvatarFile());
        }else{
            upLoadImg();
        }
    }
    private long mAge;
    private String mNickname, mProvince, mCity, mSex, mIntroduce, mCarbrand, mCartype;
    private String carTypeId = "";
    /**
     * url is the avatar URL, either freshly uploaded or the current one; all other values come
     * from the m* fields.
     */
    private void requestData(final String url) {
        String urls = Constants.BASE_URL + "user/updateUser" + "avatarFile=" + url + "&birthday=" + mAge
                + "&nickname=" + mNickname
                + "&address=" + "&gender=" + mSex + "&modelId=" + carTypeId + "&signature=" + mIntroduce;
        // Fields go as form parameters, with birthday sent as the long timestamp held in mAge.
        RequestParams params = new RequestParams();
        params.put("avatarFile", url);
        params.put("birthday", mAge);
        params.put("nickname", mNickname);
        params.put("province", mProvince);
        params.put("city", mCity);
        params.put("gender", mSex);
        params.put("signature", mIntroduce);
        params.put("carBrand", mCarbrand);
        params.put("carModel", mCartype);
        HttpUtil.getInstance().post(EditInfoActivity.this, Constants.BASE_URL + "user/updateUser", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String response = new String(bytes);
                        BaseBean bean = GsonUtil.GsonToBean(response, BaseBean.class);
                        // Only status code "10001" counts as success; any other code keeps the
                        // screen open with a failure toast.
                        if (bean.getStatuses_code().equals("10001")) {
                            DialogUIUtils.showToastCenter("编辑资料成功!");
                            // FirstEvent("1") tells any EventBus subscriber that the profile
                            // changed before this screen closes.
                            EventBus.getDefault().post(new FirstEvent("1"));
                            finish();
                        } else {
                            DialogUIUtils.showToastCenter("编辑资料失败!");
                        }
                    }
                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // Network-level failures show the throwable's text directly.
                        DialogUIUtils.showToastCenter(throwable.toString());
                    }
                });

    }

    private void chooseFile(Const.FileType type) {

        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The popup is dismissed first on every click; for tv_finish the selection is then
            // delivered through OnGetData.
            menuWindow.dismiss();
            switch (v.getId()) {


                case R.id.tv_finish:
                    menuWindow.setOnData(new SelectCityPopupWindow.OnGetData() {
                        @Override
                        public void onSeclectItem(String prov, String city) {
                            mProvince = prov;
                            mCity = city;
                            // When province and city names are equal, the name is shown once
                            // instead of repeated.
                            if (prov.equals(city)){
                                tv_addr.setText(prov);}else{
                                tv_addr.setText(prov+city);
                            }
                        }
                    });

                    break;
                default:
                    break;
            }

        }

    };

    SelectCityPopupWindow menuWindow;

    private void setLocation() {
        // A new popup is built on every tap and anchored at the bottom centre of the screen.
        menuWindow = new SelectCityPopupWindow(EditInfoActivity.this, itemsOnClick);
        menuWindow.showAtLocation(findViewById(R.id.rl_addr), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private File photoFile;
    private String photoPath;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 222:
                // Request 222 is the camera permission; once granted, the capture is retried with
                // the photoFile prepared earlier.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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
