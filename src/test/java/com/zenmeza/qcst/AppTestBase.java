/*
 * Shared base for the app's Robolectric tests. It starts the backend server once, lets tests make
 * requests fail through a local proxy, registers and logs in users as a separate client, and
 * drives screens, lists, dialogs, popups, the camera and the gallery. The backend's printed output
 * is also copied into a buffer kept in the system properties, which is where smsCode finds
 * verification codes. requestsSucceed runs after every test, so a failing-request setting never
 * carries into the next one, and waitFor lets HTTP answers from other threads reach the main
 * looper.
 */
package com.zenmeza.qcst;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.activity.CyhDetailsActivity;
import com.zenmeza.qcst.activity.MainActivity;
import com.zenmeza.qcst.activity.SelectBrandActivity;
import com.zenmeza.qcst.http.HttpUtil;
import com.zenmeza.qcst.bean.CarBean;
import com.zenmeza.qcst.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.qcloud.presentation.business.LoginBusiness;
import com.tencent.qcloud.timchat.model.UserInfo;

import cz.msebera.android.httpclient.conn.params.ConnRoutePNames;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stand-in backend at qcst.base_url (set in pom.xml). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * The port is the digits between the last colon and the final slash, e.g. a base ending in
     * :8080/ gives 8080; without that ending, parseInt fails and the class cannot load.
     */
    protected static final int PORT = Integer.parseInt(System.getProperty("qcst.base_url").replaceAll(".*:(\\d+)/$", "$1"));

    /**
     * Paths are appended straight onto it, so it ends with a slash.
     */
    protected static final String BASE = System.getProperty("qcst.base_url");

    @Before
    public void startBackend() {
        // A successful connect means a server already listens, such as one started by an earlier
        // test, and it is reused; only a failed connect starts one.
        try (Socket s = new Socket("127.0.0.1", PORT)) {
            return;
        } catch (IOException notYet) {
            // The server's log (its SMS codes) is kept for the tests as well as printed.
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            // The buffer is stored before standard output is teed, so every later print to
            // System.out lands both on the console and in the buffer that smsCode reads.
            System.getProperties().put("qcst.log", log);
            System.setOut(new PrintStream(new TeeStream(System.out, log), true));
            server.BackendServer.start(PORT);
        }
    }

    private static HttpServer refuser;

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** A proxy here that answers every request HTTP 500. */
    private static InetSocketAddress refuser() throws IOException {
        if (refuser == null) {
            // Built on first use and kept afterwards; port 0 lets the system pick a free port.
            refuser = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Every path answers 500 with no body, which is what -1 means here.
            refuser.createContext("/", ex -> {
                ex.sendResponseHeaders(500, -1);
                ex.close();
            });
            refuser.start();
        }
        return refuser.getAddress();
    }

    /** While on, every request of the app's HTTP client goes through the refusing proxy; off ends requestsFail(part) too. */
    protected static void requestsFail(boolean on) throws IOException {
        if (on) {
            // Points the app's own HTTP client at the proxy, so each of its requests gets a 500.
            HttpUtil.getInstance().getHttpClient().setProxy("127.0.0.1", refuser().getPort());
        } else {
            // Dropping the client's default-proxy parameter sends it direct again, and resetting
            // the selector also ends any requestsFail(String).
            HttpUtil.getInstance().getHttpClient().getHttpClient().getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            ProxySelector.setDefault(DIRECT);
        }
    }

    /** The requests that the app and the stand-ins open themselves (the upload sign, the upload) whose address contains part go through it too. */
    protected static void requestsFail(String part) throws IOException {
        Proxy refusing = new Proxy(Proxy.Type.HTTP, refuser());
        // Chooses per URI: an address containing part goes to the refusing proxy and any other
        // connects directly. This affects code that asks the default ProxySelector, such as
        // HttpURLConnection opened without its own proxy.
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI u) {
                return List.of(u.toString().contains(part) ? refusing : Proxy.NO_PROXY);
            }

            public void connectFailed(URI u, SocketAddress a, IOException e) {
            }
        });
    }

    @After
    public void requestsSucceed() throws IOException {
        // Runs after every test, whatever the test switched on.
        requestsFail(false);
    }

    /** The last SMS code that the backend's log shows for the phone. */
    protected static String smsCode(String phone) {
        // Scans the whole log and keeps the last match, so a phone that was sent several codes
        // gets the newest one; returns null if no six-digit code was logged.
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(System.getProperties().get("qcst.log").toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Logs the user in as the login screen does (token, userid, imtoken saved; IM logged in). */
    protected static String loginAs(String phone, String password) throws Exception {
        // The server is asked directly; its answer's fields are then saved in the app's
        // preferences and user info.
        JSONObject user = login(phone, password);
        String id = user.getString("id");
        ShareUtils su = ShareUtils.getInstance(RuntimeEnvironment.getApplication());
        su.putString("token", user.getString("accessAuthToken"));
        su.putString("userid", id);
        su.putString("imtoken", user.getString("imToken"));
        UserInfo.getInstance().setId(id);
        // A one-element array lets the callback report success; an IM error throws an
        // AssertionError from the callback.
        final boolean[] done = {false};
        LoginBusiness.loginIm(id, user.getString("imToken"), new TIMCallBack() {
            public void onError(int code, String desc) { throw new AssertionError(desc); }
            public void onSuccess() { done[0] = true; }
        });
        // Pumps the main looper until the IM login succeeds, failing after 15 s.
        waitFor(() -> done[0]);
        return id;
    }

    /** The user as the server's login answers it, asked by another client (the app's state is left alone). */
    protected static JSONObject login(String phone, String password) throws Exception {
        // The body is built by joining strings, so phone and password must not need JSON escaping;
        // the answer's user object is returned.
        return new JSONObject(call("POST", "user/login", "{\"username\":\"" + phone + "\",\"password\":\"" + password + "\"}", "")).getJSONObject("user");
    }

    protected static final Random RND = new Random();

    protected static String newPhone() {
        // The suffix is 10000000 plus 0..89999998, which is always 8 digits, so the phone has 11
        // digits; the same number can come up twice.
        return "137" + (10000000 + RND.nextInt(89999999));
    }

    /** A new phone registered as another client would: a code from the server's log, then the registration. */
    protected static String register(String password) throws Exception {
        String phone = newPhone();
        // The code request must go first so the log holds the code that smsCode reads for the
        // registration.
        call("POST", "msg/send", "{\"cellnumber\":\"" + phone + "\",\"purpose\":\"ADD_USER\"}", "");
        call("POST", "user/registerForApp", "{\"phone\":\"" + phone + "\",\"password\":\"" + password + "\",\"code\":\"" + smsCode(phone) + "\"}", "");
        return phone;
    }

    /** A new user (password 123456), logged in in the app; returns the id. */
    protected static String newUser() throws Exception {
        return loginAs(register("123456"), "123456");
    }

    /** A call to the backend outside the app, as another client would make it. */
    protected static String call(String method, String path, String json, String token) throws IOException {
        // NO_PROXY keeps these calls direct, even while requestsFail has changed the default
        // selector or the app's client.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(method);
        // The header is always sent, and it is empty when the caller passes an empty token.
        c.setRequestProperty("X-Access-Auth-Token", token);
        // A null body sends nothing, as for a GET.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed call fails the test. The \A
        // delimiter reads the whole body as one token, and an empty body gives an empty string.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /**
     * Copies every byte to both streams; the writes are synchronized so each write call's bytes
     * stay together in both.
     */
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
        // 15 s deadline. Each pass runs everything queued on the main looper, then sleeps 20 ms so
        // other threads can post their answers.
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
        // Checks only the latest toast, so a matching toast that was followed by another does not
        // count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    protected static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The next activity the given one started. */
    protected static Intent next(Activity a) {
        // Takes the intent off the recorded queue, so the next call returns the following one, or
        // null.
        return shadowOf(a).getNextStartedActivity();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        // Idling runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String pref(String key) {
        return ShareUtils.getInstance(RuntimeEnvironment.getApplication()).getString(key);
    }

    /** Waits for the activity that the given one starts, checks its class and returns its intent. */
    protected static Intent started(Activity from, Class<?> c) {
        // Peeking leaves the intent queued for next to take; the class name must match exactly.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = next(from);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens the activity that the given one starts. */
    protected static <T extends Activity> T follow(Activity from, Class<T> c) {
        return open(c, started(from, c));
    }

    /** Hands the request that a started the result that the other screen finished with. */
    protected static void result(Activity a, Intent request, Activity other) {
        // The other activity must have set a result. Its code and data reach a as the answer to
        // this request.
        shadowOf(a).receiveResult(request, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
    }

    /**
     * Sets the text directly, so no key events are sent.
     */
    protected static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    protected static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** The rows that a list's adapter holds, without its header and footer. */
    protected static int rows(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // A list with header or footer views wraps its adapter, so the inner adapter's count is
        // the data rows; no adapter gives 0.
        return a == null ? 0 : a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** The list's footer: 查看更多, 加载中... or 没有更多了. */
    protected static TextView footer(ListView lv) {
        ListAdapter a = lv.getAdapter();
        // Takes the adapter's last position as the footer, so the list must have one.
        return (TextView) a.getView(a.getCount() - 1, null, lv);
    }

    /** Taps the list's footer while every request fails, and waits until the list stops loading. */
    protected static void loadMoreFails(ListView lv) throws IOException {
        requestsFail(true);
        // Requests fail only while the tap loads, and normal requests resume before this returns.
        footer(lv).performClick();
        // Waits until the footer no longer shows the loading text.
        waitFor(() -> !"加载中...".equals(text(footer(lv))));
        requestsFail(false);
    }

    /** Taps the view showing exactly this text in the latest dialog (an action sheet's row, a dialog's button). */
    protected static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be showing and contain the text; otherwise the assertion fails
        // with that text as its message.
        assertTrue(d.isShowing());
        assertTrue(text, tapText(d.getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean tapText(View v, String s) {
        // Depth-first search that clicks the first TextView whose text equals s. performClick's
        // result decides: if no click listener ran, the search goes on to later views.
        if (v instanceof TextView && s.equals(text(v))) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tapText(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** Home → 车友会 tab → the club's row → its details screen. */
    protected static CyhDetailsActivity clubFromTab(String name) {
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_tab_car);
        // The tab's fragment is found by its tag once the tab click has been idled.
        ListView lv = main.getSupportFragmentManager().findFragmentByTag("tab1").getView().findViewById(R.id.listView);
        int[] at = {-1};
        // Rows come from the server, so the search repeats until a CarClub with exactly this name
        // shows; if several match, the last one is used.
        waitFor(() -> {
            for (int i = 0; i < lv.getCount(); i++) {
                Object o = lv.getItemAtPosition(i);
                if (o instanceof CarBean.CarClub && name.equals(((CarBean.CarClub) o).getName())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // Clicks through the adapter's view at that position, as a tap on the row would.
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
        return follow(main, CyhDetailsActivity.class);
    }

    /** Turns the shown city popup's wheels to the city (assets/city.json's order) and taps 完成. */
    protected static void pickCity(String province, String city) throws Exception {
        // The popup must already be showing. setCurrentItem fires the province listener, which
        // reloads the city wheel before the city is set below.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Reads city.json the same way SelectCityPopupWindow does, so key index i is the province
        // wheel's i-th item.
        JSONObject all = new JSONObject(new Scanner(RuntimeEnvironment.getApplication().getAssets().open("city.json"), "UTF-8").useDelimiter("\\A").next());
        Iterator<String> keys = all.keys();
        for (int i = 0; keys.hasNext(); i++) {
            // An unknown province leaves the wheel as it was, and getJSONArray below then throws.
            if (keys.next().equals(province)) ((WheelView) pop.findViewById(R.id.wv_province)).setCurrentItem(i);
        }
        JSONArray cities = all.getJSONArray(province);
        for (int i = 0; i < cities.length(); i++) {
            // An unknown city leaves the city wheel where it was.
            if (cities.getString(i).equals(city)) ((WheelView) pop.findViewById(R.id.wv_city)).setCurrentItem(i);
        }
        // The finish tap reports the names through the popup's OnGetData.
        pop.findViewById(R.id.tv_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the brand screen: taps the brand, then the series at its place in the expanded list. */
    protected static void pickSeries(SelectBrandActivity sb, int brand, int flatPosition) {
        ((ListView) sb.findViewById(R.id.lv_brand)).performItemClick(null, brand, brand);
        shadowOf(Looper.getMainLooper()).idle();
        ListView series = sb.findViewById(R.id.expendlist);
        // The brand tap loads its series, so this waits until the expanded list reaches the wanted
        // position.
        waitFor(() -> series.getAdapter() != null && series.getCount() > flatPosition);
        // flatPosition counts the expanded list's group and child rows as one list.
        series.performItemClick(null, flatPosition, flatPosition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The brand screen that the caller started picks the series and hands it back. */
    protected static void pickCar(Activity caller, int brand, int flatPosition) {
        Intent request = started(caller, SelectBrandActivity.class);
        SelectBrandActivity sb = open(SelectBrandActivity.class, request);
        pickSeries(sb, brand, flatPosition);
        // Choosing a series must finish the brand screen, whose result then answers the caller's
        // request.
        assertTrue(sb.isFinishing());
        result(caller, request, sb);
    }

    /** Writes a small JPEG, each one different, to the file. */
    protected static File picture(File f) throws IOException {
        f.getParentFile().mkdirs();
        BufferedImage b = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        // One random pixel in a random colour makes two pictures almost never match.
        b.setRGB(RND.nextInt(40), RND.nextInt(30), RND.nextInt());
        ImageIO.write(b, "jpg", f);
        return f;
    }

    /** Answers the gallery pick that the screen started with a new picture; returns its file. */
    protected static File galleryPick(Activity a) throws IOException {
        Intent pick = next(a);
        // The screen must have started a pick; the picture's file URI comes back as the chosen
        // item.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = picture(File.createTempFile("pick", ".jpg"));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    /** The device's media provider: a camera intent's file:// target is scanned as the camera starts (targetSdk < 30). */
    public static class Media extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Answers with the given path as a file URI under EXTRA_STREAM; every other operation
         * returns nothing.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    protected static void mediaProvider() {
        // Registers Media under the media store's authority, so calls to that authority reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Answers the camera that the screen started: a picture in its output file, then RESULT_OK. Returns the file. */
    protected static File shoot(Activity a) throws IOException {
        Intent shot = next(a);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Writes the picture to the path in the intent's EXTRA_OUTPUT, as a camera would, before
        // RESULT_OK arrives with no data.
        File f = picture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(a).receiveResult(shot, Activity.RESULT_OK, null);
        return f;
    }
}
