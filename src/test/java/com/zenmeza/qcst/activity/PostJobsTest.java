/*
 * Drives the square's post features end to end under Robolectric. Each test seeds data with direct
 * HTTP calls, opens the app's screens, clicks through them, and then checks both the widgets and
 * the server's own records. Small private helpers find the feed fragment, its list view and the
 * app adapter behind the list's header/footer wrapper, so every screen reads rows and items the
 * same way. Each test registers fresh users. Any test that makes requests fail calls
 * requestsFail(false) before its success path.
 */
package com.zenmeza.qcst.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qcloud.timchat.ui.ChatActivity;
import com.tencent.qcloud.timchat.ui.TCVideoRecordActivity;
import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.adapter.CommentAdapter;
import com.zenmeza.qcst.adapter.CommentDetailAdapter;
import com.zenmeza.qcst.adapter.SquareAdapter;
import com.zenmeza.qcst.adapter.UserInfoAdapter;
import com.zenmeza.qcst.Utils.ScreenSizeUtil;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.fragment.CheyouFragment;
import com.zenmeza.qcst.fragment.CheyouHuiFragment;
import com.zenmeza.qcst.fragment.PostFragment;
import com.zenmeza.qcst.fragment.TabSquareFragment;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square's post jobs, run from the home screen against the stand-in backend. */
public class PostJobsTest extends AppTestBase {
    /** The user's newest post as the server lists it. */
    private static JSONObject newest(String uid) throws Exception {
        // Reads page 0 of the user's posts and takes entry 0. An empty postList makes
        // getJSONObject(0) throw, so call this only after that user has posted.
        return new JSONObject(call("GET", "post/getSendPostForUser?page=0&otherId=" + uid, null, "")).getJSONArray("postList").getJSONObject(0);
    }

    private static String token(String phone) throws Exception {
        // Logs in with the shared test password and keeps only the access token, which the direct
        // call(...) requests take as their last argument.
        return login(phone, "123456").getString("accessAuthToken");
    }

    private static byte[] fetch(String url) throws Exception {
        // Downloads the whole body at url so uploaded files can be compared byte for byte with the
        // local originals; try-with-resources closes the stream even when reading throws.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Logs the user in and opens the home screen, its feed loaded. */
    private static MainActivity home(String phone) throws Exception {
        loginAs(phone, "123456");
        MainActivity m = open(MainActivity.class);
        // Waiting for a non-empty feed means the first page has arrived, so rows and items read
        // right after this come from the server.
        waitFor(() -> rows(list(feed(m))) > 0);
        return m;
    }

    private static TabSquareFragment feed(MainActivity m) {
        // The square feed is looked up by the tag "tab0"; the result is null if no fragment
        // carries that tag yet.
        return (TabSquareFragment) m.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    private static ListView list(Fragment f) {
        // Every list screen here uses the id listView; getView() is null until the fragment's view
        // exists, which is why the tab helper checks it.
        return f.getView().findViewById(R.id.listView);
    }

    @SuppressWarnings("unchecked")
    private static <T> T wrapped(ListView lv) {
        // The list's adapter is a HeaderViewListAdapter because the list carries header or footer
        // views; unwrapping it gives the app's adapter, whose positions leave the headers out. The
        // unchecked cast lets the caller choose the type by assignment.
        return (T) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** Writes into the latest dialog's box and sends it (the comment dialog). */
    private static void send(String s) {
        // Takes the most recent dialog Robolectric recorded, so call this right after the click
        // that opened the comment dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(s);
        // The text must be set before the click, because the send handler reads the box when it
        // runs.
        d.findViewById(R.id.send).performClick();
    }

    @Test
    public void feedPagesToItsEndReloadsAndOpensAPost() throws Exception {
        // Seeding uses its own account; the home screen below is opened as a second, fresh user.
        String t = token(register("123456"));
        int total = 0;
        // Walks pages from 0 until postList is absent or empty, so total ends as the number of
        // posts the feed can show.
        for (int p = 0; ; p++) {
            JSONArray l = new JSONObject(call("GET", "post/getIndexList?page=" + p, null, "")).optJSONArray("postList");
            if (l == null || l.length() == 0) break;
            total += l.length();
        }
        // Tops the feed up to at least 12 posts so it spans two pages of ten. For example, with 7
        // existing posts, posts 7 to 11 are added and total ends at 12; with more than 12, nothing
        // is added.
        for (; total < 12; total++) call("POST", "post/releasedYnamic", "{\"content\":\"翻页" + total + "\",\"type\":\"1\",\"pics\":[]}", t);

        MainActivity m = home(register("123456"));
        TabSquareFragment f = feed(m);
        ListView lv = list(f);
        // The first page holds ten rows.
        assertEquals(10, rows(lv));
        // Each footer click must add rows or reach the end text, so a click that does neither
        // fails the assert instead of looping forever.
        while (!"没有更多了".equals(text(footer(lv)))) {
            int before = rows(lv);
            footer(lv).performClick();
            // The row count is compared only after the footer has left its loading text.
            waitFor(() -> !"加载中...".equals(text(footer(lv))));
            assertTrue(rows(lv) > before || "没有更多了".equals(text(footer(lv))));
        }
        // After paging ends, every post counted above is on screen.
        assertEquals(total, rows(lv));

        // The list's parent is the pull-to-refresh layout, so the gesture goes to it rather than
        // to the list.
        View pull = (View) lv.getParent(); // a pull down on the feed reloads page 0
        long t0 = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // The drag runs from y=50 through moves at 80, 110, … 500 (15 moves of 30px) and ends at
        // y=500, a 450px pull.
        for (int y = 80; y <= 500; y += 30) pull.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_MOVE, 100, y, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_UP, 100, 500, 0));
        // A reload keeps only page 0, so the row count drops back to ten.
        waitFor(() -> rows(lv) == 10);

        // List position 3 is adapter item 2, because one header row sits before the data; the
        // extras below confirm that offset.
        lv.performItemClick(null, 3, 3);
        Intent d = started(m, PostDetails.class);
        assertEquals(2, d.getIntExtra("key_item_index", -1));
        assertEquals(((SquareAdapter) wrapped(lv)).getItem(2).getInfoid(), ((SquareBean.Post) d.getSerializableExtra("obj")).getInfoid());
    }

    @Test
    public void postDetailsShowPicturesLikesCommentsRepliesAndShares() throws Exception {
        JSONObject b = login(register("123456"), "123456");
        String t = b.getString("accessAuthToken");
        // The avatar path is checked later as BASE plus this path without its leading slash.
        call("POST", "user/updateUser", "{\"avatarFile\":\"/files/seed/face.png\"}", t);
        // Three pictures, plus a <br/> that the details screen must turn into a line break.
        call("POST", "post/releasedYnamic", "{\"content\":\"三张图<br/>第二行\",\"type\":\"1\",\"pics\":[\"/files/seed/x1.png\",\"/files/seed/x2.png\",\"/files/seed/x3.png\"]}", t);
        String pid = newest(b.getString("id")).getString("infoid");
        // Eleven comments make the comment list span one full page of ten plus one.
        for (int i = 0; i < 11; i++) call("POST", "post/comment", "{\"postId\":\"" + pid + "\",\"content\":\"c" + i + "\",\"targetTypeId\":\"POST\"}", t);
        MainActivity m = home(register("123456"));
        ListView feed = list(feed(m));
        SquareAdapter fa = wrapped(feed);
        // The item object is kept so the wait below can tell that the refresh has replaced the
        // data.
        Object first = fa.getItem(0);
        feed(m).onRefresh(SwipyRefreshLayoutDirection.TOP); // a reload must not double the feed's follow-ups
        waitFor(() -> fa.getItem(0) != first);
        // Position 1 is adapter item 0, the newest post, which is the one just made.
        feed.performItemClick(null, 1, 1);
        PostDetails d = follow(m, PostDetails.class);
        // The <br/> in the content is shown as a CRLF break.
        assertEquals("三张图\r\n第二行", text(d, R.id.tv_content));
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.moment_item_image_layout1)).getChildCount());
        // Three pictures are laid out as one in the first row and two in the second; tapping the
        // first of the second row opens the viewer at index 1.
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.moment_item_image_layout2)).getChildCount());
        ((ViewGroup) d.findViewById(R.id.moment_item_image_layout2)).getChildAt(0).performClick();
        ImageShowActivity v = follow(d, ImageShowActivity.class);
        ViewPager vp = v.findViewById(R.id.vp_image);
        assertEquals(1, vp.getCurrentItem());
        // The index label is one-based position over count: item 1 of three reads 2/3.
        assertEquals("2/3", text(v, R.id.tv_index));
        vp.setCurrentItem(2);
        assertEquals("3/3", text(v, R.id.tv_index));
        assertTrue(v.getIntent().getStringArrayListExtra("infos").get(2).endsWith("x3.png"));
        assertEquals("0", text(d, R.id.tv_dz_count));
        assertEquals("11", text(d, R.id.tv_pl_count));
        ListView lv = d.findViewById(R.id.listView);
        // Comments load ten at a time; loadMoreFails checks the list first, then one footer click
        // brings comment 11, and another reaches the end text.
        waitFor(() -> rows(lv) == 10);
        loadMoreFails(lv);
        footer(lv).performClick();
        waitFor(() -> rows(lv) == 11);
        footer(lv).performClick();
        waitFor(() -> "没有更多了".equals(text(footer(lv))));

        click(d, R.id.ll_dz);
        waitFor(() -> "1".equals(text(d, R.id.tv_dz_count)));
        // The like reaches the same feed adapter, so the feed's count changes without a reload.
        assertEquals("1", fa.getItem(0).getLikeCount());
        click(d, R.id.ll_dz);
        // A second like is refused with a toast, and the count stays at 1.
        waitForToast("已经赞过!");

        click(d, R.id.btn_comment);
        send(" ");
        // A comment made only of whitespace is refused with a toast.
        waitForToast("评论点什么吧");
        send("好图");
        waitFor(() -> "12".equals(text(d, R.id.tv_pl_count)));
        CommentAdapter ca = wrapped(lv);
        // A new comment is inserted at the top of the list, and both totals rise from 11 to 12.
        assertEquals("好图", ca.getItem(0).getReplyContent());
        assertEquals("12", fa.getItem(0).getReplyCount());

        // Position 1 is comment 0 after the header; tapping it opens a reply to that comment, and
        // the reply counts toward the post's total (13).
        lv.performItemClick(null, 1, 1);
        send("同意");
        waitFor(() -> "13".equals(text(d, R.id.tv_pl_count)));
        assertEquals("同意", ca.getItem(0).getChildrenList().get(0).getReplyContent());
        assertEquals("13", fa.getItem(0).getReplyCount());

        // The row is built straight from the adapter, and its container is clicked to open that
        // comment's reply list.
        ca.getView(0, null, lv).findViewById(R.id.ll_container).performClick();
        ChildCommentsListActivity c = follow(d, ChildCommentsListActivity.class);
        ListView cl = c.findViewById(R.id.listView);
        waitFor(() -> rows(cl) == 1);
        loadMoreFails(cl);
        footer(cl).performClick();
        waitFor(() -> "没有更多了".equals(text(footer(cl))));
        click(c, R.id.rl_bottom);
        send("再补一句");
        // The new reply goes to the top, taking the reply list from one row to two.
        waitFor(() -> rows(cl) == 2);
        assertEquals("再补一句", ((CommentDetailAdapter) wrapped(cl)).getItem(0).getReplyContent());

        click(d, R.id.iv_right);
        Intent share = next(d);
        // Sharing goes through a chooser; the wrapped intent's text must hold the post's share URL
        // and its first picture.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String body = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(fa.getItem(0).getShareUrl()) && body.contains("x1.png"));

        // the poster's avatar in the feed opens the profile, whose avatar opens in the viewer
        fa.getView(0, null, feed).findViewById(R.id.riv_avatar).performClick();
        UserInfoActivity u = follow(m, UserInfoActivity.class);
        waitFor(() -> text(u, R.id.tv_name).length() > 0);
        click(u, R.id.iv_pic);
        ImageShowActivity a = follow(u, ImageShowActivity.class);
        assertEquals("1/1", text(a, R.id.tv_index));
        // The viewer gets the full avatar URL, with BASE prepended to the stored path.
        assertEquals(BASE + "files/seed/face.png", a.getIntent().getStringArrayListExtra("infos").get(0));

        // The feed post is cloned through Gson with only infoid changed, so the details screen
        // asks for comments the server lacks, and the footer must show the failure text.
        JsonObject gone = new Gson().toJsonTree(fa.getItem(0)).getAsJsonObject(); // a post the server no longer has
        gone.addProperty("infoid", "gone");
        PostDetails g = open(PostDetails.class, new Intent(RuntimeEnvironment.getApplication(), PostDetails.class)
                .putExtra("obj", new Gson().fromJson(gone, SquareBean.Post.class)));
        waitFor(() -> "评论列表获取失败".equals(text(footer(g.findViewById(R.id.listView)))));
    }

    @Test
    public void writePostUploadsGalleryAndCameraPicturesAndShowsFirst() throws Exception {
        String phone = register("123456");
        MainActivity m = home(phone);
        m.findViewById(R.id.ll_pic).performClick();
        WritePostActivity w = follow(m, WritePostActivity.class);
        AdapterView<?> grid = w.findViewById(R.id.moment_publish_images);

        // Picture flow: a gallery pick, then a camera shot after the permission prompt, then a
        // second gallery pick that is removed again.
        grid.performItemClick(null, 0, 0);
        tapInDialog("从图库选择");
        File g = galleryPick(w);
        byte[] picked = Files.readAllBytes(g.toPath());

        mediaProvider();
        grid.performItemClick(null, 1, 1);
        tapInDialog("拍照选择"); // no camera permission yet: asked for, then granted
        // 222 is the request code the screen uses for the camera permission, and the grant is fed
        // back under the same code.
        assertEquals(222, shadowOf(w).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        w.onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        File c = shoot(w);
        grid.performItemClick(null, 2, 2);
        tapInDialog("从图库选择");
        galleryPick(w);
        ((ViewGroup) grid.getAdapter().getView(2, null, grid)).getChildAt(1).performClick(); // its red mark takes it off
        // Two pictures remain, shown in three grid cells.
        assertEquals(3, grid.getAdapter().getCount());

        // The first failure is at the signing request and the second at the upload; each must
        // surface the same toast.
        requestsFail("result.ashx"); // a refused sign, then a refused upload, reach the screen
        click(w, R.id.btn_fb);
        waitForToast("图片上传失败");
        requestsFail("upload/file");
        // Resetting the toasts makes the second waitForToast see a new toast, not the one left by
        // the first failure.
        ShadowToast.reset();
        click(w, R.id.btn_fb);
        waitForToast("图片上传失败");
        requestsFail(false);
        // The screen stays open through failures and finishes only after a successful publish.
        assertFalse(w.isFinishing());
        click(w, R.id.btn_fb); // pictures without text go out as 分享图片
        waitForToast("发布动态成功！");
        assertTrue(w.isFinishing());
        JSONObject p = newest(login(phone, "123456").getString("id"));
        assertEquals("分享图片", p.getString("content"));
        JSONArray pics = p.getJSONArray("pics");
        assertEquals(2, pics.length());
        // Entry 1 is the camera shot, and the server stores its bytes unchanged.
        assertArrayEquals(Files.readAllBytes(c.toPath()), fetch(pics.getString(1)));
        // The gallery file on disk still matches the bytes read before publishing.
        assertArrayEquals(picked, Files.readAllBytes(g.toPath())); // a copy was compressed, not the user's photo

        ListView lv = list(feed(m));
        feed(m).onRefresh(SwipyRefreshLayoutDirection.TOP);
        // After a refresh, the feed's first post must be the one just published.
        waitFor(() -> p.optString("infoid").equals(((SquareAdapter) wrapped(lv)).getItem(0).getInfoid()));
    }

    @Test
    public void writePostRefusesEmptyAndEmojiAndSendsTextAlone() throws Exception {
        String phone = register("123456");
        loginAs(phone, "123456");
        PostListActivity mine = open(PostListActivity.class); // 发布: none yet
        // A user with no posts sees the empty view on their own post list.
        waitFor(() -> mine.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        WritePostActivity w = open(WritePostActivity.class);
        EditText et = w.findViewById(R.id.et_content);
        click(w, R.id.btn_fb);
        waitForToast("请输入帖子内容或上传图片");
        // The surrogate pair is a single emoji, which the screen refuses before sending anything;
        // the server's countPost stays 0.
        et.setText("开心\uD83D\uDE00");
        click(w, R.id.btn_fb);
        waitForToast("帖子内容不能有表情符号");
        assertEquals(0, new JSONObject(call("GET", "user/getUser?attionId=" + login(phone, "123456").getString("id"), null, "")).getJSONObject("user").getInt("countPost"));
        et.setText("只有文字");
        // With requests failing, any toast is enough, and the screen must stay open.
        requestsFail(true); // a failed publish says so, and the screen stays
        ShadowToast.reset();
        click(w, R.id.btn_fb);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(w.isFinishing());
        requestsFail(false);
        click(w, R.id.btn_fb);
        waitForToast("发布动态成功！");
        JSONObject p = newest(login(phone, "123456").getString("id"));
        assertEquals("只有文字", p.getString("content"));
        assertEquals(0, p.getJSONArray("pics").length());

        // The token the app saved at login is used to add a newer three-picture post straight
        // through the server.
        call("POST", "post/releasedYnamic", "{\"content\":\"三张\",\"type\":\"1\",\"pics\":[\"/files/seed/x1.png\",\"/files/seed/x2.png\",\"/files/seed/x3.png\"]}", pref("token"));
        mine.onRefresh(SwipyRefreshLayoutDirection.TOP);
        ListView ml = mine.findViewById(R.id.listView);
        waitFor(() -> rows(ml) == 2);
        assertEquals(View.GONE, mine.findViewById(R.id.tv_empty).getVisibility());
        UserInfoAdapter ua = wrapped(ml);
        // Row 0's view (the picture post) is passed back as convertView for row 1 (the text post),
        // so the line height must be reset to 20dp rather than carried over.
        View row = ua.getView(1, ua.getView(0, null, ml), ml); // the text post in the row the pictures had
        assertEquals(ScreenSizeUtil.Dp2Px(mine, 20f), row.findViewById(R.id.v_down_line).getLayoutParams().height);
        loadMoreFails(ml);
        footer(ml).performClick();
        waitFor(() -> "没有更多了".equals(text(footer(ml))));
        // The failed load and the load that follows add no rows.
        assertEquals(2, rows(ml));
    }

    @Test
    public void releaseVideoRecordsUploadsAndFeedShowsItsCover() throws Exception {
        String phone = register("123456");
        MainActivity m = home(phone);
        m.findViewById(R.id.ll_video).performClick();
        ReleaseVideoActivity r = follow(m, ReleaseVideoActivity.class);
        click(r, R.id.btn_fb);
        // Publishing without a recorded clip is refused.
        waitForToast("视频内容不能为空！");

        // Camera and microphone are granted up front so recording starts without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(r, R.id.iv_thumbnail);
        Intent rec = next(r);
        assertEquals(TCVideoRecordActivity.class.getName(), rec.getComponent().getClassName());
        TCVideoRecordActivity tc = open(TCVideoRecordActivity.class, rec);
        // The recorder hands off to the system video capture, and its result is fed back below.
        Intent cam = next(tc);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.getAction());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // 3000 random bytes stand in for the clip, so the upload can be checked byte for byte.
        byte[] bytes = new byte[3000];
        RND.nextBytes(bytes);
        Files.write(clip.toPath(), bytes);
        shadowOf(tc).receiveResult(cam, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // The recorder finishes with a result whose coverPath names a cover file that must exist
        // on disk.
        assertTrue(tc.isFinishing());
        Intent res = shadowOf(tc).getResultIntent();
        assertTrue(new File(res.getStringExtra("coverPath")).isFile());
        // Passing the recorder's result back to the release screen sets the thumbnail.
        shadowOf(r).receiveResult(rec, shadowOf(tc).getResultCode(), res);
        ImageView thumb = r.findViewById(R.id.iv_thumbnail);
        assertEquals(ImageView.ScaleType.CENTER_CROP, thumb.getScaleType());

        requestsFail("result.ashx"); // a refused sign reaches the screen
        click(r, R.id.btn_fb);
        waitForToast("上传失败");
        requestsFail(false);
        click(r, R.id.btn_fb);
        waitForToast("发布动态成功！");
        JSONObject p = newest(login(phone, "123456").getString("id"));
        // A video post is stored with category "2" and, with no text, the default video content.
        assertEquals("2", p.getString("category"));
        assertEquals("分享视频", p.getString("content"));
        assertArrayEquals(bytes, fetch(p.getString("videoUrl")));

        ListView lv = list(feed(m));
        feed(m).onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> p.optString("infoid").equals(((SquareAdapter) wrapped(lv)).getItem(0).getInfoid()));
        SquareAdapter fa = wrapped(lv);
        assertEquals(p.getString("coverImg"), fa.getItem(0).getCoverImg());
        View row = fa.getView(0, null, lv);
        // The feed row shows the cover layout and gives the player the uploaded video URL.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_cover_pic).getVisibility());
        assertEquals(p.getString("videoUrl"), ((JCVideoPlayer) row.findViewById(R.id.videoplayer)).getUrl());
        lv.performItemClick(null, 1, 1);
        PostDetails d = follow(m, PostDetails.class);
        // The details screen shows the video title, cover and the same video URL.
        assertEquals("视频", text(d, R.id.tv_title));
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_cover_pic).getVisibility());
        assertEquals(p.getString("videoUrl"), ((JCVideoPlayer) d.findViewById(R.id.videocontroller1)).getUrl());
    }

    private static <T extends Fragment> T tab(SearchActivity s, Class<T> c) {
        T found = null;
        // Returns the last fragment of that class whose view exists, skipping instances without a
        // view, and null when none has one yet.
        for (Fragment f : s.getSupportFragmentManager().getFragments()) if (c.isInstance(f) && f.getView() != null) found = c.cast(f);
        return found;
    }

    @Test
    public void searchFillsThreeTabsAndOpensResults() throws Exception {
        // A random six-digit suffix (100000 to 999998) makes the keyword match only this test's
        // data.
        String kw = "kw" + (100000 + RND.nextInt(899999));
        JSONObject b = login(register("123456"), "123456");
        String t = b.getString("accessAuthToken");
        call("POST", "user/updateUser", "{\"nickname\":\"" + kw + "车友\"}", t);
        call("POST", "post/releasedYnamic", "{\"content\":\"" + kw + " 路书\",\"type\":\"1\",\"pics\":[]}", t);
        // The nickname, post and club all contain the keyword, so each of the three search tabs
        // gets exactly one hit.
        String club = new JSONObject(call("POST", "carclub/createCarClub", "{\"name\":\"" + kw + "会\",\"weChat\":\"/files/seed/qr" + kw + ".png\"}", t)).getString("id");
        String pid = newest(b.getString("id")).getString("infoid");
        JSONObject o = login(register("123456"), "123456");
        // A second user posts last, so the feed's first post is not the one the search finds.
        call("POST", "post/releasedYnamic", "{\"content\":\"最新一条\",\"type\":\"1\",\"pics\":[]}", o.getString("accessAuthToken"));
        JSONObject top = newest(o.getString("id"));

        MainActivity m = home(register("123456"));
        m.findViewById(R.id.tv_search).performClick();
        SearchActivity s = follow(m, SearchActivity.class);
        EditText et = s.findViewById(R.id.et_key);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching with an empty box gives a toast.
        waitForToast("搜索内容不能为空!");
        et.setText(kw);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The null check comes first because the tabs appear only after the search runs.
        waitFor(() -> tab(s, PostFragment.class) != null && rows(list(tab(s, PostFragment.class))) == 1
                && rows(list(tab(s, CheyouFragment.class))) == 1 && rows(list(tab(s, CheyouHuiFragment.class))) == 1);
        ListView pl = list(tab(s, PostFragment.class));
        loadMoreFails(pl);
        footer(pl).performClick();
        waitFor(() -> "没有更多了".equals(text(footer(pl))));
        assertEquals(1, rows(pl));
        loadMoreFails(list(tab(s, CheyouFragment.class)));

        // Search lists have no header offset here: position 0 opens the seeded post.
        list(tab(s, PostFragment.class)).performItemClick(null, 0, 0);
        PostDetails d = follow(s, PostDetails.class);
        assertEquals(pid, ((SquareBean.Post) d.getIntent().getSerializableExtra("obj")).getInfoid());
        click(d, R.id.ll_dz); // a like from search leaves the feed's first post as the server has it
        waitFor(() -> "1".equals(text(d, R.id.tv_dz_count)));
        // Idling the main looper runs pending UI work first, so a stray update to the feed would
        // show up in the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        SquareBean.Post first = ((SquareAdapter) wrapped(list(feed(m)))).getItem(0);
        assertEquals(top.getString("infoid"), first.getInfoid());
        // The feed's first post keeps the id and like count the server reports.
        assertEquals(top.getString("likeCount"), first.getLikeCount());
        list(tab(s, CheyouFragment.class)).performItemClick(null, 0, 0);
        Intent chat = next(s);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The user tab opens a chat whose identify is the seeded user's id.
        assertEquals(b.getString("id"), chat.getStringExtra("identify"));
        list(tab(s, CheyouHuiFragment.class)).performItemClick(null, 0, 0);
        // The club tab opens club details with the id that createCarClub returned.
        assertEquals(club, started(s, CyhDetailsActivity.class).getStringExtra("infoid"));

        // The results screen is opened straight with the keyword extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", kw);
        SearchResultActivity r = open(SearchResultActivity.class, i);
        ListView rl = r.findViewById(R.id.listView);
        waitFor(() -> rows(rl) == 1);
        rl.performItemClick(null, 0, 0);
        // Its single row opens with the seeded user's id as identify.
        assertEquals(b.getString("id"), next(r).getStringExtra("identify"));
    }
}
