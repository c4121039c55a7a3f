package com.zenmeza.qcst.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.zenmeza.qcst.adapter.SquareGridAdapter;
import com.zenmeza.qcst.bean.SquareBean;
import com.zenmeza.qcst.fragment.CheyouFragment;
import com.zenmeza.qcst.fragment.CheyouHuiFragment;
import com.zenmeza.qcst.fragment.PostFragment;
import com.zenmeza.qcst.fragment.TabSquareFragment;
import com.zenmeza.qcst.view.swipyrefreshlayout.SwipyRefreshLayoutDirection;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square's post jobs, run from the home screen against the stand-in backend. */
public class PostJobsTest extends AppTestBase {
    private static final Random RND = new Random();

    /** A newly registered phone (password 123456). */
    private static String fresh() throws Exception {
        String phone = "137" + (10000000 + RND.nextInt(89999999));
        call("POST", "msg/send", "{\"cellnumber\":\"" + phone + "\",\"purpose\":\"ADD_USER\"}", "");
        call("POST", "user/registerForApp", "{\"phone\":\"" + phone + "\",\"code\":\"" + smsCode(phone) + "\",\"password\":\"123456\"}", "");
        return phone;
    }

    private static JSONObject user(String phone) throws Exception {
        return new JSONObject(call("POST", "user/login", "{\"username\":\"" + phone + "\",\"password\":\"123456\"}", "")).getJSONObject("user");
    }

    /** The user's newest post as the server lists it. */
    private static JSONObject newest(String uid) throws Exception {
        return new JSONObject(call("GET", "post/getSendPostForUser?page=0&otherId=" + uid, null, "")).getJSONArray("postList").getJSONObject(0);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static File jpeg(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    private static MainActivity home(String phone) throws Exception {
        loginAs(phone, "123456");
        MainActivity m = open(MainActivity.class);
        waitFor(() -> rows(list(feed(m))) > 0);
        return m;
    }

    private static TabSquareFragment feed(MainActivity m) {
        return (TabSquareFragment) m.getSupportFragmentManager().findFragmentByTag("tab0");
    }

    private static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.listView);
    }

    private static <T> T wrapped(ListView lv) {
        return lv.getAdapter() == null ? null : (T) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? -1 : ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static TextView footer(ListView lv) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
        return (TextView) a.getView(a.getCount() - 1, null, lv);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    /** Writes into the latest dialog's box and sends it (the comment dialog). */
    private static void send(String s) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(s);
        d.findViewById(R.id.send).performClick();
    }

    /** Taps the row with that text in the latest dialog (the action sheet). */
    private static void tap(String s) {
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s));
    }

    private static boolean tap(View v, String s) {
        if (v instanceof TextView && s.equals(text(v))) return v.performClick();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), s)) return true;
        return false;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> c) {
        Intent i = next(from);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    @Test
    public void feedPagesToItsEndReloadsAndOpensUsersAndPosts() throws Exception {
        String t = user(fresh()).getString("accessAuthToken");
        int total = 0;
        for (int p = 0; ; p++) {
            JSONArray l = new JSONObject(call("GET", "post/getIndexList?page=" + p, null, "")).optJSONArray("postList");
            if (l == null || l.length() == 0) break;
            total += l.length();
        }
        for (; total < 12; total++) call("POST", "post/releasedYnamic", "{\"content\":\"翻页" + total + "\",\"type\":\"1\",\"pics\":[]}", t);

        MainActivity m = home(fresh());
        TabSquareFragment f = feed(m);
        ListView lv = list(f);
        assertEquals(10, rows(lv));
        assertTrue(((AdapterView<?>) m.findViewById(R.id.grid_userlist)).getAdapter().getCount() > 0);
        while (!"没有更多了".equals(text(footer(lv)))) {
            int before = rows(lv);
            footer(lv).performClick();
            waitFor(() -> !"加载中...".equals(text(footer(lv))));
            assertTrue(rows(lv) > before || "没有更多了".equals(text(footer(lv))));
        }
        assertEquals(total, rows(lv));

        f.onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> rows(lv) == 10);

        AdapterView<?> grid = m.findViewById(R.id.grid_userlist);
        grid.performItemClick(null, 0, 0);
        Intent u = next(m);
        assertEquals(UserInfoActivity.class.getName(), u.getComponent().getClassName());
        assertEquals(((SquareGridAdapter) grid.getAdapter()).getItem(0).getId(), u.getStringExtra("userid"));
        lv.performItemClick(null, 3, 3);
        Intent d = next(m);
        assertEquals(PostDetails.class.getName(), d.getComponent().getClassName());
        assertEquals(2, d.getIntExtra("key_item_index", -1));
        assertEquals(((SquareAdapter) wrapped(lv)).getItem(2).getInfoid(), ((SquareBean.Post) d.getSerializableExtra("obj")).getInfoid());
    }

    @Test
    public void postDetailsLikesCommentsRepliesAndShares() throws Exception {
        JSONObject b = user(fresh());
        String t = b.getString("accessAuthToken");
        call("POST", "post/releasedYnamic", "{\"content\":\"三张图<br/>第二行\",\"type\":\"1\",\"pics\":[\"/files/seed/x1.png\",\"/files/seed/x2.png\",\"/files/seed/x3.png\"]}", t);
        String pid = newest(b.getString("id")).getString("infoid");
        for (int i = 0; i < 11; i++) call("POST", "post/comment", "{\"postId\":\"" + pid + "\",\"content\":\"c" + i + "\",\"targetTypeId\":\"POST\"}", t);
        MainActivity m = home(fresh());
        ListView feed = list(feed(m));
        SquareAdapter fa = wrapped(feed);
        Object first = fa.getItem(0);
        feed(m).onRefresh(SwipyRefreshLayoutDirection.TOP); // a reload must not double the feed's follow-ups
        waitFor(() -> fa.getItem(0) != first);
        feed.performItemClick(null, 1, 1);
        PostDetails d = follow(m, PostDetails.class);
        assertEquals("三张图\r\n第二行", text(d, R.id.tv_content));
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.moment_item_image_layout1)).getChildCount());
        assertEquals(2, ((ViewGroup) d.findViewById(R.id.moment_item_image_layout2)).getChildCount());
        assertEquals("0", text(d, R.id.tv_dz_count));
        assertEquals("11", text(d, R.id.tv_pl_count));
        ListView lv = d.findViewById(R.id.listView);
        waitFor(() -> rows(lv) == 10);
        footer(lv).performClick();
        waitFor(() -> rows(lv) == 11);
        footer(lv).performClick();
        waitFor(() -> "没有更多了".equals(text(footer(lv))));

        click(d, R.id.ll_dz);
        waitFor(() -> "1".equals(text(d, R.id.tv_dz_count)));
        assertEquals("1", fa.getItem(0).getLikeCount());
        click(d, R.id.ll_dz);
        waitForToast("已经赞过!");

        click(d, R.id.btn_comment);
        send(" ");
        waitForToast("评论点什么吧");
        send("好图");
        waitFor(() -> "12".equals(text(d, R.id.tv_pl_count)));
        CommentAdapter ca = wrapped(lv);
        assertEquals("好图", ca.getItem(0).getReplyContent());
        assertEquals("12", fa.getItem(0).getReplyCount());

        lv.performItemClick(null, 1, 1);
        send("同意");
        waitFor(() -> "13".equals(text(d, R.id.tv_pl_count)));
        assertEquals("同意", ca.getItem(0).getChildrenList().get(0).getReplyContent());
        assertEquals("13", fa.getItem(0).getReplyCount());

        ca.getView(0, null, lv).findViewById(R.id.ll_container).performClick();
        ChildCommentsListActivity c = follow(d, ChildCommentsListActivity.class);
        ListView cl = c.findViewById(R.id.listView);
        waitFor(() -> rows(cl) == 1);
        footer(cl).performClick();
        waitFor(() -> "没有更多了".equals(text(footer(cl))));
        click(c, R.id.rl_bottom);
        send("再补一句");
        waitFor(() -> rows(cl) == 2);
        assertEquals("再补一句", ((CommentDetailAdapter) wrapped(cl)).getItem(0).getReplyContent());

        click(d, R.id.iv_right);
        Intent share = next(d);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String body = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains(fa.getItem(0).getShareUrl()) && body.contains("x1.png"));
    }

    /** The device's media scanner: a camera's file:// target is scanned before the camera starts (targetSdk < 30). */
    public static class Scanner extends ContentProvider {
        static String path;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            path = arg;
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return b;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void writePostUploadsGalleryAndCameraPicturesAndShowsFirst() throws Exception {
        String phone = fresh();
        MainActivity m = home(phone);
        m.findViewById(R.id.ll_pic).performClick();
        WritePostActivity w = follow(m, WritePostActivity.class);
        ShadowActivity sw = shadowOf(w);
        AdapterView<?> grid = w.findViewById(R.id.moment_publish_images);

        grid.performItemClick(null, 0, 0);
        tap("从图库选择");
        File g = jpeg("gallery", 0xFF3366CC);
        Intent pick = next(w);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        sw.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(g)));

        Robolectric.setupContentProvider(Scanner.class, "media");
        grid.performItemClick(null, 1, 1);
        tap("拍照选择"); // no camera permission yet: asked for, then granted
        assertEquals(222, sw.getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        w.onRequestPermissionsResult(222, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent shot = next(w);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        File c = new File(Scanner.path);
        Files.copy(jpeg("camera", 0xFFCC3333).toPath(), c.toPath(), StandardCopyOption.REPLACE_EXISTING);
        sw.receiveResult(shot, Activity.RESULT_OK, null);
        assertEquals(3, grid.getAdapter().getCount());

        click(w, R.id.btn_fb); // pictures without text go out as 分享图片
        waitForToast("发布动态成功！");
        assertTrue(w.isFinishing());
        JSONObject p = newest(user(phone).getString("id"));
        assertEquals("分享图片", p.getString("content"));
        JSONArray pics = p.getJSONArray("pics");
        assertEquals(2, pics.length());
        assertArrayEquals(Files.readAllBytes(g.toPath()), fetch(pics.getString(0)));
        assertArrayEquals(Files.readAllBytes(c.toPath()), fetch(pics.getString(1)));

        ListView lv = list(feed(m));
        feed(m).onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> p.optString("infoid").equals(((SquareAdapter) wrapped(lv)).getItem(0).getInfoid()));
    }

    @Test
    public void writePostRefusesEmptyAndEmojiAndSendsTextAlone() throws Exception {
        String phone = fresh();
        loginAs(phone, "123456");
        WritePostActivity w = open(WritePostActivity.class);
        EditText et = w.findViewById(R.id.et_content);
        click(w, R.id.btn_fb);
        waitForToast("请输入帖子内容或上传图片");
        et.setText("开心\uD83D\uDE00");
        click(w, R.id.btn_fb);
        waitForToast("帖子内容不能有表情符号");
        assertEquals(0, new JSONObject(call("GET", "user/getUser?attionId=" + user(phone).getString("id"), null, "")).getJSONObject("user").getInt("countPost"));
        et.setText("只有文字");
        click(w, R.id.btn_fb);
        waitForToast("发布动态成功！");
        JSONObject p = newest(user(phone).getString("id"));
        assertEquals("只有文字", p.getString("content"));
        assertEquals(0, p.getJSONArray("pics").length());
    }

    @Test
    public void releaseVideoRecordsUploadsAndFeedShowsItsCover() throws Exception {
        String phone = fresh();
        MainActivity m = home(phone);
        m.findViewById(R.id.ll_video).performClick();
        ReleaseVideoActivity r = follow(m, ReleaseVideoActivity.class);
        click(r, R.id.btn_fb);
        waitForToast("视频内容不能为空！");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        click(r, R.id.iv_thumbnail);
        Intent rec = next(r);
        assertEquals(TCVideoRecordActivity.class.getName(), rec.getComponent().getClassName());
        TCVideoRecordActivity tc = open(TCVideoRecordActivity.class, rec);
        Intent cam = next(tc);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, cam.getAction());
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        byte[] bytes = new byte[3000];
        RND.nextBytes(bytes);
        Files.write(clip.toPath(), bytes);
        shadowOf(tc).receiveResult(cam, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        assertTrue(tc.isFinishing());
        Intent res = shadowOf(tc).getResultIntent();
        assertTrue(new File(res.getStringExtra("coverPath")).isFile());
        shadowOf(r).receiveResult(rec, shadowOf(tc).getResultCode(), res);
        ImageView thumb = r.findViewById(R.id.iv_thumbnail);
        assertEquals(ImageView.ScaleType.CENTER_CROP, thumb.getScaleType());

        click(r, R.id.btn_fb);
        waitForToast("发布动态成功！");
        JSONObject p = newest(user(phone).getString("id"));
        assertEquals("2", p.getString("category"));
        assertEquals("分享视频", p.getString("content"));
        assertArrayEquals(bytes, fetch(p.getString("videoUrl")));
        assertTrue(fetch(p.getString("coverImg")).length > 0);

        ListView lv = list(feed(m));
        feed(m).onRefresh(SwipyRefreshLayoutDirection.TOP);
        waitFor(() -> p.optString("infoid").equals(((SquareAdapter) wrapped(lv)).getItem(0).getInfoid()));
        SquareAdapter fa = wrapped(lv);
        assertEquals(p.getString("coverImg"), fa.getItem(0).getCoverImg());
        View row = fa.getView(0, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_cover_pic).getVisibility());
        assertEquals(p.getString("videoUrl"), ((JCVideoPlayer) row.findViewById(R.id.videoplayer)).getUrl());
        lv.performItemClick(null, 1, 1);
        PostDetails d = follow(m, PostDetails.class);
        assertEquals("视频", text(d, R.id.tv_title));
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_cover_pic).getVisibility());
        assertEquals(p.getString("videoUrl"), ((JCVideoPlayer) d.findViewById(R.id.videocontroller1)).getUrl());
    }

    private static <T extends Fragment> T tab(SearchActivity s, Class<T> c) {
        T found = null;
        for (Fragment f : s.getSupportFragmentManager().getFragments()) if (c.isInstance(f) && f.getView() != null) found = c.cast(f);
        return found;
    }

    @Test
    public void searchFillsThreeTabsAndOpensResults() throws Exception {
        String kw = "kw" + (100000 + RND.nextInt(899999)), other = fresh();
        JSONObject b = user(other);
        String t = b.getString("accessAuthToken");
        call("POST", "user/updateUser", "{\"nickname\":\"" + kw + "车友\"}", t);
        call("POST", "post/releasedYnamic", "{\"content\":\"" + kw + " 路书\",\"type\":\"1\",\"pics\":[]}", t);
        String club = new JSONObject(call("POST", "carclub/createCarClub", "{\"name\":\"" + kw + "会\",\"weChat\":\"/files/seed/qr" + kw + ".png\"}", t)).getString("id");
        String pid = newest(b.getString("id")).getString("infoid");

        MainActivity m = home(fresh());
        m.findViewById(R.id.tv_search).performClick();
        SearchActivity s = follow(m, SearchActivity.class);
        EditText et = s.findViewById(R.id.et_key);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("搜索内容不能为空!");
        et.setText(kw);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> tab(s, PostFragment.class) != null && rows(list(tab(s, PostFragment.class))) == 1
                && rows(list(tab(s, CheyouFragment.class))) == 1 && rows(list(tab(s, CheyouHuiFragment.class))) == 1);

        list(tab(s, PostFragment.class)).performItemClick(null, 0, 0);
        assertEquals(pid, ((SquareBean.Post) follow(s, PostDetails.class).getIntent().getSerializableExtra("obj")).getInfoid());
        list(tab(s, CheyouFragment.class)).performItemClick(null, 0, 0);
        Intent chat = next(s);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(b.getString("id"), chat.getStringExtra("identify"));
        list(tab(s, CheyouHuiFragment.class)).performItemClick(null, 0, 0);
        CyhDetailsActivity cd = follow(s, CyhDetailsActivity.class);
        assertEquals(club, cd.getIntent().getStringExtra("infoid"));

        // the club's WeChat QR in the image viewer
        waitFor(() -> (kw + "会").equals(text(cd, R.id.tv_name)));
        click(cd, R.id.rl_wx);
        ImageShowActivity qr = follow(cd, ImageShowActivity.class);
        assertEquals("1/1", text(qr, R.id.tv_index));
        assertTrue(qr.getIntent().getStringArrayListExtra("infos").get(0).endsWith("/files/seed/qr" + kw + ".png"));

        Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", kw);
        SearchResultActivity r = open(SearchResultActivity.class, i);
        ListView rl = r.findViewById(R.id.listView);
        waitFor(() -> rows(rl) == 1);
        rl.performItemClick(null, 0, 0);
        assertEquals(b.getString("id"), next(r).getStringExtra("identify"));
    }

    @Test
    public void imageViewerOpensOnTheTappedPictureOrAvatarAndPages() throws Exception {
        String t = user(fresh()).getString("accessAuthToken");
        call("POST", "user/updateUser", "{\"avatarFile\":\"/files/seed/face.png\"}", t);
        call("POST", "post/releasedYnamic", "{\"content\":\"看图\",\"type\":\"1\",\"pics\":[\"/files/seed/v1.png\",\"/files/seed/v2.png\",\"/files/seed/v3.png\"]}", t);
        MainActivity m = home(fresh());
        ListView feed = list(feed(m));
        feed.performItemClick(null, 1, 1);
        PostDetails d = follow(m, PostDetails.class);
        ((ViewGroup) d.findViewById(R.id.moment_item_image_layout2)).getChildAt(0).performClick();
        ImageShowActivity v = follow(d, ImageShowActivity.class);
        ViewPager vp = v.findViewById(R.id.vp_image);
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3", text(v, R.id.tv_index));
        vp.setCurrentItem(2);
        assertEquals("3/3", text(v, R.id.tv_index));
        assertTrue(v.getIntent().getStringArrayListExtra("infos").get(2).endsWith("v3.png"));

        ((SquareAdapter) wrapped(feed)).getView(0, null, feed).findViewById(R.id.riv_avatar).performClick();
        UserInfoActivity u = follow(m, UserInfoActivity.class);
        waitFor(() -> text(u, R.id.tv_name).length() > 0);
        click(u, R.id.iv_pic);
        ImageShowActivity a = follow(u, ImageShowActivity.class);
        assertEquals("1/1", text(a, R.id.tv_index));
        assertEquals(BASE + "files/seed/face.png", a.getIntent().getStringArrayListExtra("infos").get(0));
    }
}
