/*
 * Checks start-up routing and the home screen under Robolectric. With no saved account, splash
 * goes to login, and a login goes back through splash to MainActivity. A saved account goes
 * straight to MainActivity. The first tab must show exactly the server's first page of posts.
 * Switching tabs must reuse the two fragments found by tag, and a saved account whose IM token is
 * refused lands on login again.
 */
package com.zenmeza.qcst.activity;

import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.tencent.qcloud.timchat.ui.SplashActivity;
import com.zenmeza.qcst.AppTestBase;
import com.zenmeza.qcst.R;
import com.zenmeza.qcst.Utils.ShareUtils;
import com.zenmeza.qcst.adapter.SquareAdapter;
import com.zenmeza.qcst.fragment.TabCarFragment;
import com.zenmeza.qcst.fragment.TabSquareFragment;
import com.zenmeza.qcst.view.pullrefresh.ExpertXListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartHomeTest extends AppTestBase {
    /**
     * Reads the content of each post the home list shows. The list wraps its adapter for header
     * views, so the SquareAdapter is unwrapped first. The result is an empty list until that
     * adapter is attached, which keeps waitFor polling.
     */
    private static List<String> squarePosts(MainActivity main) {
        ListAdapter la = ((ExpertXListView) main.findViewById(R.id.listView)).getAdapter();
        List<String> texts = new ArrayList<>();
        if (la instanceof HeaderViewListAdapter && ((HeaderViewListAdapter) la).getWrappedAdapter() instanceof SquareAdapter) {
            SquareAdapter sa = (SquareAdapter) ((HeaderViewListAdapter) la).getWrappedAdapter();
            for (int i = 0; i < sa.getCount(); i++) texts.add(sa.getItem(i).getContent());
        }
        return texts;
    }

    @Test
    public void launcherToLoginToHomeWithTheSeedPosts() throws Exception {
        SplashActivity splash = open(SplashActivity.class);
        // started returns the intent the splash screen fired, and open launches LoginActivity from
        // that same intent, so the flow continues on the screen splash chose.
        LoginActivity login = open(LoginActivity.class, started(splash, LoginActivity.class));
        assertTrue(splash.isFinishing());
        type(login, R.id.et_phone_num, "13800000002");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        SplashActivity again = open(SplashActivity.class, started(login, SplashActivity.class));
        MainActivity main = open(MainActivity.class, started(again, MainActivity.class));

        Fragment first = main.getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(first instanceof TabSquareFragment && first.isVisible());
        // The newest posts: the seed's on a fresh server, or those that earlier tests published.
        JSONArray page0 = new JSONObject(call("GET", "post/getIndexList?page=0", null, pref("token"))).getJSONArray("postList");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < page0.length(); i++) expected.add(page0.getJSONObject(i).getString("content"));
        // An empty first page would match an empty screen, so at least one post is required for
        // the comparison below to mean anything.
        assertTrue(expected.size() > 0);
        // Compares the whole list in order, so the screen must show the newest page exactly, with
        // nothing extra and nothing missing.
        waitFor(() -> squarePosts(main).equals(expected));
    }

    @Test
    public void savedAccountGoesHomeAndTabsKeepTheirFragments() throws Exception {
        loginAs("13800000003", "123456");
        // With a saved account, splash must start MainActivity directly, without passing through
        // login.
        MainActivity main = open(MainActivity.class, started(open(SplashActivity.class), MainActivity.class));
        Fragment square = main.getSupportFragmentManager().findFragmentByTag("tab0");
        click(main, R.id.tv_tab_car);
        Fragment car = main.getSupportFragmentManager().findFragmentByTag("tab1");
        assertTrue(car instanceof TabCarFragment && car.isVisible() && square.isHidden());
        click(main, R.id.tv_tab_square);
        // assertSame shows that switching back reuses the existing fragment instead of adding a
        // new one. The count of two below confirms that no duplicates were created.
        assertSame(square, main.getSupportFragmentManager().findFragmentByTag("tab0"));
        assertTrue(square.isVisible() && car.isHidden());
        click(main, R.id.tv_tab_car);
        assertSame(car, main.getSupportFragmentManager().findFragmentByTag("tab1"));
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());

        // A saved account the IM cloud refuses goes back to the login screen.
        ShareUtils.getInstance(RuntimeEnvironment.getApplication()).putString("imtoken", "stale");
        // Splash tries the IM login with the saved token. When that is refused, it must start
        // LoginActivity and toast a message that begins with 登录失败.
        assertNotNull(started(open(SplashActivity.class), LoginActivity.class));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
    }
}
