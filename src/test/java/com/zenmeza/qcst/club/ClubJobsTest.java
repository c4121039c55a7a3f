package com.zenmeza.qcst.club;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.activity.*;
import com.zenmeza.qcst.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The car-club jobs, from the home screen against the stand-in backend. */
public class ClubJobsTest extends AppTestBase {
    /** Eleven clubs in 广州市 for the 途观 series, so every list has a second page. */
    private static final String GZ = "粤途观会";

    private static JSONObject register() throws Exception {
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        call("POST", "msg/send", "{\"cellnumber\":\"" + phone + "\",\"purpose\":\"ADD_USER\"}", "");
        call("POST", "user/registerForApp", "{\"phone\":\"" + phone + "\",\"password\":\"pw1234\",\"code\":\"" + smsCode(phone) + "\"}", "");
        return new JSONObject(call("POST", "user/login", "{\"username\":\"" + phone + "\",\"password\":\"pw1234\"}", "")).getJSONObject("user").put("phone", phone);
    }

    /** A new user, logged in in the app. */
    private static String newUser() throws Exception {
        return loginAs(register().getString("phone"), "pw1234");
    }

    /** A club made by another client, who is its admin; returns its id. */
    private static String club(JSONObject admin, String name, String city) throws Exception {
        return new JSONObject(call("POST", "carclub/createCarClub", new JSONObject().put("name", name).put("city", city)
                .put("carBrand", "上汽大众").put("carModel", "途观").put("content", name + "简介").put("announcement", "公告")
                .put("weChat", "/files/seed/qr-" + name + ".png").toString(), admin.getString("accessAuthToken"))).getString("id");
    }

    private static String im(JSONObject u, String op, String query) throws Exception {
        return call("GET", "im/" + op + "?identifier=" + u.getString("id") + "&userSig=" + u.getString("imToken") + query, null, "");
    }

    private static JSONObject detail(String id) throws Exception {
        return new JSONObject(call("GET", "carclub/getCarClubDetail?groupId=" + id, null, pref("token")));
    }

    private static void seedGuangzhou() throws Exception {
        String q = new JSONObject().put("key", GZ).put("page", 0).toString();
        if (new JSONObject(call("POST", "carclub/conditionsQuery", q, "")).getJSONArray("groupList").length() == 10) return;
        JSONObject admin = register();
        for (int i = 1; i <= 11; i++) club(admin, GZ + i, "广州市");
    }

    private static View tab(MainActivity main, int tabId, int index) {
        click(main, tabId);
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    private static Intent started(Activity a, Class<?> c) {
        Intent i = next(a);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    private static <T extends Activity> T openNext(Activity from, Class<T> c) {
        return open(c, started(from, c));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** The rows the list's adapter holds, without its header and footer. */
    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name);
            if (v != null) l.add(text(v));
        }
        return l;
    }

    private static void tapRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Waits for the first page (10), taps the footer for the next, and opens the 11th club. */
    private static void pageAndOpen(Activity a) throws Exception {
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 10);
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        waitFor(() -> rows(lv) > 10);
        tapRow(lv, 10);
        String id = started(a, CyhDetailsActivity.class).getStringExtra("infoid");
        assertEquals(names(lv).get(10), detail(id).getJSONObject("carClub").getString("name"));
    }

    /** Opens the city picker with the view opener, turns its wheels to the city and taps 完成. */
    private static void pickCity(Activity a, int opener, String province, String city) throws Exception {
        click(a, opener);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        JSONObject all = new JSONObject(new Scanner(a.getAssets().open("city.json"), "UTF-8").useDelimiter("\\A").next());
        Iterator<String> keys = all.keys();
        for (int i = 0; keys.hasNext(); i++) {
            if (keys.next().equals(province)) ((WheelView) pop.findViewById(R.id.wv_province)).setCurrentItem(i);
        }
        JSONArray cities = all.getJSONArray(province);
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getString(i).equals(city)) ((WheelView) pop.findViewById(R.id.wv_city)).setCurrentItem(i);
        }
        pop.findViewById(R.id.tv_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In SelectBrandActivity: taps the brand, then the series (its place in the expanded list). */
    private static void pickSeries(SelectBrandActivity sb, int brand, int flatPosition) {
        ListView brands = sb.findViewById(R.id.lv_brand);
        brands.performItemClick(null, brand, brand);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView ex = sb.findViewById(R.id.expendlist);
        waitFor(() -> ex.getExpandableListAdapter() != null);
        ex.performItemClick(null, flatPosition, flatPosition);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the activity's last started request the result that the other screen finished with. */
    private static void result(Activity a, Intent request, Activity other) {
        shadowOf(a).receiveResult(request, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
    }

    private static void sheet(String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        clickText(d.getWindow().getDecorView(), item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean clickText(View v, String s) {
        if (v instanceof TextView && s.equals(text(v))) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** Delivers a gallery pick of a small JPEG to the screen that asked for it. */
    private static void galleryPick(Activity a) throws Exception {
        Intent pick = next(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = File.createTempFile("pick", ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** Home → 车友会 tab → the club's row → its details. */
    private static CyhDetailsActivity detailsFromTab(String name) {
        MainActivity main = open(MainActivity.class);
        ListView lv = tab(main, R.id.tv_tab_car, 1).findViewById(R.id.listView);
        waitFor(() -> names(lv).contains(name));
        tapRow(lv, names(lv).indexOf(name) + 1);
        return openNext(main, CyhDetailsActivity.class);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clubTabShowsTalentsAndClubsAndOpensItsScreens() throws Exception {
        String name = "京途观会" + System.nanoTime();
        String id = club(register(), name, "北京市");
        newUser();
        MainActivity main = open(MainActivity.class);
        View tab = tab(main, R.id.tv_tab_car, 1);
        ListView lv = tab.findViewById(R.id.listView);
        waitFor(() -> names(lv).contains(name));
        ViewGroup talents = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
        assertTrue(talents.getChildCount() > 0);
        talents.getChildAt(0).findViewById(R.id.id_index_gallery_item_image).performClick();
        assertNotNull(started(main, UserInfoActivity.class).getStringExtra("userid"));

        int at = names(lv).indexOf(name) + 1; // below the header
        View row = lv.getAdapter().getView(at, null, lv);
        assertEquals("北京市", text(row.findViewById(R.id.tv_location)));
        assertEquals("共1人", text(row.findViewById(R.id.tv_count)));
        tapRow(lv, at);
        assertEquals(id, started(main, CyhDetailsActivity.class).getStringExtra("infoid"));

        int[] ids = {R.id.tv_hd, R.id.tv_phb, R.id.tv_pp, R.id.tv_qy, R.id.tv_cydr_more, R.id.iv_create_cyh, R.id.tv_tjrh_more};
        Class<?>[] to = {HuoDongActivity.class, RankActivity.class, SelectBrandActivity.class, AreaActivity.class,
                CheyouDrActivity.class, CreateCheyouHui.class, GroupListActivity.class};
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            Intent x = started(main, to[i]);
            assertFalse(open((Class<? extends Activity>) to[i], x).isFinishing());
            if (i == ids.length - 1) assertEquals("4", x.getStringExtra("type"));
        }
    }

    @Test
    public void areaListReloadsForThePickedCityAndPages() throws Exception {
        newUser();
        seedGuangzhou();
        MainActivity main = open(MainActivity.class);
        tab(main, R.id.tv_tab_car, 1).findViewById(R.id.tv_qy).performClick();
        AreaActivity a = openNext(main, AreaActivity.class);
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> names(lv).contains("京城宝马会"));
        pickCity(a, R.id.tv_location, "广东省", "广州市");
        assertEquals("广州市", text(a, R.id.tv_location));
        waitFor(() -> names(lv).contains(GZ + "1"));
        assertFalse(names(lv).contains("京城宝马会"));
        pageAndOpen(a);
    }

    @Test
    public void brandSeriesListsItsClubsOrSaysThereAreNone() throws Exception {
        newUser();
        seedGuangzhou();
        MainActivity main = open(MainActivity.class);
        tab(main, R.id.tv_tab_car, 1).findViewById(R.id.tv_pp).performClick();
        SelectBrandActivity sb = openNext(main, SelectBrandActivity.class);
        pickSeries(sb, 2, 1); // 大众 → 上汽大众 / 途观
        BrandActivity b = openNext(sb, BrandActivity.class);
        assertEquals("途观", b.getIntent().getStringExtra("keyword"));
        pageAndOpen(b);

        pickSeries(sb, 2, 4); // 一汽-大众 / 速腾: no club
        BrandActivity none = openNext(sb, BrandActivity.class);
        waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("没有相关品牌的车友会", text(none, R.id.tv_empty));
    }

    @Test
    public void rankAndRecommendedPageAndOpenDetails() throws Exception {
        newUser();
        seedGuangzhou();
        MainActivity main = open(MainActivity.class);
        View tab = tab(main, R.id.tv_tab_car, 1);
        tab.findViewById(R.id.tv_phb).performClick();
        RankActivity r = openNext(main, RankActivity.class);
        pageAndOpen(r);
        tab.findViewById(R.id.tv_tjrh_more).performClick();
        GroupListActivity g = openNext(main, GroupListActivity.class);
        assertEquals("推荐入会", text(g, R.id.tv_title));
        pageAndOpen(g);
    }

    @Test
    public void findByKeywordConditionAndNearby() throws Exception {
        newUser();
        seedGuangzhou();
        MainActivity main = open(MainActivity.class);
        View tab = tab(main, R.id.tv_tab_find, 2);
        EditText et = tab.findViewById(R.id.et_search);
        et.setText("  ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
        et.setText(GZ);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        pageAndOpen(openNext(main, GroupListActivity.class));

        tab.findViewById(R.id.rl_tj_search).performClick();
        FindGroupCondition fc = openNext(main, FindGroupCondition.class);
        pickCity(fc, R.id.rl_city, "广东省", "广州市");
        assertEquals("广州市", text(fc, R.id.tv_city));
        click(fc, R.id.rl_car_type);
        Intent pick = started(fc, SelectBrandActivity.class);
        SelectBrandActivity sb = open(SelectBrandActivity.class, pick);
        pickSeries(sb, 2, 1);
        assertTrue(sb.isFinishing());
        result(fc, pick, sb);
        assertEquals("途观", text(fc, R.id.tv_car_type));
        click(fc, R.id.btn_find);
        Intent byCondition = started(fc, GroupListActivity.class);
        assertEquals("1", byCondition.getStringExtra("type"));
        pageAndOpen(open(GroupListActivity.class, byCondition));

        // nearby: the location service gives no fix under Robolectric, so no request goes out
        tab.findViewById(R.id.rl_near_group).performClick();
        GroupListActivity near = openNext(main, GroupListActivity.class);
        assertEquals("2", near.getIntent().getStringExtra("type"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(near.findViewById(R.id.listView)));
    }

    @Test
    public void detailsShowTheClubAndAnApplicationGoesToAudit() throws Exception {
        newUser();
        JSONObject c = detail("1").getJSONObject("carClub");
        CyhDetailsActivity d = detailsFromTab(c.getString("name"));
        waitFor(() -> !text(d, R.id.tv_name).isEmpty());
        assertEquals(c.getString("name"), text(d, R.id.tv_name));
        assertEquals(c.getString("carModel") + "·" + c.getString("city"), text(d, R.id.tv_type_addr));
        assertEquals(c.getString("content"), text(d, R.id.tv_introduce));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_introduce).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.ll_gonggao).getVisibility());
        assertEquals("共" + c.getString("count") + "人", text(d, R.id.tv_count));
        waitFor(() -> ((ImageView) d.findViewById(R.id.riv_icon2)).getDrawable() instanceof BitmapDrawable);
        assertEquals(c.getString("qq"), text(d, R.id.tv_qq));
        assertEquals(c.getString("contact"), text(d, R.id.tv_contact));
        assertEquals(c.getString("phone"), text(d, R.id.tv_phone));
        click(d, R.id.rl_wx);
        assertEquals(c.getString("weChat"), started(d, ImageShowActivity.class).getStringArrayListExtra("infos").get(0));
        click(d, R.id.iv_more);
        sheet("举报");
        assertEquals("举报成功!", ShadowToast.getTextOfLatestToast());

        assertEquals("申请加入", text(d, R.id.btn_jiaru));
        click(d, R.id.btn_jiaru);
        waitForToast("已提交申请！");
        assertEquals("审核中", text(d, R.id.btn_jiaru));
        assertEquals("AUDIT", detail("1").getJSONObject("carClub").getString("status"));
        CyhDetailsActivity again = open(CyhDetailsActivity.class, d.getIntent());
        waitFor(() -> "审核中".equals(text(again, R.id.btn_jiaru)));
    }

    @Test
    public void memberSeesMembersAndEventsAndQuitsOnceThenIsRefused() throws Exception {
        JSONObject admin = register();
        String id = club(admin, "杭州途观会" + System.nanoTime(), "杭州市");
        String me = newUser();
        im(new JSONObject().put("id", me).put("imToken", pref("imtoken")), "applyJoinGroup", "&groupId=" + id);
        im(admin, "acceptApply", "&groupId=" + id + "&member=" + me);
        CyhDetailsActivity d = open(CyhDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CyhDetailsActivity.class).putExtra("infoid", id));
        waitFor(() -> d.findViewById(R.id.ll_gonggao).getVisibility() == View.VISIBLE);
        assertEquals("公告", text(d, R.id.tv_gonggao));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_introduce2).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.rl_guanli).getVisibility());
        assertEquals("共2人", text(d, R.id.tv_count));

        click(d, R.id.rl_cyh_members);
        CyhCyActivity members = openNext(d, CyhCyActivity.class);
        ListView lv = members.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 2);
        assertTrue(text(lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_introduce)).startsWith("会长"));
        tapRow(lv, 0);
        assertEquals(admin.getString("id"), started(members, ChatActivity.class).getStringExtra("identify"));
        click(d, R.id.rl_huodong);
        Intent hd = started(d, HdActivity.class);
        assertEquals(id, hd.getStringExtra("infoid"));
        assertTrue(hd.getBooleanExtra("status", false));
        assertFalse(open(HdActivity.class, hd).isFinishing());

        click(d, R.id.iv_more);
        sheet("退出该群");
        waitForToast("退出车友会成功！");
        assertEquals("REJECT", detail(id).getJSONObject("carClub").getString("status"));
        click(d, R.id.iv_more);
        sheet("退出该群");
        waitForToast("10013退出车友会失败-not a member");
    }

    /** In EditCyhActivity opened from the manager's row: types the value and confirms. */
    private static EditCyhActivity edit(CyhManagerActivity m, int row, String value) {
        click(m, row);
        Intent req = started(m, EditCyhActivity.class);
        EditCyhActivity e = open(EditCyhActivity.class, req);
        type(e, R.id.editContent, value);
        click(e, R.id.btn_confirm);
        if (e.isFinishing()) result(m, req, e);
        return e;
    }

    @Test
    public void adminEditsTheClubThenDissolvesIt() throws Exception {
        newUser();
        String name = "管理测试会" + System.nanoTime();
        String id = new JSONObject(call("POST", "carclub/createCarClub", "{\"name\":\"" + name + "\",\"city\":\"北京市\",\"carModel\":\"A4L\",\"content\":\"旧简介\"}", pref("token"))).getString("id");
        CyhDetailsActivity d = detailsFromTab(name);
        waitFor(() -> d.findViewById(R.id.rl_guanli).getVisibility() == View.VISIBLE);
        click(d, R.id.rl_wx);
        assertEquals("暂无微信二维码", ShadowToast.getTextOfLatestToast());
        click(d, R.id.rl_guanli);
        CyhManagerActivity m = openNext(d, CyhManagerActivity.class);
        assertEquals("旧简介", text(m, R.id.tv_introduce));

        EditCyhActivity bad = edit(m, R.id.rl_phone, "12345");
        assertEquals("手机号码不合法，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());
        assertEquals("", text(m, R.id.tv_phone));
        edit(m, R.id.rl_phone, "13912345678");
        edit(m, R.id.rl_qq, "88886666");
        edit(m, R.id.rl_contact, "王会长");
        edit(m, R.id.ll_introduce, "新简介");
        edit(m, R.id.ll_gonggao, "新公告");
        assertEquals("13912345678", text(m, R.id.tv_phone));
        click(m, R.id.iv_wxqun);
        sheet("从图库选择");
        galleryPick(m);
        click(m, R.id.btn_finish);
        waitForToast("编辑成功！");
        assertTrue(m.isFinishing());

        CyhDetailsActivity after = open(CyhDetailsActivity.class, d.getIntent());
        waitFor(() -> "新公告".equals(text(after, R.id.tv_gonggao)));
        assertEquals("新简介", text(after, R.id.tv_introduce_2));
        assertEquals("88886666", text(after, R.id.tv_qq));
        assertEquals("王会长", text(after, R.id.tv_contact));
        assertEquals("13912345678", text(after, R.id.tv_phone));
        assertEquals(name, text(after, R.id.tv_name));
        String qr = detail(id).getJSONObject("carClub").getString("weChat");
        assertTrue(qr, qr.startsWith(BASE + "files/") && qr.endsWith(".jpg"));

        click(after, R.id.iv_more);
        sheet("解散群");
        waitForToast("解散群组成功！");
        assertEquals(10010, detail(id).getInt("statuses_code"));
    }

    @Test
    public void createClubFromTheTabRefusesEachMissingFieldThenMakesTheCreatorAdmin() throws Exception {
        newUser();
        MainActivity main = open(MainActivity.class);
        tab(main, R.id.tv_tab_car, 1).findViewById(R.id.iv_create_cyh).performClick();
        CreateCheyouHui c = openNext(main, CreateCheyouHui.class);
        String name = "深圳A6L会" + System.nanoTime() % 100000;
        click(c, R.id.btn_fb);
        assertEquals("请选择所在地！", ShadowToast.getTextOfLatestToast());
        pickCity(c, R.id.tv_location, "广东省", "深圳市");
        click(c, R.id.btn_fb);
        assertEquals("请选择品牌！", ShadowToast.getTextOfLatestToast());
        click(c, R.id.tv_pinpai);
        Intent pick = started(c, SelectBrandActivity.class);
        SelectBrandActivity sb = open(SelectBrandActivity.class, pick);
        pickSeries(sb, 0, 2); // 奥迪 → 一汽-大众奥迪 / A6L
        result(c, pick, sb);
        assertEquals("A6L", text(c, R.id.tv_pinpai));
        click(c, R.id.btn_fb);
        assertEquals("车友会名称不能为空！", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_cyh_name, name);
        click(c, R.id.btn_fb);
        assertEquals("车友会简介不能为空！", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_cyh_introduce, "深圳A6L车主");
        type(c, R.id.et_phone_num, "2345");
        click(c, R.id.btn_fb);
        assertEquals("手机号码不合法！", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_phone_num, "13612345678");
        click(c, R.id.btn_fb);
        waitForToast("车友会logo不能为空");

        click(c, R.id.iv_cyh_logo);
        sheet("从图库选择");
        galleryPick(c);
        click(c, R.id.iv_wxqun);
        sheet("从图库选择");
        galleryPick(c);
        click(c, R.id.btn_fb);
        waitForToast("创建车友会成功!");
        assertTrue(c.isFinishing());

        JSONArray found = new JSONObject(call("POST", "carclub/conditionsQuery", new JSONObject().put("city", "深圳市").put("key", name).toString(), "")).getJSONArray("groupList");
        assertEquals(1, found.length());
        JSONObject club = detail(found.getJSONObject(0).getString("id")).getJSONObject("carClub");
        assertEquals("ADMIN", club.getString("status"));
        assertEquals("广东省", club.getString("province"));
        assertEquals("A6L", club.getString("carModel"));
        assertEquals("一汽-大众奥迪", club.getString("carBrand"));
        assertEquals("13612345678", club.getString("phone"));
        assertTrue(club.getString("picture").startsWith(BASE + "files/"));
        assertTrue(club.getString("weChat").startsWith(BASE + "files/"));
        assertNotEquals(club.getString("picture"), club.getString("weChat"));
    }
}
