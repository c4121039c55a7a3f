/*
 * Drives the account screens under Robolectric the way a user would, by typing into fields and
 * tapping buttons. Each test checks the refusal toasts, which screen opens next, and the login
 * state left in preferences. Third-party sign-in takes its result from a qcst.signin.<platform>
 * system property, and every test that sets one clears it in a finally block. Accounts and phone
 * numbers are made fresh through the base class, so the tests do not rely on each other's data.
 * The one exception is an existing number used to check the already-registered refusal.
 */
package com.zenmeza.qcst.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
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

/** The account jobs' refusals and branches: register, log in, third-party sign-in, reset password, settings. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void registerRefusesEmptyMalformedWrongCodeAndKnownPhone() {
        // Every tap goes through clickToast, so each refusal is matched against the toast that tap
        // alone produced.
        RegisterActivity reg = open(RegisterActivity.class);
        clickToast(reg, R.id.tv_get_code, "手机号码不能为空!");
        // A ten-digit number is refused as malformed, while newPhone supplies one the code request
        // accepts.
        type(reg, R.id.et_phone_num, "1381234567");
        clickToast(reg, R.id.tv_get_code, "手机号码不合法!");
        String phone = newPhone();
        type(reg, R.id.et_phone_num, phone);
        clickToast(reg, R.id.tv_get_code, "验证码已发送!");
        TextView count = reg.findViewById(R.id.tv_get_code);
        // The countdown may already have ticked once before the text is read, so both 60 and 59
        // are accepted; while it runs the button must not take taps.
        assertTrue(count.getText().toString(), count.getText().toString().matches("(60|59)秒后重试"));
        assertFalse(count.isClickable());
        // Advancing the main looper 61 seconds runs the whole countdown past zero, after which the
        // label and clickability come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", count.getText().toString());
        assertTrue(count.isClickable());

        // The next-step button refuses an empty password first, then an empty code.
        clickToast(reg, R.id.btn_next, "密码不能为空!");
        type(reg, R.id.et_pwd, "pass123");
        clickToast(reg, R.id.btn_next, "验证码不能为空!");
        // wrong() yields a code that can never equal the one sent, so the mismatch toast is
        // certain.
        type(reg, R.id.et_code, wrong(smsCode(phone)));
        clickToast(reg, R.id.btn_next, "手机号和验证码不匹配!");
        // A code mismatch leaves the screen open for another try.
        assertFalse(reg.isFinishing());
        // This number already has an account; unlike the mismatch, this refusal closes the screen.
        type(reg, R.id.et_phone_num, "13800000001");
        type(reg, R.id.et_code, "123456");
        clickToast(reg, R.id.btn_next, "此号码已经注册过!");
        assertTrue(reg.isFinishing());
    }

    @Test
    public void loginRefusesEmptyMalformedUnknownAndWrongPassword() throws Exception {
        // register returns the new account's phone, so the last two checks can tell an unknown
        // number apart from a wrong password on a known one.
        String phone = register("pass123");
        LoginActivity login = open(LoginActivity.class);
        clickToast(login, R.id.btn_login, "用户名或密码不能为空!");
        // With both fields filled, the empty-field check passes and the malformed-number refusal
        // is reached instead.
        type(login, R.id.et_phone_num, "23800000001");
        type(login, R.id.et_pwd, "pass123");
        clickToast(login, R.id.btn_login, "手机号码不合法!");
        type(login, R.id.et_phone_num, newPhone());
        clickToast(login, R.id.btn_login, "此用户不存在!");
        type(login, R.id.et_phone_num, phone);
        type(login, R.id.et_pwd, "pass124");
        clickToast(login, R.id.btn_login, "用户名或密码错误!");
        // A refused login stores no token, keeps the screen open, and next finds nothing started.
        assertTrue(pref("token").isEmpty());
        assertFalse(login.isFinishing());
        assertNull(next(login));
    }

    @Test
    public void wechatSignInBindsPhoneSetsPasswordThenGoesStraightIn() throws Exception {
        // Prefixing a fresh phone number gives a third-party uid that no earlier test has bound.
        String uid = "wx" + newPhone();
        // The sign-in tap takes its result from this property: pipe-separated fields with the uid
        // first and the nickname second, as the later assertions show.
        System.setProperty("qcst.signin.Wechat", uid + "|阿明|http://127.0.0.1/a.png|m");
        try {
            LoginActivity login = open(LoginActivity.class);
            click(login, R.id.iv_wechat);
            BindPhoneActivity bind = follow(login, BindPhoneActivity.class);
            assertEquals(uid, bind.getIntent().getStringExtra("oauthUid"));
            String phone = newPhone();
            type(bind, R.id.et_phone_num, phone);
            clickToast(bind, R.id.tv_get_code, "验证码已发送!");
            type(bind, R.id.et_code, smsCode(phone));
            click(bind, R.id.btn_next);

            // A phone with no account leads on to choosing a password, and a mismatched
            // confirmation is refused there.
            SetPwdActivity set = follow(bind, SetPwdActivity.class);
            type(set, R.id.et_pwd, "abc123");
            type(set, R.id.et_pwd_confirm, "abc124");
            clickToast(set, R.id.btn_next, "密码和确认密码不同！");
            type(set, R.id.et_pwd_confirm, "abc123");
            click(set, R.id.btn_next);
            started(set, SplashActivity.class);
            // Finishing the password step stores both the app token and the IM token and goes to
            // the splash screen.
            assertFalse(pref("token").isEmpty() || pref("imtoken").isEmpty());
            // Logging in with the new phone and password proves the account exists; its nickname
            // comes from the third-party profile.
            JSONObject me = login(phone, "abc123");
            assertEquals("阿明", me.getString("nickname"));

            // A second sign-in with the same uid skips binding and lands on the splash screen as
            // the same account.
            LoginActivity again = open(LoginActivity.class);
            click(again, R.id.iv_wechat);
            started(again, SplashActivity.class);
            assertEquals(me.getString("id"), pref("userid"));
        } finally {
            // Clearing the property keeps this sign-in from reaching later tests.
            System.clearProperty("qcst.signin.Wechat");
        }
    }

    @Test
    public void weiboWomanIsShownAsAWoman() throws Exception {
        // Here the third field is empty and the last is f, which the mine tab is expected to show
        // as 女.
        System.setProperty("qcst.signin.SinaWeibo", "wb" + newPhone() + "|小红||f");
        try {
            LoginActivity login = open(LoginActivity.class);
            click(login, R.id.iv_sina);
            BindPhoneActivity bind = follow(login, BindPhoneActivity.class);
            String phone = newPhone();
            type(bind, R.id.et_phone_num, phone);
            clickToast(bind, R.id.tv_get_code, "验证码已发送!");
            type(bind, R.id.et_code, smsCode(phone));
            click(bind, R.id.btn_next);
            // The test stops at the password screen and reads the profile from the home screen's
            // mine tab, tagged tab3.
            started(bind, SetPwdActivity.class);
            MainActivity main = open(MainActivity.class);
            click(main, R.id.tv_tab_mine);
            View mine = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
            // The name fills in after the tab opens, so the test waits for it before reading the
            // info line, which begins with the gender.
            waitFor(() -> "小红".equals(text(mine, R.id.tv_name)));
            assertTrue(text(mine, R.id.tv_info).startsWith("女·"));
        } finally {
            System.clearProperty("qcst.signin.SinaWeibo");
        }
    }

    @Test
    public void signInWithoutAccountStaysAndBindingARegisteredPhoneGoesIn() throws Exception {
        // No property is set yet, so this sign-in tap fails: its dialog is already closed and no
        // screen opens.
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.iv_sina);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(login));

        String phone = register("pass123");
        // This time the gender field is given as 男 rather than a letter.
        System.setProperty("qcst.signin.QQ", "qq" + newPhone() + "|小王||男");
        try {
            click(login, R.id.iv_qq);
            BindPhoneActivity bind = follow(login, BindPhoneActivity.class);
            assertEquals("QQ", bind.getIntent().getStringExtra("oauthName"));
            // Binding a phone that already has an account skips the password step and logs in as
            // that account, as the userid check shows.
            type(bind, R.id.et_phone_num, phone);
            clickToast(bind, R.id.tv_get_code, "验证码已发送!");
            type(bind, R.id.et_code, wrong(smsCode(phone)));
            // This screen's mismatch toast is worded differently from the register screen's.
            clickToast(bind, R.id.btn_next, "验证码与手机号不匹配!");
            type(bind, R.id.et_code, smsCode(phone));
            click(bind, R.id.btn_next);
            started(bind, SplashActivity.class);
            assertEquals(login(phone, "pass123").getString("id"), pref("userid"));
        } finally {
            System.clearProperty("qcst.signin.QQ");
        }
    }

    @Test
    public void forgottenPasswordIsResetWithACode() throws Exception {
        String phone = register("old123");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_forgot_pwd);
        ResetPwdActivity reset = follow(login, ResetPwdActivity.class);
        type(reset, R.id.et_phone_num, phone);
        clickToast(reset, R.id.tv_get_code, "验证码已发送!");
        // The code is read once so the wrong and the right attempt both test against the same sent
        // code.
        String code = smsCode(phone);
        type(reset, R.id.et_code, wrong(code));
        clickToast(reset, R.id.btn_next, "验证码与手机号不匹配!");
        type(reset, R.id.et_code, code);
        click(reset, R.id.btn_next);

        ResetPwdActivity2 step2 = follow(reset, ResetPwdActivity2.class);
        type(step2, R.id.et_pwd, "new123");
        type(step2, R.id.et_pwd_confirm, "new124");
        clickToast(step2, R.id.btn_next, "密码和确认密码不同！");
        type(step2, R.id.et_pwd_confirm, "new123");
        // Matching passwords report success and lead back to the login screen, where only the new
        // password is tried.
        clickToast(step2, R.id.btn_next, "修改密码成功");
        LoginActivity again = follow(step2, LoginActivity.class);
        type(again, R.id.et_phone_num, phone);
        type(again, R.id.et_pwd, "new123");
        click(again, R.id.btn_login);
        started(again, SplashActivity.class);
    }

    @Test
    public void settingsCleansCacheOpensAboutAndLogsOut() throws Exception {
        loginAs(register("pass123"), "pass123");
        // The app's cache folder is fixed when Constants loads; a device keeps one storage root throughout.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.SDCARD_ROOT));
        // The test picture goes into an upload folder under BASE_CACHE.
        File cache = new File(Constants.BASE_CACHE, "upload");
        if (new File(Constants.BASE_CACHE).exists()) { // other tests' pictures
            // Reverse order visits each path before the folder holding it, so files and subfolders
            // are deleted first and BASE_CACHE itself last.
            Files.walk(Paths.get(Constants.BASE_CACHE)).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        // mkdirs recreates the deleted root together with upload.
        cache.mkdirs();
        // 3 × 1024 = 3072 zero bytes are what the settings screen should report as 3 KB.
        Files.write(new File(cache, "a.png").toPath(), new byte[3 * 1024]);
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_tab_mine);
        click(main, R.id.rl_setting);
        SettingActivity settings = follow(main, SettingActivity.class);
        TextView size = settings.findViewById(R.id.tv_cache);
        // The cache size is worked out after the screen opens, hence the wait.
        waitFor(() -> "3 KB".equals(size.getText().toString()));
        click(settings, R.id.rl_clean);
        tapInDialog("确定");
        // After the dialog is confirmed, BASE_CACHE itself remains but is empty, and the label
        // drops to 0 KB.
        assertEquals(0, new File(Constants.BASE_CACHE).list().length);
        assertEquals("0 KB", size.getText().toString());

        click(settings, R.id.rl_about);
        AboutActivity about = follow(settings, AboutActivity.class);
        assertEquals("v 1.0", text(about, R.id.aboutus_version));
        click(about, R.id.aboutus_privatetext);
        WebViewActivity page = follow(about, WebViewActivity.class);
        assertEquals("file:///android_asset/privacy.html", page.getIntent().getStringExtra("webview_url"));
        assertEquals("隐私政策", text(page, R.id.tv_title));

        // Changing the password opens the reset screen and closes settings, so a fresh settings
        // screen is opened for logging out.
        click(settings, R.id.rl_modify_pwd);
        started(settings, ResetPwdActivity.class);
        assertTrue(settings.isFinishing());

        SettingActivity s = open(SettingActivity.class);
        click(s, R.id.rl_exit_login);
        tapInDialog("确定");
        // Confirming logout first asks for a permission with request code 222, and the token stays
        // stored until the answer arrives.
        ShadowActivity.PermissionsRequest asked = shadowOf(s).getLastRequestedPermission();
        assertEquals(222, asked.requestCode);
        assertFalse(pref("token").isEmpty());
        // The grant is recorded on the application before the result is delivered by hand, as a
        // tap on the system dialog would do.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        s.onRequestPermissionsResult(222, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Logout finishes in the background; once the user id is cleared, the IM session and all
        // three preferences are expected to be empty too.
        waitFor(() -> UserInfo.getInstance().getId() == null);
        assertNull(TIMManager.getInstance().getLoginUser());
        assertTrue(pref("token").isEmpty() && pref("userid").isEmpty() && pref("imtoken").isEmpty());
        started(s, LoginActivity.class);
        // Both the new settings screen and the home screen close, and the login screen is started.
        assertTrue(s.isFinishing() && main.isFinishing());
    }

    private static String wrong(String code) {
        // Returns a six-digit code different from code: 111111 when code is 000000, otherwise
        // 000000, so 482913 gives 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static void clickToast(Activity a, int id, String toast) {
        // Clearing the recorded toasts first keeps an identical toast from an earlier step, such
        // as a second code-sent message, from satisfying the wait.
        ShadowToast.reset();
        click(a, id);
        waitForToast(toast);
    }
}
