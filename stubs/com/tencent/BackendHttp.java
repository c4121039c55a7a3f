// Stands in for the Tencent cloud transport (shared by the IM and upload stand-ins): HTTP to the backend stand-in at qcst.base_url.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendHttp {

    private BackendHttp() {
    }

    public static HttpURLConnection open(String pathAndQuery) throws IOException {
        String base = System.getProperty("qcst.base_url");
        if (base == null) {
            throw new IOException("system property qcst.base_url is not set");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        return c;
    }

    /** Reads the JSON answer, from the error stream too when the HTTP status is 4xx/5xx. */
    public static JSONObject answer(HttpURLConnection c) throws IOException, JSONException {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        if (in == null) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        try (Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        } finally {
            c.disconnect();
        }
    }

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** One daemon thread: tasks run in submission order. */
    public static ExecutorService serialExecutor() {
        return Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "cloud-io");
            t.setDaemon(true);
            return t;
        });
    }

    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
