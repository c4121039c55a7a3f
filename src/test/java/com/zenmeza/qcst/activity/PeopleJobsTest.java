/*
 * Drives the people screens. These are another user's profile opened from the feed, chat between
 * two accounts, the mine tab and the screens it opens, editing the profile, the follow and fan
 * lists, the contacts pager, finding friends by conditions, and the recommended talents list.
 * Server state is set up or checked straight through call, and accounts are switched with newUser,
 * register and loginAs, so one test can look at both ends of a follow or a chat. The list helpers
 * read through the adapter that a ListView wraps around headers and footers, so their counts and
 * ids cover data rows only.
 */
package com.zenmeza.qcst.activity;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.RadioButton;

import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.GsonUtil;
import com.zenmeza.qcst.Utils.TimeUtil;
import com.zenmeza.qcst.bean.CheyouBean;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.bean.UserBean;
import com.zenmeza.qcst.wheel.widget.WheelView;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers take a root view rather than an activity, so they work for fragments and whole
 * screens alike.
 */
public class PeopleJobsTest extends AppTestBase {
    private static void idle() {
        // Runs what is queued on the main looper, so a pager's page change reaches the tab radio
        // buttons before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListAdapter items(View root) {
        ListAdapter a = ((ListView) root.findViewById(R.id.listView)).getAdapter();
        // A ListView with header or footer views hands out a HeaderViewListAdapter; unwrapping it
        // keeps the footer out of counts and item positions.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static int count(View root) {
        // A list without an adapter yet counts as 0 instead of throwing.
        return items(root) == null ? 0 : items(root).getCount();
    }

    private static String ids(View root) {
        StringBuilder b = new StringBuilder();
        // Each user's id is followed by a comma, so one user with id 1 gives "1," and an empty
        // list gives "".
        for (int i = 0; i < count(root); i++) b.append(((CheyouBean.User) items(root).getItem(i)).getId()).append(',');
        return b.toString();
    }

    private static View root(Activity a) {
        // The decor view covers the whole window, so lookups find views anywhere on the screen.
        return a.getWindow().getDecorView();
    }

    private static PopupWindow popup() {
        // This is the latest PopupWindow the application shadow has recorded, such as the age
        // wheels.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static Fragment mineTab(MainActivity main) {
        click(main, R.id.tv_tab_mine);
        // The mine tab's fragment is tagged tab3.
        return main.getSupportFragmentManager().findFragmentByTag("tab3");
    }

    @Test
    public void profileFromTheFeedFollowsReportsAndOpensChat() throws Exception {
        String me = newUser();
        MainActivity main = open(MainActivity.class);
        GridView grid = main.findViewById(R.id.grid_userlist);
        waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0);
        int pos = 0;
        while (!"1".equals(((SquareBean.User) grid.getAdapter().getItem(pos)).getId())) pos++;
        grid.performItemClick(null, pos, 0);
        UserInfoActivity info = follow(main, UserInfoActivity.class);
        // Both the name and the post list load after the screen opens, so the test waits for both.
        waitFor(() -> "老张".equals(text(info, R.id.tv_name)) && items(root(info)) != null);

        // The expected values come from the server's record for user 1: the age from birthday
        // through TimeUtil.timestamp2Age, and the post and fan counts as the server gives them.
        JSONObject u = new JSONObject(call("GET", "user/getUser?attionId=1", null, pref("token"))).getJSONObject("user");
        assertEquals("男·" + TimeUtil.timestamp2Age(u.getLong("birthday")) + "岁·北京市", text(info, R.id.tv_info));
        assertEquals("A4L", text(info, R.id.tv_car_type));
        assertEquals("周末跑山，欢迎同行", text(info, R.id.tv_introduce));
        assertEquals(u.getString("countPost"), text(info, R.id.tv_fb));
        assertEquals(u.getString("countFans"), text(info, R.id.tv_fs));
        // Every post is listed, so the list length equals the post count.
        assertEquals(Integer.parseInt(u.getString("countPost")), count(root(info)));

        ImageView gz = info.findViewById(R.id.iv_gz);
        gz.performClick();
        waitForToast("关注成功！");
        // The follow icon swaps drawable resources, checked through the drawable's resource id,
        // and the server's follow list changes with it.
        assertEquals(R.drawable.ygz_mine_icon, shadowOf(gz.getDrawable()).getCreatedFromResId());
        assertTrue(call("GET", "attention/findFansOrAttention?type=ATTENTION", null, pref("token")).contains("老张"));
        gz.performClick();
        waitForToast("取消关注成功！");
        assertEquals(R.drawable.wgz_mine_icon, shadowOf(gz.getDrawable()).getCreatedFromResId());
        assertTrue(call("GET", "attention/findFansOrAttention?type=ATTENTION", null, pref("token")).contains("\"userList\":[]"));

        info.findViewById(R.id.iv_more).performClick();
        tapInDialog("举报");
        // The report is checked in the qcst.log system property, which must name the reporting
        // user.
        waitFor(() -> System.getProperties().get("qcst.log").toString().contains("Report by " + me + " on 2/1: 现在没传理由"));

        info.findViewById(R.id.iv_chat).performClick();
        // The chat tap starts ChatActivity with user 1's id and nickname as extras.
        Intent chat = next(info);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("identify"));
        assertEquals("老张", chat.getStringExtra("nickname"));

        // "M" reads as 女; following oneself is refused
        UserInfoActivity she = open(UserInfoActivity.class, new Intent().putExtra("userid", "2"));
        waitFor(() -> "小美".equals(text(she, R.id.tv_name)));
        assertTrue(text(she, R.id.tv_info).startsWith("女·"));
        UserInfoActivity self = open(UserInfoActivity.class, new Intent().putExtra("userid", me));
        // The user's own profile name starts with the default 车友 prefix.
        waitFor(() -> text(self, R.id.tv_name).startsWith("车友"));
        self.findViewById(R.id.iv_gz).performClick();
        waitForToast("关注失败！");
    }

    @Test
    public void chatFromTheFollowsListReachesTheOtherAccount() throws Exception {
        String me = newUser();
        // Following user 1 through the server gives the follows list its single row.
        call("GET", "attention/attenUser?attentionId=1&type=ATTENTION", null, pref("token"));
        CheyouListActivity follows = open(CheyouListActivity.class, new Intent().putExtra("type", "3"));
        waitFor(() -> count(root(follows)) == 1);
        ((ListView) follows.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ChatActivity chat = follow(follows, ChatActivity.class);
        assertEquals("老张", text(chat, R.id.tv_title));
        ListView lv = chat.findViewById(R.id.lv_chat);

        // An empty message is refused.
        click(chat, R.id.btn_send);
        waitForToast("消息不能为空");
        ((EditText) chat.findViewById(R.id.et_msg)).setText("周六一起跑山？");
        click(chat, R.id.btn_send);
        waitFor(() -> lv.getCount() == 1);
        // The sent message is the only row and is marked as sent by this side.
        assertTrue(((TIMMessage) lv.getAdapter().getItem(0)).isSelf());

        // After switching to the account at the other end, a C2C chat with me shows the same text
        // as received, not sent.
        loginAs("13800000001", "123456");
        Intent back = new Intent().putExtra("identify", me).putExtra("type", com.tencent.imsdk.TIMConversationType.C2C);
        ChatActivity his = open(ChatActivity.class, back);
        ListView hl = his.findViewById(R.id.lv_chat);
        waitFor(() -> hl.getCount() == 1);
        TIMMessage m = (TIMMessage) hl.getAdapter().getItem(0);
        assertEquals("周六一起跑山？", m.getText());
        assertTrue(!m.isSelf());
    }

    @Test
    public void myTabShowsTheProfileAndOpensItsScreens() throws Exception {
        String phone = register("123456");
        loginAs(phone, "123456");
        call("POST", "post/releasedYnamic", "{\"content\":\"我的第一条\",\"type\":\"1\"}", pref("token"));
        MainActivity main = open(MainActivity.class);
        View tab = mineTab(main).getView();
        // A new account is named 车友 plus phone.substring(7), which for an eleven-digit number is
        // its last four digits.
        waitFor(() -> text(tab, R.id.tv_name).equals("车友" + phone.substring(7)));
        assertEquals("1", text(tab, R.id.tv_fb));
        assertEquals("0", text(tab, R.id.tv_gz));

        // The entries and the screens they must start pair up by index, and each started call
        // takes an intent before the next tap.
        int[] ids = {R.id.rl_my_cyh, R.id.rl_game, R.id.iv_pic, R.id.ll_fb};
        Class<?>[] to = {MyCarClubActivity.class, WebViewDetailsActivity.class, ImageShowActivity.class, PostListActivity.class};
        Intent[] got = new Intent[ids.length];
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            got[i] = started(main, to[i]);
        }
        // The game entry opens a web screen titled 游戏 whose url contains game.
        assertEquals("游戏", got[1].getStringExtra("title"));
        assertTrue(got[1].getStringExtra("url").contains("game"));
        // The avatar view passes one image to the viewer.
        assertEquals(1, got[2].getStringArrayListExtra("infos").size());
        // The posts list opens with the intent the tab sent, so it lists this user's single post.
        PostListActivity posts = open(PostListActivity.class, got[3]);
        waitFor(() -> count(root(posts)) == 1);
        assertEquals("我的第一条", ((SquareBean.Post) items(root(posts)).getItem(0)).getContent());

        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup(); // a closed home screen hears no more events
        // Read right after setup, the latest dialog is the new home screen's feed loading dialog.
        Dialog feedLoading = ShadowDialog.getLatestDialog();
        Fragment mine = mineTab(closed.get());
        waitFor(() -> !feedLoading.isShowing() && text(mine.getView(), R.id.tv_name).equals("车友" + phone.substring(7))); // what it asked is answered before it closes
        closed.destroy();
        // After destroy, the mine fragment is no longer registered with EventBus, so later events
        // cannot reach it.
        assertFalse(EventBus.getDefault().isRegistered(mine));
    }

    private static void edit(Activity a, int row, String value) {
        // The row starts EditActivity, which is opened from that very intent; after confirming,
        // result gets the caller, the request and the edit screen so the value can come back to
        // the caller.
        click(a, row);
        Intent request = started(a, EditActivity.class);
        EditActivity e = open(EditActivity.class, request);
        type(e, R.id.editContent, value);
        click(e, R.id.btn_confirm);
        result(a, request, e);
    }

    @Test
    public void editProfileSavesEveryFieldAndTheTabReloads() throws Exception {
        String me = newUser();
        MainActivity main = open(MainActivity.class);
        View tab = mineTab(main).getView();
        waitFor(() -> text(tab, R.id.tv_name).startsWith("车友"));
        tab.findViewById(R.id.tv_edit_info).performClick();
        EditInfoActivity ed = follow(main, EditInfoActivity.class);

        click(ed, R.id.rl_modify_icon);
        tapInDialog("从图库选择");
        galleryPick(ed);
        click(ed, R.id.rl_sex);
        // Item 0 of the sex dialog shows as 男 on the tab, and the server's gender for it is F, as
        // checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(ed, R.id.rl_age);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 4 is May; the tab then shows the current year
        // minus the picked year as the age.
        dp.updateDate(1990, 4, 1);
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        edit(ed, R.id.rl_nickname, "跑山王");
        edit(ed, R.id.rl_introduce, "只开手动挡");
        click(ed, R.id.rl_addr);
        pickCity("上海市", "上海市");
        click(ed, R.id.rl_car_type);
        // pickCar(ed, 1, 1) picks the model shown as 3系 and stored as modelId 201.
        pickCar(ed, 1, 1);
        requestsFail("result.ashx"); // a refused upload sign says so, and nothing is saved
        click(ed, R.id.btn_confirm);
        waitForToast("上传失败图片");
        // The refused upload keeps the screen open, and once requests are allowed again the same
        // confirm saves every field.
        assertFalse(ed.isFinishing());
        requestsFail(false);
        click(ed, R.id.btn_confirm);
        waitForToast("编辑资料成功!");
        assertTrue(ed.isFinishing());

        // The mine tab reloads after the edit screen closes, so the wait covers that refresh.
        waitFor(() -> "跑山王".equals(text(tab, R.id.tv_name)));
        assertEquals("男·" + (Calendar.getInstance().get(Calendar.YEAR) - 1990) + "岁·上海市", text(tab, R.id.tv_info));
        assertEquals("3系", text(tab, R.id.tv_car_type));
        assertEquals("只开手动挡", text(tab, R.id.tv_introduce));
        JSONObject u = new JSONObject(call("GET", "user/getUser?attionId=" + me, null, "")).getJSONObject("user");
        assertEquals("F", u.getString("gender"));
        assertEquals("201", u.getString("modelId"));
        // The uploaded avatar is served from BASE under files/ as a jpg.
        assertTrue(u.getString("avatarFile").startsWith(BASE + "files/") && u.getString("avatarFile").endsWith(".jpg"));
    }

    @Test
    public void cameraAvatarWaitsForThePermission() throws Exception {
        mediaProvider();
        String me = newUser();
        // The edit screen gets the current user, read from the server, as its obj extra.
        UserBean.User user = GsonUtil.GsonToBean(call("GET", "user/getUser", null, pref("token")), UserBean.class).getUser();
        EditInfoActivity ed = open(EditInfoActivity.class, new Intent().putExtra("obj", user));
        click(ed, R.id.rl_modify_icon);
        tapInDialog("拍照选择");
        ShadowActivity.PermissionsRequest asked = shadowOf(ed).getLastRequestedPermission();
        // The camera choice first asks for permission with request code 222.
        assertEquals(222, asked.requestCode);
        next(ed); // the system's permission screen
        ed.onRequestPermissionsResult(222, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitForToast("很遗憾你把相机权限禁用了。请务必开启相机权限享受我们提供的服务吧。");
        // A denial shows the toast and starts nothing, which the earlier next call makes
        // checkable.
        assertNull(next(ed));

        // The grant is recorded on the application before the result is delivered, so the two
        // agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ed.onRequestPermissionsResult(222, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // shoot returns the picture file, whose name ends the saved avatar URL.
        File shot = shoot(ed);
        click(ed, R.id.btn_confirm);
        waitForToast("编辑资料成功!");
        JSONObject u = new JSONObject(call("GET", "user/getUser?attionId=" + me, null, "")).getJSONObject("user");
        assertTrue(u.getString("avatarFile").endsWith(shot.getName()));
    }

    @Test
    public void followsAndFansListsRefreshTheMyTabOnBack() throws Exception {
        String fan = register("123456");
        // The fan account's token lets it act on the server while the test stays logged in as the
        // new user.
        String fanToken = login(fan, "123456").getString("accessAuthToken");
        String me = newUser();
        MainActivity main = open(MainActivity.class);
        View tab = mineTab(main).getView();
        waitFor(() -> text(tab, R.id.tv_name).startsWith("车友"));
        tab.findViewById(R.id.ll_follow).performClick();
        CheyouListActivity follows = follow(main, CheyouListActivity.class);
        assertEquals("关注", text(follows, R.id.tv_title));
        // A new user follows no one, so the list shows its empty view.
        waitFor(() -> follows.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

        // Both follows happen on the server while the list is open, and only going back refreshes
        // the tab to one follow and one fan.
        call("GET", "attention/attenUser?attentionId=1&type=ATTENTION", null, pref("token"));
        call("GET", "attention/attenUser?attentionId=" + me + "&type=ATTENTION", null, fanToken);
        click(follows, R.id.iv_back);
        waitFor(() -> "1".equals(text(tab, R.id.tv_gz)) && "1".equals(text(tab, R.id.tv_fs)));

        tab.findViewById(R.id.ll_fans).performClick();
        CheyouListActivity fans = follow(main, CheyouListActivity.class);
        assertEquals("粉丝", text(fans, R.id.tv_title));
        waitFor(() -> count(root(fans)) == 1);
        // The fans list holds only the fan account's id.
        assertEquals(login(fan, "123456").getString("id") + ",", ids(root(fans)));
        call("GET", "attention/attenUser?attentionId=" + me + "&type=CANCEL", null, fanToken);
        // The fan unfollows before the system back, and the tab falls to 0 fans.
        fans.onBackPressed();
        waitFor(() -> "0".equals(text(tab, R.id.tv_fs)));
    }

    @Test
    public void contactsTabsFollowThePager() throws Exception {
        String fan = register("123456");
        String fanId = login(fan, "123456").getString("id");
        String me = newUser();
        call("GET", "attention/attenUser?attentionId=1&type=ATTENTION", null, pref("token"));
        call("GET", "attention/attenUser?attentionId=" + me + "&type=ATTENTION", null, login(fan, "123456").getString("accessAuthToken"));
        ContactsActivity c = open(ContactsActivity.class);
        ViewPager pager = c.findViewById(R.id.contacts_pager);
        // The follow fragment's list holds only user 1.
        waitFor(() -> "1,".equals(ids(c.followFragment.getView())));
        loadMoreFails(c.followFragment.getView().findViewById(R.id.listView));

        click(c, R.id.contacts_fans_tab);
        // Tapping the fans radio turns the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> (fanId + ",").equals(ids(c.fansFragment.getView())));

        // Turning the pager in code must check the matching radio button and uncheck the others.
        pager.setCurrentItem(2);
        idle();
        assertTrue(((RadioButton) c.findViewById(R.id.rb_group_tab)).isChecked());
        assertFalse(((RadioButton) c.findViewById(R.id.contacts_fans_tab)).isChecked());
        // The new user has no groups, so the groups page shows its empty view.
        waitFor(() -> c.groupsFragment.getView() != null && c.groupsFragment.getView().findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        pager.setCurrentItem(0);
        idle();
        assertTrue(((RadioButton) c.findViewById(R.id.contacts_follows_tab)).isChecked());
    }

    @Test
    public void findFriendsByConditionsListsThoseWhoMatch() throws Exception {
        newUser();
        FindFriendCondition f = open(FindFriendCondition.class);
        click(f, R.id.rl_sex);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("男", text(f, R.id.tv_sex));

        click(f, R.id.rl_age);
        View pop = popup().getContentView();
        WheelView min = pop.findViewById(R.id.wl_year), max = pop.findViewById(R.id.wl_month);
        // Wheel item i stands for age i + 1, so 39 and 19 give 40 and 20; a minimum above the
        // maximum is refused and leaves the popup open.
        min.setCurrentItem(39);
        max.setCurrentItem(19);
        pop.findViewById(R.id.tv_finish).performClick();
        waitForToast("年龄段必须从小到大哦");
        assertTrue(popup().isShowing());
        // 17 and 59 give 18 to 60, which is accepted, and the popup closes.
        min.setCurrentItem(17);
        max.setCurrentItem(59);
        pop.findViewById(R.id.tv_finish).performClick();
        assertEquals("18-60岁", text(f, R.id.tv_age));
        assertFalse(popup().isShowing());

        click(f, R.id.rl_city);
        pickCity("北京市", "北京市");
        assertEquals("北京市", text(f, R.id.tv_city));
        click(f, R.id.rl_car_type);
        pickCar(f, 0, 1);
        assertEquals("A4L", text(f, R.id.tv_car_type));
        click(f, R.id.btn_find);
        CheyouListActivity men = follow(f, CheyouListActivity.class);
        waitFor(() -> count(root(men)) > 0);
        // Only user 1 meets all four conditions.
        assertEquals("1,", ids(root(men)));
        loadMoreFails(men.findViewById(R.id.listView));
    }

    @Test
    public void talentsFromTheClubTabPageAndOpenAProfile() throws Exception {
        // Eight extra accounts give the talents list more than one page.
        for (int i = 0; i < 8; i++) register("123456");
        newUser();
        // The page sizes come straight from the server, so the list counts can be checked against
        // them.
        int page0 = new JSONObject(call("GET", "user/RecommendTalent?page=0", null, pref("token"))).getJSONArray("userList").length();
        int page1 = new JSONObject(call("GET", "user/RecommendTalent?page=1", null, pref("token"))).getJSONArray("userList").length();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_tab_car);
        View car = main.getSupportFragmentManager().findFragmentByTag("tab1").getView();
        waitFor(() -> car.findViewById(R.id.tv_cydr_more) != null);
        car.findViewById(R.id.tv_cydr_more).performClick();
        CheyouDrActivity dr = follow(main, CheyouDrActivity.class);
        waitFor(() -> count(root(dr)) == page0);
        loadMoreFails(dr.findViewById(R.id.listView)); // a failed load keeps its page
        // After the failed load, onLoadMore brings the second page, and the list then holds both
        // pages.
        dr.onLoadMore();
        waitFor(() -> count(root(dr)) == page0 + page1);

        ((ListView) dr.findViewById(R.id.listView)).performItemClick(null, page0, 0);
        Intent profile = started(dr, UserInfoActivity.class);
        assertEquals(((CheyouBean.User) items(root(dr)).getItem(page0)).getId(), profile.getStringExtra("userid"));

        ListView lv = dr.findViewById(R.id.listView); // paged to its end: the load that adds no one ends the list
        // The last adapter view is the load-more footer.
        TextView more = (TextView) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        // n starts at -1 so the loop runs at least once; it stops after a tap that leaves the
        // count unchanged, so counts of 10, 12 and 12 end it on the third tap.
        for (int n = -1; n != count(root(dr)); ) {
            n = count(root(dr));
            more.performClick();
            // Each tap is awaited until the footer no longer reads 加载中...
            waitFor(() -> !"加载中...".equals(text(more)));
        }
        // Once a load adds no one, the footer reads 没有更多了.
        assertEquals("没有更多了", text(more));
    }
}
