// Stands in for the Tencent IM SDK (imsdk) manager: login state, and the calls to the backend stand-in's im/* endpoints.
package com.tencent.imsdk;

import com.tencent.BackendHttp;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

import static com.tencent.BackendHttp.enc;

public class TIMManager {

    private static final TIMManager INSTANCE = new TIMManager();
    private final ExecutorService io = BackendHttp.serialExecutor();
    private String user;
    private String sig;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public String getLoginUser() {
        return user;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void login(final String identifier, final String userSig, TIMCallBack cb) {
        call(identifier, userSig, "im/login", "", null, done(cb, () -> {
            user = identifier;
            sig = userSig;
        }));
    }

    public void logout(TIMCallBack cb) {
        // Unlike the IM SDK, no request reaches the server. The login is dropped locally and
        // success is always reported.
        user = null;
        sig = null;
        BackendHttp.onMain(cb::onSuccess);
    }

    /** Adapts cb to a JSON callback: its value is f of the answer. */
    static <T> TIMValueCallBack<JSONObject> then(final TIMValueCallBack<T> cb, final Function<JSONObject, T> f) {
        return new TIMValueCallBack<JSONObject>() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess(JSONObject o) {
                cb.onSuccess(f.apply(o));
            }
        };
    }

    /** Adapts cb to a JSON callback; onOk (may be null) runs before cb.onSuccess(). */
    static TIMValueCallBack<JSONObject> done(final TIMCallBack cb, final Runnable onOk) {
        return new TIMValueCallBack<JSONObject>() {
            @Override
            public void onError(int code, String desc) {
                cb.onError(code, desc);
            }

            @Override
            public void onSuccess(JSONObject o) {
                if (onOk != null) {
                    onOk.run();
                }
                cb.onSuccess();
            }
        };
    }

    void call(String path, String query, JSONObject body, TIMValueCallBack<JSONObject> cb) {
        call(user, sig, path, query, body, cb);
    }

    /** GET (or POST when body is set) base+path; answers cb on the main thread. */
    private void call(final String id, final String userSig, final String path, final String query,
                      final JSONObject body, final TIMValueCallBack<JSONObject> cb) {
        if (id == null) {
            BackendHttp.onMain(() -> cb.onError(6014, "not logged in"));
            return;
        }
        io.execute(() -> {
            JSONObject o;
            try {
                HttpURLConnection c = BackendHttp.open(path + "?identifier=" + enc(id) + "&userSig=" + enc(userSig) + query);
                if (body != null) {
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.toString().getBytes("UTF-8"));
                    }
                }
                o = BackendHttp.answer(c);
            } catch (Exception e) {
                final String desc = String.valueOf(e);
                BackendHttp.onMain(() -> cb.onError(6012, desc));
                return;
            }
            final JSONObject res = o;
            final int code = res.optInt("statuses_code");
            BackendHttp.onMain(() -> {
                if (code == 10001) {
                    cb.onSuccess(res);
                } else {
                    cb.onError(code, res.optString("desc"));
                }
            });
        });
    }
}
