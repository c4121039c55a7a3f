// Stands in for ShareSDK (sign-in and sharing): a platform; its account comes from system property qcst.signin.<name> = "userId|nickname|avatarUrl|gender".
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in and reports the account in the platform's own keys, on the main thread. */
    public void showUser(String account) {
        // Unlike ShareSDK, no authorization runs, the account argument is ignored and onCancel is
        // never called: the account in the system property always comes back.
        final String value = System.getProperty("qcst.signin." + name);
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) {
                return;
            }
            if (value == null) {
                l.onError(this, ACTION_USER_INFOR, new Throwable("no " + name + " account signed in"));
                return;
            }
            l.onComplete(this, ACTION_USER_INFOR, userInfo((value + "|||").split("\\|", -1)));
        });
    }

    /** f: userId, nickname, avatarUrl, gender (m/f, 1/2, 男/女 or male/female). */
    private HashMap<String, Object> userInfo(String[] f) {
        String g = f[3].toLowerCase();
        int sex = g.matches("m|1|男|male") ? 1 : g.matches("f|2|女|female") ? 2 : 0;
        HashMap<String, Object> res = new HashMap<>();
        if ("QQ".equals(name)) {
            res.put("nickname", f[1]);
            res.put("figureurl_qq_2", f[2]);
            res.put("gender", new String[]{"", "男", "女"}[sex]);
        } else if ("SinaWeibo".equals(name)) {
            res.put("screen_name", f[1]);
            res.put("avatar_hd", f[2]);
            res.put("gender", new String[]{"n", "m", "f"}[sex]);
        } else {
            res.put("nickname", f[1]);
            res.put("headimgurl", f[2]);
            res.put("sex", sex);
        }
        res.put("SinaWeibo".equals(name) ? "idstr" : "openid", f[0]);
        return res;
    }
}
