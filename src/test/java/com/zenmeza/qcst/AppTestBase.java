package com.zenmeza.qcst;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zenmeza.qcst.Utils.ShareUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.timchat.model.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in backend at qcst.base_url (set in pom.xml). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final int PORT = Integer.parseInt(System.getProperty("qcst.base_url").replaceAll(".*:(\\d+)/$", "$1"));

    protected static final String BASE = System.getProperty("qcst.base_url");

    @Before
    public void startBackend() {
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return;
        } catch (IOException notYet) {
            // The server's log (its SMS codes) is kept for the tests as well as printed.
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.getProperties().put("qcst.log", log);
            System.setOut(new PrintStream(new TeeStream(System.out, log), true));
            server.BackendServer.start(PORT);
        }
    }

    /** The last SMS code that the backend's log shows for the phone. */
    protected static String smsCode(String phone) {
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(System.getProperties().get("qcst.log").toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Logs the user in as the login screen does (token, userid, imtoken saved; IM logged in). */
    protected static String loginAs(String phone, String password) throws Exception {
        JSONObject user = new JSONObject(call("POST", "user/login", "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}", "")).getJSONObject("user");
        String id = user.getString("id");
        ShareUtils su = ShareUtils.getInstance(RuntimeEnvironment.getApplication());
        su.putString("token", user.getString("accessAuthToken"));
        su.putString("userid", id);
        su.putString("imtoken", user.getString("imToken"));
        UserInfo.getInstance().setId(id);
        final boolean[] done = {false};
        LoginBusiness.loginIm(id, user.getString("imToken"), new TIMCallBack() {
            public void onError(int code, String desc) { throw new AssertionError(desc); }
            public void onSuccess() { done[0] = true; }
        });
        waitFor(() -> done[0]);
        return id;
    }

    /** A call to the backend outside the app, as another client would make it. */
    protected static String call(String method, String path, String json, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Access-Auth-Token", token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    private static class TeeStream extends OutputStream {
        private final OutputStream a, b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int x) throws IOException {
            a.write(x);
            b.write(x);
        }

        @Override
        public synchronized void write(byte[] x, int off, int len) throws IOException {
            a.write(x, off, len);
            b.write(x, off, len);
        }
    }

    /** Lets the main looper run until cond holds: HTTP answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    protected static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The next activity the given one started. */
    protected static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String pref(String key) {
        return ShareUtils.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }
}
