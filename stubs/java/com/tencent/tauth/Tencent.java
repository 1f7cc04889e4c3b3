/*
 * Stand-in for the QQ Open SDK's sign-in (com.tencent.tauth.Tencent). There is no QQ app or QQ
 * service here, so this is NOT a real QQ sign-in: login(...) answers the listener as a granted
 * sign-in would, with a JSONObject holding openid, access_token and expires_in. The openid is made
 * once per app id on this install and kept; the access token is kept for its 90 days and then made
 * anew, so signing in again gives the same user. Both are random hex, like QQ's.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Locale;

public class Tencent {

    private static final String PREFS = "com.tencent.tauth.standin";
    private static final long TOKEN_LIFE_SECONDS = 90L * 24 * 60 * 60;

    private final String appId;
    private final Context context;
    private String accessToken;
    private String openId;
    private long expiresAtMillis;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** True once this instance has signed in and the token has not run out. */
    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAtMillis;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Signs in and answers the listener on the main thread (the scope, e.g. "all", is granted
     * whole). Without an app id it answers onError. Returns 0.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        // This stub never reads the activity or scope arguments, while the QQ SDK opens QQ or its
        // web sign-in from the activity and asks for that scope.
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(appId)) {
            main.post(() -> listener.onError(new UiError(-1, "appid is empty", null)));
            return 0;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openid = prefs.getString("openid_" + appId, null);
        String token = prefs.getString("token_" + appId, null);
        long expiresAt = prefs.getLong("expires_" + appId, 0);
        long now = System.currentTimeMillis();
        if (openid == null) {
            openid = randomHex();
        }
        if (token == null || expiresAt <= now) {
            token = randomHex();
            expiresAt = now + TOKEN_LIFE_SECONDS * 1000;
        }
        prefs.edit().putString("openid_" + appId, openid).putString("token_" + appId, token)
                .putLong("expires_" + appId, expiresAt).apply();
        accessToken = token;
        openId = openid;
        expiresAtMillis = expiresAt;
        JSONObject answer = new JSONObject();
        try {
            answer.put("openid", openid);
            answer.put("access_token", token);
            answer.put("expires_in", String.valueOf((expiresAt - now) / 1000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onComplete(answer));
        return 0;
    }

    /**
     * Hands a sign-in screen's result to the listener. The stand-in answers from login itself and
     * opens no screen, so there is never one to hand: returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static String randomHex() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format(Locale.US, "%02X", b));
        }
        return hex.toString();
    }
}
