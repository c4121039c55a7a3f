/*
 * Drives the event screens reached from the home screen's club tab. These are the three-page event
 * list (official, user-made and joined), a club's own event list, the create form, and the details
 * screen with registering and commenting. Events are also created straight through call, so the
 * lists have known contents, and topics are made unique with System.nanoTime to keep tests apart.
 * The helpers wait until a list has rows before reading it, and they find events by topic while
 * skipping rows that hold no event.
 */
package com.zenmeza.qcst.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.bean.HuoDongBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event jobs: the event lists, a club's events, creating an event, an event's page, registering and commenting. */
public class EventJobsTest extends AppTestBase {

    /** Home → 车友会 tab → 活动. */
    private static HuoDongActivity eventsFromHome() {
        // The club tab's 活动 entry appears only once the tab's content is in place, so the click
        // waits for the view to exist.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.tv_tab_car);
        waitFor(() -> main.findViewById(R.id.tv_hd) != null);
        click(main, R.id.tv_hd);
        return follow(main, HuoDongActivity.class);
    }

    /** The page's list once loaded. */
    private static ListView page(HuoDongActivity hd, int index) {
        // Fragment order follows the pager: 0 is official events, 1 user-made and 2 those the user
        // joined, as the tab clicks in the tests confirm. loaded never finishes on an empty list,
        // so an expected-empty page has to be read another way.
        return loaded(hd.getSupportFragmentManager().getFragments().get(index).getView().findViewById(R.id.listView));
    }

    private static ListView loaded(ListView lv) {
        waitFor(() -> rows(lv) > 0);
        return lv;
    }

    /** The topics that the club's events screen lists once loaded. */
    private static List<String> events(HdActivity hd) {
        return topics(loaded(hd.findViewById(R.id.listView)));
    }

    private static List<String> topics(ListView lv) {
        List<String> l = new ArrayList<>();
        // Only HuoDong items count, so the load-more footer or any other row without an event is
        // left out of the topics.
        for (int i = 0; i < lv.getCount(); i++)
            if (lv.getItemAtPosition(i) instanceof HuoDongBean.HuoDong) l.add(((HuoDongBean.HuoDong) lv.getItemAtPosition(i)).getTopic());
        return l;
    }

    private static int position(ListView lv, String topic) {
        int p = topics(lv).indexOf(topic);
        // The failure message lists what was found, so a missing topic shows the whole list.
        assertTrue(topic + " not in " + topics(lv), p >= 0);
        return p;
    }

    /** Taps the event in the list; returns the details screen it opens. */
    private static HdDetailsActivity tap(Activity from, ListView lv, String topic) {
        int p = position(lv, topic);
        // The position doubles as the id, and no row view is passed.
        lv.performItemClick(null, p, p);
        HdDetailsActivity d = follow(from, HdDetailsActivity.class);
        // The details screen gets the event's title as an extra, which must match the tapped
        // topic.
        assertEquals(topic, d.getIntent().getStringExtra("title"));
        return d;
    }

    private static String day(int days) {
        // Multiplying by a long keeps days × 86,400,000 ms from overflowing an int; day(9) is the
        // local date nine days from now, in yyyy-MM-dd form.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    private static String created(String topic, String group, String adUrl, String token) throws Exception {
        // The begin time nine days ahead and the registration deadline five days ahead are sent as
        // millisecond strings; an empty groupId puts the event among the user-made ones, as the
        // tests rely on.
        String r = call("POST", "companyActivity/create", "{\"topic\":\"" + topic + "\",\"destDesc\":\"d\",\"groupId\":\"" + group
                + "\",\"adUrl\":\"" + adUrl + "\",\"beginTime\":\"" + (System.currentTimeMillis() + 86_400_000L * 9)
                + "\",\"regDeadline\":\"" + (System.currentTimeMillis() + 86_400_000L * 5) + "\"}", token);
        // 10001 is the status every successful create in these tests expects.
        return new JSONObject(r).getString("statuses_code");
    }

    @Test
    public void eventListsFromHomeFollowTheirTabsPageAndOpen() throws Exception {
        newUser();
        // Eleven is one more than the first page shows, so the last of them needs a second page.
        for (int i = 0; i < 11; i++) assertEquals("10001", created("页" + i, "", "", pref("token")));
        newUser();
        HuoDongActivity hd = eventsFromHome();
        ViewPager pager = hd.findViewById(R.id.viewpager);
        TextView official = hd.findViewById(R.id.tv_guanfang), mine = hd.findViewById(R.id.tv_zijian), joined = hd.findViewById(R.id.tv_canyu);

        List<String> company = topics(page(hd, 0));
        assertTrue(company.contains("官方春季自驾游") && company.contains("新车品鉴会"));
        assertFalse(company.contains("周末跑山"));

        click(hd, R.id.tv_zijian);
        assertEquals(1, pager.getCurrentItem());
        // The chosen tab's text takes text_black_light, and the other tabs turn gray, 0xff808080.
        assertEquals(hd.getResources().getColor(R.color.text_black_light), mine.getCurrentTextColor());
        assertEquals(0xff808080, official.getCurrentTextColor());
        ListView user = page(hd, 1);
        // Ten of the eleven fit on the first page.
        assertEquals(10, topics(user).stream().filter(t -> t.startsWith("页")).count());
        assertFalse(topics(user).contains("官方春季自驾游"));
        // load more: a failed one stops loading and keeps its page; the footer then brings the next page, the older events
        loadMoreFails(user);
        // The last adapter position is the load-more footer, and tapping its view brings the
        // second page.
        user.getAdapter().getView(user.getAdapter().getCount() - 1, null, user).performClick();
        waitFor(() -> topics(user).size() > 10);
        assertEquals(11, topics(user).stream().filter(t -> t.startsWith("页")).count());
        // A set of the same topics keeps the same size only if no event was listed twice across
        // the pages.
        assertEquals(topics(user).size(), new HashSet<>(topics(user)).size());

        click(hd, R.id.tv_canyu);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(hd.getResources().getColor(R.color.text_black_light), joined.getCurrentTextColor());
        // The joined page is expected to be empty, so page() would wait forever; the test waits
        // for an adapter instead.
        ListView part = hd.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.listView);
        waitFor(() -> part.getAdapter() != null);
        assertEquals(List.of(), topics(part));

        // a tap on an item of a later page opens that event
        String later = topics(user).get(10);
        // Index 10 is the first event from the second page, and its details screen shows that
        // topic as its title.
        assertEquals(later, text(tap(hd, user, later), R.id.tv_title));
    }

    /** Home → 车友会 list → the club → 活动. */
    private static HdActivity clubEventsFromHome(String club) {
        CyhDetailsActivity c = clubFromTab(club);
        // The club screen fills in its name after opening, so the 活动 tap waits for it.
        waitFor(() -> club.equals(text(c, R.id.tv_name)));
        click(c, R.id.rl_huodong);
        return follow(c, HdActivity.class);
    }

    @Test
    public void clubEventsShowTheCreateIconOnlyToMembers() throws Exception {
        // Both existing accounts see the create icon for this club, but a fresh user does not.
        loginAs("13800000001", "123456");
        HdActivity hd = clubEventsFromHome("北京奥迪A4L车友会");
        // The club's list holds its own event and not the other one named here.
        assertTrue(events(hd).contains("周末跑山") && !events(hd).contains("外滩夜拍"));
        assertEquals(View.VISIBLE, hd.findViewById(R.id.iv_right).getVisibility());

        loginAs("13800000002", "123456");
        assertEquals(View.VISIBLE, clubEventsFromHome("北京奥迪A4L车友会").findViewById(R.id.iv_right).getVisibility());
        newUser();
        HdActivity stranger = clubEventsFromHome("北京奥迪A4L车友会");
        assertTrue(events(stranger).contains("周末跑山"));
        assertEquals(View.GONE, stranger.findViewById(R.id.iv_right).getVisibility());
    }

    @Test
    public void clubEventsPageOnAfterFailedLoads() throws Exception {
        newUser();
        // A club with a unique name holds twelve events: ten on the first page and two on the
        // second.
        String club = new JSONObject(call("POST", "carclub/createCarClub", "{\"name\":\"活动会" + System.nanoTime() + "\"}", pref("token"))).getString("id");
        for (int i = 0; i < 12; i++) assertEquals("10001", created("会" + i, club, "", pref("token")));
        Intent i = new Intent().putExtra("infoid", club);
        ListView lv = open(HdActivity.class, i).findViewById(R.id.listView);
        // Waiting for exactly ten rows pins the page size.
        waitFor(() -> rows(lv) == 10);
        loadMoreFails(lv); // a failed load keeps its page
        footer(lv).performClick();
        waitFor(() -> rows(lv) == 12);

        requestsFail(true); // a failed first page: the next page still lists
        ShadowToast.reset();
        HdActivity later = open(HdActivity.class, i);
        // The failed first load shows a toast; requests are then allowed again, and onLoadMore is
        // called directly.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        requestsFail(false);
        later.onLoadMore();
        // Two rows mean the load after a failed first page fetched the second page, not the first.
        waitFor(() -> rows(later.findViewById(R.id.listView)) == 2);
    }

    private static CreateHDActivity fill(Intent i, String topic, String place, String begin, String deadline) {
        // The same intent can open the form again for each attempt, and the returned screen lets
        // the caller check whether it closed.
        CreateHDActivity c = open(CreateHDActivity.class, i);
        type(c, R.id.et_topic, topic);
        type(c, R.id.et_place, place);
        type(c, R.id.et_begin_time, begin);
        type(c, R.id.et_deadline, deadline);
        click(c, R.id.btn_create);
        return c;
    }

    @Test
    public void createdEventsAppearInTheirListsAndMissingFieldsAreRefused() throws Exception {
        newUser();
        HuoDongActivity hd = eventsFromHome();
        click(hd, R.id.iv_create_hd);
        // started returns the intent the event screen started, and every fill below reuses it.
        Intent i = started(hd, CreateHDActivity.class);
        String topic = "新建" + System.nanoTime();
        CreateHDActivity c = fill(i, topic, "长城", day(9), day(5));
        waitForToast("创建活动成功");
        assertTrue(c.isFinishing());
        ListView user = page(eventsFromHome(), 1);
        // The new event heads the user-made page.
        assertEquals(topic, topics(user).get(0));
        HuoDongBean.HuoDong e = (HuoDongBean.HuoDong) user.getItemAtPosition(0);
        assertEquals("长城", e.getDestDesc());
        // The deadline typed as the date five days ahead means midnight of that day, which is
        // always more than four days from now; typed at 23:00, it is 4 days and 1 hour away.
        assertTrue(e.getRegDeadline() > System.currentTimeMillis() + 86_400_000L * 4);

        // Each row holds the topic, place, begin, deadline and expected toast; a blank place
        // counts as empty, and a date not in yyyy-MM-dd form is refused.
        String[][] missing = {{"", "长城", day(9), day(5), "活动主题不能为空"}, {"x", " ", day(9), day(5), "活动地点不能为空"},
                {"x", "长城", "", day(5), "请输入开始日期，如2024-05-01"}, {"x", "长城", day(9), "5月1日", "请输入报名截止日期，如2024-04-28"}};
        for (String[] m : missing) {
            CreateHDActivity bad = fill(i, m[0], m[1], m[2], m[3]);
            assertEquals(m[4], ShadowToast.getTextOfLatestToast());
            assertFalse(bad.isFinishing());
        }
        // Exactly one match means none of the refused "x" forms created an event.
        assertEquals(1, topics(page(eventsFromHome(), 1)).stream().filter(t -> t.equals("x") || t.equals(topic)).count());

        // for a club, from its events screen: it shows there and among the user-made events
        loginAs("13800000001", "123456");
        HdActivity club = clubEventsFromHome("北京奥迪A4L车友会");
        // iv_right is the create icon this member sees.
        click(club, R.id.iv_right);
        String clubTopic = "会内" + System.nanoTime();
        fill(started(club, CreateHDActivity.class), clubTopic, "延庆", day(9), day(5));
        waitForToast("创建活动成功");
        assertTrue(events(clubEventsFromHome("北京奥迪A4L车友会")).contains(clubTopic));
        // A club event also heads the user-made page.
        assertEquals(clubTopic, topics(page(eventsFromHome(), 1)).get(0));
    }

    @Test
    public void registerOnceAfterConfirmAndCommentOnAnEvent() throws Exception {
        newUser();
        HuoDongActivity hd = eventsFromHome();
        HdDetailsActivity d = tap(hd, page(hd, 0), "官方春季自驾游");
        // The list item is read again for its url and its participant count from before
        // registering.
        HuoDongBean.HuoDong e = (HuoDongBean.HuoDong) page(hd, 0).getItemAtPosition(position(page(hd, 0), "官方春季自驾游"));
        // Without an adUrl, the web view loads the event's activityUrl.
        assertEquals(e.getActivityUrl(), shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());

        TextView regist = d.findViewById(R.id.party_detail_regist_publish);
        assertEquals("报名", regist.getText().toString());
        // the dialog's 取消 registers nothing; 确定 registers
        regist.performClick();
        tapInDialog("取消");
        assertEquals("报名", regist.getText().toString());
        regist.performClick();
        tapInDialog("确定");
        waitForToast("报名成功!");
        assertEquals("已报名", regist.getText().toString());
        assertFalse(regist.isClickable());
        // count comes from the item loaded before registering, so it is the count before this user
        // joined.
        String count = e.getCurrentParticipantsCount();
        // from the stale list behind, 报名 again does not count twice
        ShadowToast.reset();
        // The list on the first event screen still holds the old item, so its details screen
        // offers 报名 again, and the server refuses the second try.
        tap(hd, page(hd, 0), "官方春季自驾游").findViewById(R.id.party_detail_regist_publish).performClick();
        tapInDialog("确定");
        waitForToast("活动报名失败");

        HuoDongActivity again = eventsFromHome();
        click(again, R.id.tv_canyu);
        assertEquals(List.of("官方春季自驾游"), topics(page(again, 2)));
        HuoDongBean.HuoDong joined = (HuoDongBean.HuoDong) page(again, 0).getItemAtPosition(position(page(again, 0), "官方春季自驾游"));
        // The joined page lists only this event, and the count rose by exactly one.
        assertEquals(Integer.parseInt(count) + 1, Integer.parseInt(joined.getCurrentParticipantsCount()));
        TextView reopened = tap(again, page(again, 0), "官方春季自驾游").findViewById(R.id.party_detail_regist_publish);
        assertEquals("已报名", reopened.getText().toString());
        assertFalse(reopened.isClickable());

        TextView past = tap(again, page(again, 0), "新车品鉴会").findViewById(R.id.party_detail_regist_publish);
        // An event whose deadline has passed shows 报名已截止 and takes no taps.
        assertEquals("报名已截止", past.getText().toString());
        assertFalse(past.isClickable());

        // an event with an adUrl shows that page instead
        assertEquals("10001", created("广告活动", "", BASE + "page/post/1", pref("token")));
        HuoDongActivity third = eventsFromHome();
        HdDetailsActivity ad = tap(third, page(third, 1), "广告活动");
        assertEquals(BASE + "page/post/1", shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());

        // 评论: an empty one is refused, a typed one posted to the event's page
        click(d, R.id.party_detail_comment_publish);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.edit_text);
        text.setText("  ");
        dialog.findViewById(R.id.send).performClick();
        waitForToast("评论点什么吧");
        // A comment of spaces only is refused and leaves the dialog open.
        assertTrue(dialog.isShowing());
        String comment = "一起去" + System.nanoTime();
        text.setText(comment);
        dialog.findViewById(R.id.send).performClick();
        waitForToast("评论成功!");
        assertFalse(dialog.isShowing());
        // The event's page, fetched without a token, must contain the new comment.
        String html = call("GET", "page/activity/" + e.getId(), null, "");
        assertTrue(html.contains(comment));
    }
}
