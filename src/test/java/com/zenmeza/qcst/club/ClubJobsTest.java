/*
 * Exercises the car-club screens end to end under Robolectric. It covers lists by tab, area, brand
 * series, rank, recommendation, keyword, condition and location; club details, applying,
 * membership and quitting; paging after a failed load-more; admin editing and dissolving; and
 * creating a club with its pictures. Users and clubs are set up directly through the HTTP API with
 * other, club, im and seedGuangzhou, and results are read back through detail. The screens
 * themselves are driven with the AppTestBase helpers. Tests share the server's data, so clubs get
 * unique names and lists are checked by name.
 */
package com.zenmeza.qcst.club;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.Constants;
import com.zenmeza.qcst.activity.*;
import com.zenmeza.qcst.fragment.CheyouHuiFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The car-club jobs, from the home screen against the stand-in backend. */
public class ClubJobsTest extends AppTestBase {
    /** Eleven clubs in 广州市 for the 途观 series, so every list has a second page. */
    private static final String GZ = "粤途观会";

    /** Another client's new account. */
    private static JSONObject other() throws Exception {
        // Registers a new account with password 123456 and logs it in. It returns the login
        // response, whose id, accessAuthToken and imToken the other helpers read.
        return login(register("123456"), "123456");
    }

    /** A club made by another client, who is its admin; returns its id. */
    private static String club(JSONObject admin, String name, String city) throws Exception {
        // Creates the club with this user as admin, under brand 上汽大众 and model 途观, with a seed
        // path as its weChat picture. The announcement 公告 is what members later see on the detail
        // screen.
        return new JSONObject(call("POST", "carclub/createCarClub", new JSONObject().put("name", name).put("city", city)
                .put("carBrand", "上汽大众").put("carModel", "途观").put("content", name + "简介").put("announcement", "公告")
                .put("weChat", "/files/seed/qr-" + name + ".png").toString(), admin.getString("accessAuthToken"))).getString("id");
    }

    private static String im(JSONObject u, String op, String query) throws Exception {
        // Authenticates with the user's id and imToken in the query string rather than with a
        // token header. The extra query must therefore start with &, because it is appended after
        // userSig.
        return call("GET", "im/" + op + "?identifier=" + u.getString("id") + "&userSig=" + u.getString("imToken") + query, null, "");
    }

    private static JSONObject detail(String id) throws Exception {
        // Uses the logged-in user's saved token, so the status read from the result is that user's
        // own: ADMIN for a creator, AUDIT after applying, and REJECT after quitting.
        return new JSONObject(call("GET", "carclub/getCarClubDetail?groupId=" + id, null, pref("token")));
    }

    private static void seedGuangzhou() throws Exception {
        String q = new JSONObject().put("key", GZ).put("page", 0).toString();
        // A full first page of 10 for the GZ key means the clubs already exist on this server.
        // Otherwise eleven are created, so a second page holds at least one.
        if (new JSONObject(call("POST", "carclub/conditionsQuery", q, "")).getJSONArray("groupList").length() == 10) return;
        JSONObject admin = other();
        for (int i = 1; i <= 11; i++) club(admin, GZ + i, "广州市");
    }

    private static View tab(MainActivity main, int tabId, int index) {
        click(main, tabId);
        // The click must have attached the fragment tagged "tab" + index. Otherwise
        // findFragmentByTag returns null and getView throws.
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index).getView();
    }

    /**
     * Inflates every adapter row fresh and collects its tv_name text. Rows without tv_name, such
     * as a header or footer, are skipped, so an index here can be one less than the adapter
     * position.
     */
    private static List<String> names(ListView lv) {
        List<String> l = new ArrayList<>();
        // A null adapter gives an empty list, so waitFor can poll before the list is set up.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name);
            if (v != null) l.add(text(v));
        }
        return l;
    }

    private static void tapRow(ListView lv, int position) {
        // Passes a freshly inflated row as the clicked view, with the position also used as the
        // row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /** Waits for the first page (10) and taps the footer while requests fail. */
    private static void failOnce(ListView lv) throws Exception {
        // Waiting for the full first page first makes the failed request a page-two load-more
        // rather than the initial load.
        waitFor(() -> rows(lv) == 10);
        loadMoreFails(lv);
    }

    /** The name of the screen's copy of a picked picture (the upload is stored under it). */
    private static String copyName(File picked) throws Exception {
        byte[] b = Files.readAllBytes(picked.toPath());
        // The screen keeps its own copy under another name, so the copy is found by byte-for-byte
        // comparison with every file in the upload cache. The helper throws if none matches.
        for (File f : new File(Constants.BASE_CACHE, "upload").listFiles()) if (f.isFile() && Arrays.equals(b, Files.readAllBytes(f.toPath()))) return f.getName();
        throw new AssertionError("no copy of " + picked);
    }

    /** Waits for the first page (10), taps the footer for the next, and opens the 11th club. */
    private static void pageAndOpen(Activity a) throws Exception {
        ListView lv = a.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 10);
        // The adapter's last position is the footer, and clicking it asks for the next page.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        waitFor(() -> rows(lv) > 10);
        // Adapter position 10 is the 11th club, the first on page two, because these lists have no
        // header row.
        tapRow(lv, 10);
        String id = started(a, CyhDetailsActivity.class).getStringExtra("infoid");
        // The club fetched by the intent's infoid must be the same one named on the tapped row.
        assertEquals(names(lv).get(10), detail(id).getJSONObject("carClub").getString("name"));
    }

    @Test
    public void clubTabShowsTalentsAndClubsAndOpensThem() throws Exception {
        // nanoTime keeps the name unique on a server shared with earlier runs.
        String name = "京途观会" + System.nanoTime();
        String id = club(other(), name, "北京市");
        newUser();
        MainActivity main = open(MainActivity.class);
        View tab = tab(main, R.id.tv_tab_car, 1);
        ListView lv = tab.findViewById(R.id.listView);
        waitFor(() -> names(lv).contains(name));
        // The talent avatars are the children of the scroll view's single inner container.
        ViewGroup talents = (ViewGroup) ((ViewGroup) tab.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
        assertTrue(talents.getChildCount() > 0);
        talents.getChildAt(0).findViewById(R.id.id_index_gallery_item_image).performClick();
        assertNotNull(started(main, UserInfoActivity.class).getStringExtra("userid"));

        int at = names(lv).indexOf(name) + 1; // below the header
        View row = lv.getAdapter().getView(at, null, lv);
        assertEquals("北京市", text(row.findViewById(R.id.tv_location)));
        // A new club counts only its admin, so it shows 共1人.
        assertEquals("共1人", text(row.findViewById(R.id.tv_count)));
        tapRow(lv, at);
        assertEquals(id, started(main, CyhDetailsActivity.class).getStringExtra("infoid"));
    }

    @Test
    public void areaListReloadsForThePickedCityAndPages() throws Exception {
        newUser();
        seedGuangzhou();
        MainActivity main = open(MainActivity.class);
        tab(main, R.id.tv_tab_car, 1).findViewById(R.id.tv_qy).performClick();
        AreaActivity a = follow(main, AreaActivity.class);
        ListView lv = a.findViewById(R.id.listView);
        // 京城宝马会 is a 北京市 club. Seeing it first and then not after the city pick shows that the
        // list was reloaded for the new city.
        waitFor(() -> names(lv).contains("京城宝马会"));
        click(a, R.id.tv_location);
        pickCity("广东省", "广州市");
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
        SelectBrandActivity sb = follow(main, SelectBrandActivity.class);
        pickSeries(sb, 2, 1); // 大众 → 上汽大众 / 途观
        BrandActivity b = follow(sb, BrandActivity.class);
        // The picked series name reaches BrandActivity as its keyword extra.
        assertEquals("途观", b.getIntent().getStringExtra("keyword"));
        pageAndOpen(b);

        pickSeries(sb, 2, 4); // 一汽-大众 / 速腾: no club
        BrandActivity none = follow(sb, BrandActivity.class);
        // The empty view appears only after the load returns no clubs, so it is polled.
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
        RankActivity r = follow(main, RankActivity.class);
        // A failed load-more must leave the list able to page again, which pageAndOpen then
        // proves. The same is checked for the recommended list below.
        failOnce(r.findViewById(R.id.listView));
        pageAndOpen(r);
        tab.findViewById(R.id.tv_tjrh_more).performClick();
        GroupListActivity g = follow(main, GroupListActivity.class);
        assertEquals("推荐入会", text(g, R.id.tv_title));
        failOnce(g.findViewById(R.id.listView));
        pageAndOpen(g);
    }

    @Test
    public void findByKeywordAndCondition() throws Exception {
        newUser();
        seedGuangzhou();
        MainActivity main = open(MainActivity.class);
        View tab = tab(main, R.id.tv_tab_find, 2);
        EditText et = tab.findViewById(R.id.et_search);
        // Two spaces count as empty: a toast refuses them and no screen is started.
        et.setText("  ");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));
        et.setText(GZ);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GroupListActivity byKey = follow(main, GroupListActivity.class);
        failOnce(byKey.findViewById(R.id.listView));
        pageAndOpen(byKey);

        tab.findViewById(R.id.rl_tj_search).performClick();
        FindGroupCondition fc = follow(main, FindGroupCondition.class);
        click(fc, R.id.rl_city);
        pickCity("广东省", "广州市");
        assertEquals("广州市", text(fc, R.id.tv_city));
        click(fc, R.id.rl_car_type);
        pickCar(fc, 2, 1);
        assertEquals("途观", text(fc, R.id.tv_car_type));
        click(fc, R.id.btn_find);
        GroupListActivity byCondition = follow(fc, GroupListActivity.class);
        // A condition search opens the list with type "1", unlike the keyword search above.
        assertEquals("1", byCondition.getIntent().getStringExtra("type"));
        ListView found = byCondition.findViewById(R.id.listView);
        waitFor(() -> rows(found) == 10);
        // Every row on the first page must be one of the seeded 广州市 途观 clubs, which shows that
        // both filters were applied.
        assertTrue(names(found).stream().allMatch(n -> n.startsWith(GZ)));

        main.findViewById(R.id.tv_search).performClick();
        SearchActivity s = follow(main, SearchActivity.class);
        EditText key = s.findViewById(R.id.et_key);
        key.setText(GZ);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The club tab's view exists only after the search has run, so clubsFound is polled until
        // it is not null.
        waitFor(() -> clubsFound(s) != null);
        ListView clubs = clubsFound(s);
        failOnce(clubs);
        footer(clubs).performClick();
        // Eleven rows after the retry mean the failed attempt neither lost nor repeated a page.
        waitFor(() -> rows(clubs) == 11);

    }

    /** The search screen's club tab. */
    private static ListView clubsFound(SearchActivity s) {
        // Returns the list of the first CheyouHuiFragment that has a view, or null while none is
        // attached.
        for (Fragment f : s.getSupportFragmentManager().getFragments()) if (f instanceof CheyouHuiFragment && f.getView() != null) return f.getView().findViewById(R.id.listView);
        return null;
    }

    /** Gives the device a GPS fix, with the location permissions granted. */
    private static void deviceAt(double latitude, double longitude) {
        // Both location permissions are granted before the fix is simulated, so the screen is
        // allowed to read the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow LocationManager as a GPS location.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    @Test
    public void nearbyListsTheClubsNearestTheDeviceFirst() throws Exception {
        newUser();
        MainActivity main = open(MainActivity.class);
        View find = tab(main, R.id.tv_tab_find, 2);
        find.findViewById(R.id.rl_near_group).performClick();
        follow(main, GroupListActivity.class); // no fix yet: nothing to ask, and no loading left showing
        // With no fix, the nearby screen must not leave a loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        deviceAt(39.93, 116.42); // at 京城宝马会, 2 km from 北京奥迪A4L车友会
        find.findViewById(R.id.rl_near_group).performClick();
        GroupListActivity near = follow(main, GroupListActivity.class);
        ListView lv = near.findViewById(R.id.listView);
        waitFor(() -> rows(lv) > 0);
        // The exact list in this order proves the nearest club comes first and that nothing else
        // is nearby.
        assertEquals(List.of("京城宝马会", "北京奥迪A4L车友会"), names(lv));
    }

    @Test
    public void detailsShowTheClubAndAnApplicationGoesToAudit() throws Exception {
        // me is the new user's id, which the report log entry is checked against.
        String me = newUser();
        // Club 1's values are read through the API first, so the screen is compared with the
        // server's data rather than with fixed text.
        JSONObject c = detail("1").getJSONObject("carClub");
        CyhDetailsActivity d = clubFromTab(c.getString("name"));
        // A non-empty name means the detail request has filled the screen.
        waitFor(() -> !text(d, R.id.tv_name).isEmpty());
        assertEquals(c.getString("name"), text(d, R.id.tv_name));
        assertEquals(c.getString("carModel") + "·" + c.getString("city"), text(d, R.id.tv_type_addr));
        assertEquals(c.getString("content"), text(d, R.id.tv_introduce));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_introduce).getVisibility());
        // A user who is not a member sees the introduction block but not the announcement block.
        assertEquals(View.GONE, d.findViewById(R.id.ll_gonggao).getVisibility());
        assertEquals("共" + c.getString("count") + "人", text(d, R.id.tv_count));
        // The logo counts as loaded once the image view holds a bitmap.
        waitFor(() -> ((ImageView) d.findViewById(R.id.riv_icon2)).getDrawable() instanceof BitmapDrawable);
        assertEquals(c.getString("qq"), text(d, R.id.tv_qq));
        assertEquals(c.getString("contact"), text(d, R.id.tv_contact));
        assertEquals(c.getString("phone"), text(d, R.id.tv_phone));
        click(d, R.id.rl_wx);
        // The WeChat row opens the image viewer, with the club's weChat picture as the first item.
        assertEquals(c.getString("weChat"), started(d, ImageShowActivity.class).getStringArrayListExtra("infos").get(0));
        click(d, R.id.iv_more);
        tapInDialog("举报");
        waitForToast("举报成功!");
        // The report is checked through the qcst.log system property, which must hold an entry
        // naming this user as reporter.
        assertTrue(System.getProperties().get("qcst.log").toString().contains("Report by " + me + " on 1/1: "));

        assertEquals("申请加入", text(d, R.id.btn_jiaru));
        click(d, R.id.btn_jiaru);
        waitForToast("已提交申请！");
        assertEquals("审核中", text(d, R.id.btn_jiaru));
        assertEquals("AUDIT", detail("1").getJSONObject("carClub").getString("status"));
        // Reopening with the same intent must still show 审核中, so that state comes from the server
        // and not only from the earlier click.
        CyhDetailsActivity again = open(CyhDetailsActivity.class, d.getIntent());
        waitFor(() -> "审核中".equals(text(again, R.id.btn_jiaru)));
    }

    @Test
    public void memberSeesMembersAndQuitsOnceThenIsRefused() throws Exception {
        JSONObject admin = other();
        String id = club(admin, "杭州途观会" + System.nanoTime(), "杭州市");
        String me = newUser();
        // The new user applies through the IM API with its saved imToken, and the admin accepts,
        // so the user is a member before the screen opens.
        im(new JSONObject().put("id", me).put("imToken", pref("imtoken")), "applyJoinGroup", "&groupId=" + id);
        im(admin, "acceptApply", "&groupId=" + id + "&member=" + me);
        CyhDetailsActivity d = open(CyhDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), CyhDetailsActivity.class).putExtra("infoid", id));
        // Members see the announcement, so its visibility doubles as the sign that the details
        // have loaded.
        waitFor(() -> d.findViewById(R.id.ll_gonggao).getVisibility() == View.VISIBLE);
        assertEquals("公告", text(d, R.id.tv_gonggao));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_introduce2).getVisibility());
        // The manager entry shown to the creator stays hidden for a plain member.
        assertEquals(View.GONE, d.findViewById(R.id.rl_guanli).getVisibility());
        // The count covers the admin plus this member.
        assertEquals("共2人", text(d, R.id.tv_count));

        click(d, R.id.rl_cyh_members);
        CyhCyActivity members = follow(d, CyhCyActivity.class);
        ListView lv = members.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 2);
        loadMoreFails(lv);
        // Row 0 is the admin, whose introduction starts with 会长.
        assertTrue(text(lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_introduce)).startsWith("会长"));
        tapRow(lv, 0);
        // Tapping a member opens a chat, with that member's id as the identify extra.
        assertEquals(admin.getString("id"), started(members, ChatActivity.class).getStringExtra("identify"));

        click(d, R.id.iv_more);
        tapInDialog("退出该群");
        waitForToast("退出车友会成功！");
        // After quitting, the server reports this user's status as REJECT.
        assertEquals("REJECT", detail(id).getJSONObject("carClub").getString("status"));
        click(d, R.id.iv_more);
        tapInDialog("退出该群");
        // A second quit is refused, and the toast carries the server's code 10013 and its message.
        waitForToast("10013退出车友会失败-not a member");
    }

    @Test
    public void myClubsPageOnAfterAFailedLoadMore() throws Exception {
        newUser();
        // Eleven clubs owned by this user, one more than a page of 10, so a second page exists.
        for (int i = 1; i <= 11; i++) call("POST", "carclub/createCarClub", new JSONObject().put("name", "我的会" + i).put("city", "北京市").toString(), pref("token"));
        ListView my = open(MyCarClubActivity.class).findViewById(R.id.listView);
        failOnce(my);
        footer(my).performClick();
        waitFor(() -> rows(my) == 11);
        ContactsActivity contacts = open(ContactsActivity.class);
        ((ViewPager) contacts.findViewById(R.id.contacts_pager)).setCurrentItem(2);
        // The pager's third item was selected above, so groupsFragment's list has started loading.
        ListView groups = contacts.groupsFragment.getView().findViewById(R.id.listView);
        failOnce(groups);
        footer(groups).performClick();
        waitFor(() -> rows(groups) == 11);
        // With rows loaded, the empty label stays hidden.
        assertEquals(View.GONE, contacts.groupsFragment.getView().findViewById(R.id.tv_empty).getVisibility());
    }

    /** In EditCyhActivity opened from the manager's row: types the value and confirms. */
    private static EditCyhActivity edit(CyhManagerActivity m, int row, String value) {
        click(m, row);
        // Clicking the row must start EditCyhActivity, and the editor is opened from that same
        // intent so it gets the row's extras.
        Intent req = started(m, EditCyhActivity.class);
        EditCyhActivity e = open(EditCyhActivity.class, req);
        type(e, R.id.editContent, value);
        click(e, R.id.btn_confirm);
        // The editor's result is handed back to the manager only when it closes after confirming.
        // A refused value leaves it open and the manager unchanged.
        if (e.isFinishing()) result(m, req, e);
        return e;
    }

    @Test
    public void adminEditsTheClubThenDissolvesIt() throws Exception {
        newUser();
        String name = "管理测试会" + System.nanoTime();
        // Created directly through the API with no weChat picture, so the QR row has nothing to
        // show below.
        String id = new JSONObject(call("POST", "carclub/createCarClub", "{\"name\":\"" + name + "\",\"city\":\"北京市\",\"carModel\":\"A4L\",\"content\":\"旧简介\"}", pref("token"))).getString("id");
        CyhDetailsActivity d = clubFromTab(name);
        waitFor(() -> d.findViewById(R.id.rl_guanli).getVisibility() == View.VISIBLE);
        click(d, R.id.rl_wx);
        assertEquals("暂无微信二维码", ShadowToast.getTextOfLatestToast());
        click(d, R.id.rl_guanli);
        CyhManagerActivity m = follow(d, CyhManagerActivity.class);
        assertEquals("旧简介", text(m, R.id.tv_introduce));

        // 12345 is not a valid phone number, so the editor stays open and the manager's phone
        // field stays empty.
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
        tapInDialog("从图库选择");
        galleryPick(m);
        requestsFail(true);
        // The picker's dialog is kept so the wait below can tell a later dialog apart from it.
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(m, R.id.btn_finish);
        // The first finish runs while requests fail. The wait ends once a different dialog has
        // appeared and been dismissed, which leaves the manager open for a retry.
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet && !ShadowDialog.getLatestDialog().isShowing());
        requestsFail(false);
        click(m, R.id.iv_wxqun);
        tapInDialog("从图库选择");
        // copyName gives the name of the cached copy, which the uploaded file keeps.
        String picked = copyName(galleryPick(m));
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
        // The stored QR picture must be a server file URL ending in the uploaded copy's name.
        assertTrue(qr, qr.startsWith(BASE + "files/") && qr.endsWith("/" + picked));

        click(after, R.id.iv_more);
        tapInDialog("解散群");
        waitForToast("解散群组成功！");
        // Once the club is dissolved, the detail call answers with statuses_code 10010 instead of
        // a club.
        assertEquals(10010, detail(id).getInt("statuses_code"));
        CyhDetailsActivity gone = open(CyhDetailsActivity.class, d.getIntent());
        waitForToast("状态类型出现错误！");
        // Reopening the dissolved club toasts a status error, and the menu must still take a click
        // afterwards.
        click(gone, R.id.iv_more);
    }

    @Test
    public void createClubFromTheTabRefusesEachMissingFieldThenMakesTheCreatorAdmin() throws Exception {
        newUser();
        // The fix sits at the same coordinates the nearby query uses at the end, so the new club
        // should come first there.
        deviceAt(22.54, 114.06);
        MainActivity main = open(MainActivity.class);
        tab(main, R.id.tv_tab_car, 1).findViewById(R.id.iv_create_cyh).performClick();
        CreateCheyouHui c = follow(main, CreateCheyouHui.class);
        // The nanoTime remainder keeps the name unique while keeping it short.
        String name = "深圳A6L会" + System.nanoTime() % 100000;
        // Each publish attempt with a field missing toasts that field, checked in this order:
        // location, brand, name, introduction, phone, then logo.
        click(c, R.id.btn_fb);
        assertEquals("请选择所在地！", ShadowToast.getTextOfLatestToast());
        click(c, R.id.tv_location);
        pickCity("广东省", "深圳市");
        click(c, R.id.btn_fb);
        assertEquals("请选择品牌！", ShadowToast.getTextOfLatestToast());
        click(c, R.id.tv_pinpai);
        pickCar(c, 0, 2); // 奥迪 → 一汽-大众奥迪 / A6L
        assertEquals("A6L", text(c, R.id.tv_pinpai));
        click(c, R.id.btn_fb);
        assertEquals("车友会名称不能为空！", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_cyh_name, name);
        click(c, R.id.btn_fb);
        assertEquals("车友会简介不能为空！", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_cyh_introduce, "深圳A6L车主");
        // 2345 is too short to be a phone number.
        type(c, R.id.et_phone_num, "2345");
        click(c, R.id.btn_fb);
        assertEquals("手机号码不合法！", ShadowToast.getTextOfLatestToast());
        type(c, R.id.et_phone_num, "13612345678");
        click(c, R.id.btn_fb);
        waitForToast("车友会logo不能为空");

        click(c, R.id.iv_cyh_logo);
        tapInDialog("从图库选择");
        galleryPick(c);
        click(c, R.id.iv_wxqun);
        tapInDialog("从图库选择");
        // The QR picture's cached copy is found by its bytes and then replaced by a directory of
        // the same name.
        File gone = new File(Constants.BASE_CACHE + "/upload", copyName(galleryPick(c)));
        assertTrue(gone.delete() && gone.mkdir()); // no file to send: its upload fails
        click(c, R.id.btn_fb);
        waitForToast("上传失败图片");
        click(c, R.id.iv_wxqun);
        tapInDialog("从图库选择");
        String wx = copyName(galleryPick(c));
        requestsFail("result.ashx"); // a refused upload sign says so
        // Old toasts are cleared so waitForToast sees this failure, not the earlier one with the
        // same text.
        ShadowToast.reset();
        click(c, R.id.btn_fb);
        waitForToast("上传失败图片");
        requestsFail(false);
        // With requests restored, the same two picks publish.
        click(c, R.id.btn_fb);
        waitForToast("创建车友会成功!");
        assertTrue(c.isFinishing());

        // The club is looked up by city and its unique name, so exactly one must match.
        JSONArray found = new JSONObject(call("POST", "carclub/conditionsQuery", new JSONObject().put("city", "深圳市").put("key", name).toString(), "")).getJSONArray("groupList");
        assertEquals(1, found.length());
        JSONObject club = detail(found.getJSONObject(0).getString("id")).getJSONObject("carClub");
        assertEquals("ADMIN", club.getString("status"));
        // The province comes from the city picker, not from a typed field.
        assertEquals("广东省", club.getString("province"));
        assertEquals("A6L", club.getString("carModel"));
        assertEquals("一汽-大众奥迪", club.getString("carBrand"));
        assertEquals("13612345678", club.getString("phone"));
        assertTrue(club.getString("picture").startsWith(BASE + "files/"));
        assertTrue(club.getString("weChat").startsWith(BASE + "files/") && club.getString("weChat").endsWith("/" + wx));
        // Logo and QR are uploaded separately, so their URLs must differ.
        assertNotEquals(club.getString("picture"), club.getString("weChat"));
        // A nearby query (type=2) at the device's coordinates must list the new club first.
        JSONArray near = new JSONObject(call("GET", "user/findNear?page=0&type=2&latitude=22.54&longitude=114.06", null, "")).getJSONArray("groupList");
        assertEquals(club.getString("id"), near.getJSONObject(0).getString("id"));
    }
}
