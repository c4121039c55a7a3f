package com.zenmeza.qcst.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.timchat.model.UserInfo;
import com.tencent.qcloud.timchat.ui.SplashActivity;
import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs from the login screen: register, log in, third-party sign-in, reset password, settings. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void registerRefusesEmptyMalformedWrongCodeAndKnownPhone() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity reg = follow(login, RegisterActivity.class);
        clickToast(reg, R.id.tv_get_code, "手机号码不能为空!");
        type(reg, R.id.et_phone_num, "1381234567");
        clickToast(reg, R.id.tv_get_code, "手机号码不合法!");
        String phone = newPhone();
        type(reg, R.id.et_phone_num, phone);
        clickToast(reg, R.id.tv_get_code, "验证码已发送!");
        TextView count = reg.findViewById(R.id.tv_get_code);
        assertTrue(count.getText().toString(), count.getText().toString().matches("(60|59)秒后重试"));
        assertFalse(count.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", count.getText().toString());
        assertTrue(count.isClickable());

        clickToast(reg, R.id.btn_next, "密码不能为空!");
        type(reg, R.id.et_pwd, "pass123");
        clickToast(reg, R.id.btn_next, "验证码不能为空!");
        type(reg, R.id.et_code, wrong(smsCode(phone)));
        clickToast(reg, R.id.btn_next, "手机号和验证码不匹配!");
        assertFalse(reg.isFinishing());
        type(reg, R.id.et_phone_num, "13800000001");
        type(reg, R.id.et_code, "123456");
        clickToast(reg, R.id.btn_next, "此号码已经注册过!");
        assertTrue(reg.isFinishing());
    }

    @Test
    public void loginRefusesEmptyMalformedUnknownAndWrongPasswordThenGoesHome() throws Exception {
        String phone = registered("pass123");
        LoginActivity login = open(LoginActivity.class);
        clickToast(login, R.id.btn_login, "用户名或密码不能为空!");
        type(login, R.id.et_phone_num, "23800000001");
        type(login, R.id.et_pwd, "pass123");
        clickToast(login, R.id.btn_login, "手机号码不合法!");
        type(login, R.id.et_phone_num, newPhone());
        clickToast(login, R.id.btn_login, "此用户不存在!");
        type(login, R.id.et_phone_num, phone);
        type(login, R.id.et_pwd, "pass124");
        clickToast(login, R.id.btn_login, "用户名或密码错误!");
        assertTrue(pref("token").isEmpty());
        assertFalse(login.isFinishing());

        type(login, R.id.et_pwd, "pass123");
        click(login, R.id.btn_login);
        home(awaitNext(login));
        assertEquals(idOf(phone, "pass123"), pref("userid"));
    }

    @Test
    public void wechatSignInBindsPhoneSetsPasswordThenGoesStraightIn() throws Exception {
        String uid = "wx" + newPhone();
        System.setProperty("qcst.signin.Wechat", uid + "|阿明|http://127.0.0.1/a.png|m");
        try {
            LoginActivity login = open(LoginActivity.class);
            click(login, R.id.iv_wechat);
            Intent toBind = awaitNext(login);
            assertEquals(BindPhoneActivity.class.getName(), toBind.getComponent().getClassName());
            assertEquals(uid, toBind.getStringExtra("oauthUid"));
            BindPhoneActivity bind = open(BindPhoneActivity.class, toBind);
            String phone = newPhone();
            type(bind, R.id.et_phone_num, phone);
            clickToast(bind, R.id.tv_get_code, "验证码已发送!");
            type(bind, R.id.et_code, smsCode(phone));
            click(bind, R.id.btn_next);
            Intent toSet = awaitNext(bind);
            assertEquals(SetPwdActivity.class.getName(), toSet.getComponent().getClassName());

            SetPwdActivity set = open(SetPwdActivity.class, toSet);
            type(set, R.id.et_pwd, "abc123");
            type(set, R.id.et_pwd_confirm, "abc124");
            clickToast(set, R.id.btn_next, "密码和确认密码不同！");
            type(set, R.id.et_pwd_confirm, "abc123");
            click(set, R.id.btn_next);
            home(awaitNext(set));
            JSONObject me = new JSONObject(call("POST", "user/login", "{\"username\":\"" + phone + "\",\"password\":\"abc123\"}", ""));
            assertEquals("阿明", me.getJSONObject("user").getString("nickname"));

            LoginActivity again = open(LoginActivity.class);
            click(again, R.id.iv_wechat);
            assertEquals(SplashActivity.class.getName(), awaitNext(again).getComponent().getClassName());
            assertEquals(me.getJSONObject("user").getString("id"), pref("userid"));
        } finally {
            System.clearProperty("qcst.signin.Wechat");
        }
    }

    @Test
    public void signInWithoutAccountStaysAndBindingARegisteredPhoneGoesIn() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.iv_sina);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(login));

        String phone = registered("pass123");
        System.setProperty("qcst.signin.QQ", "qq" + newPhone() + "|小王||男");
        try {
            click(login, R.id.iv_qq);
            Intent toBind = awaitNext(login);
            assertEquals("QQ", toBind.getStringExtra("oauthName"));
            BindPhoneActivity bind = open(BindPhoneActivity.class, toBind);
            type(bind, R.id.et_phone_num, phone);
            clickToast(bind, R.id.tv_get_code, "验证码已发送!");
            type(bind, R.id.et_code, wrong(smsCode(phone)));
            clickToast(bind, R.id.btn_next, "验证码与手机号不匹配!");
            type(bind, R.id.et_code, smsCode(phone));
            click(bind, R.id.btn_next);
            assertEquals(SplashActivity.class.getName(), awaitNext(bind).getComponent().getClassName());
            assertEquals(idOf(phone, "pass123"), pref("userid"));
        } finally {
            System.clearProperty("qcst.signin.QQ");
        }
    }

    @Test
    public void forgottenPasswordIsResetWithACode() throws Exception {
        String phone = registered("old123");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_forgot_pwd);
        ResetPwdActivity reset = follow(login, ResetPwdActivity.class);
        type(reset, R.id.et_phone_num, phone);
        clickToast(reset, R.id.tv_get_code, "验证码已发送!");
        String code = smsCode(phone);
        type(reset, R.id.et_code, wrong(code));
        clickToast(reset, R.id.btn_next, "验证码与手机号不匹配!");
        type(reset, R.id.et_code, code);
        click(reset, R.id.btn_next);
        Intent toStep2 = awaitNext(reset);
        assertEquals(ResetPwdActivity2.class.getName(), toStep2.getComponent().getClassName());

        ResetPwdActivity2 step2 = open(ResetPwdActivity2.class, toStep2);
        type(step2, R.id.et_pwd, "new123");
        type(step2, R.id.et_pwd_confirm, "new124");
        clickToast(step2, R.id.btn_confirm, "密码和确认密码不同！");
        type(step2, R.id.et_pwd_confirm, "new123");
        clickToast(step2, R.id.btn_confirm, "修改密码成功");
        LoginActivity again = follow(step2, LoginActivity.class);
        type(again, R.id.et_phone_num, phone);
        type(again, R.id.et_pwd, "old123");
        clickToast(again, R.id.btn_login, "用户名或密码错误!");
        type(again, R.id.et_pwd, "new123");
        click(again, R.id.btn_login);
        assertEquals(SplashActivity.class.getName(), awaitNext(again).getComponent().getClassName());
    }

    @Test
    public void settingsCleansCacheOpensPagesAndLogsOut() throws Exception {
        loginAs(registered("pass123"), "pass123");
        // The app's cache folder is fixed when Constants loads; a device keeps one storage root throughout.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.SDCARD_ROOT));
        File cache = new File(Constants.BASE_CACHE, "upload");
        if (new File(Constants.BASE_CACHE).exists()) { // other tests' pictures
            Files.walk(Paths.get(Constants.BASE_CACHE)).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        cache.mkdirs();
        Files.write(new File(cache, "a.png").toPath(), new byte[3 * 1024]);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_tab_mine);
        click(main, R.id.rl_setting);
        SettingActivity settings = follow(main, SettingActivity.class);
        TextView size = settings.findViewById(R.id.tv_cache);
        waitFor(() -> "3 KB".equals(size.getText().toString()));
        click(settings, R.id.rl_clean);
        dialogButton("确定");
        assertEquals(0, new File(Constants.BASE_CACHE).list().length);
        assertEquals("0 KB", size.getText().toString());

        click(settings, R.id.rl_about);
        AboutActivity about = follow(settings, AboutActivity.class);
        click(about, R.id.aboutus_privatetext);
        Intent page = next(about);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("file:///android_asset/privacy.html", page.getStringExtra("webview_url"));
        assertEquals("隐私政策", ((TextView) open(WebViewActivity.class, page).findViewById(R.id.tv_title)).getText().toString());

        click(settings, R.id.rl_modify_pwd);
        assertEquals(ResetPwdActivity.class.getName(), next(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());

        SettingActivity s = open(SettingActivity.class);
        click(s, R.id.rl_exit_login);
        dialogButton("确定");
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        assertEquals(222, asked.requestCode);
        assertFalse(pref("token").isEmpty());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.onRequestPermissionsResult(222, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> UserInfo.getInstance().getId() == null);
        assertNull(TIMManager.getInstance().getLoginUser());
        assertTrue(pref("token").isEmpty() && pref("userid").isEmpty() && pref("imtoken").isEmpty());
        assertEquals(LoginActivity.class.getName(), next(s).getComponent().getClassName());
        assertTrue(s.isFinishing() && main.isFinishing());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String newPhone() {
        return "137" + (10000000 + (int) (Math.random() * 89999999));
    }

    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /** A phone registered as another client would: a code, then the registration. */
    private static String registered(String pwd) throws Exception {
        String phone = newPhone();
        call("POST", "msg/send", "{\"cellnumber\":\"" + phone + "\",\"purpose\":\"ADD_USER\"}", "");
        call("POST", "user/registerForApp", "{\"phone\":\"" + phone + "\",\"password\":\"" + pwd + "\",\"code\":\"" + smsCode(phone) + "\"}", "");
        return phone;
    }

    private static String idOf(String phone, String pwd) throws Exception {
        String r = call("POST", "user/login", "{\"username\":\"" + phone + "\",\"password\":\"" + pwd + "\"}", "");
        return new JSONObject(r).getJSONObject("user").getString("id");
    }

    private static void clickToast(Activity a, int id, String toast) {
        ShadowToast.reset();
        click(a, id);
        waitForToast(toast);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> c) {
        Intent i = next(from);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    private static Intent awaitNext(Activity a) {
        Intent[] i = {null};
        waitFor(() -> (i[0] = next(a)) != null);
        return i[0];
    }

    /** The splash screen started as the app starts it logs IM in and opens the home screen. */
    private static void home(Intent toSplash) {
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertFalse(pref("token").isEmpty() || pref("imtoken").isEmpty());
        Intent toMain = awaitNext(open(SplashActivity.class, toSplash));
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(pref("userid"), TIMManager.getInstance().getLoginUser());
    }

    private static void dialogButton(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View b = find(d.getWindow().getDecorView(), text);
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
