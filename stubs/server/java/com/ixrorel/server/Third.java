/*
 * Stand-in for the QQ and WeChat open APIs the app calls on sign-in (app/network/third):
 * graph.qq.com /oauth2.0/me and /user/get_user_info, api.weixin.qq.com /sns/oauth2/access_token
 * and /sns/userinfo. Ids and profiles are derived from the token/code the app sends, so one code
 * (or token) always means the same person; the avatar picture is made on first use.
 */
package com.ixrorel.server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WeChat userinfo succeeds only for a token that /sns/oauth2/access_token issued in this process
 * for the same openid; the QQ calls keep no state.
 */
final class Third {

    /** WeChat access tokens handed out, with the openid each belongs to. */
    private static final Map<String, String> WX_TOKENS = new ConcurrentHashMap<>();

    private Third() {
    }

    /** The answer for an open-API path (a String is sent as is), or null for other paths. */
    static Object answer(Store store, Server.Req r) {
        switch (r.path) {
            case "/oauth2.0/me": {
                String token = r.get("access_token");
                if (token == null) return "callback({\"error\":100016,\"error_description\":\"access token check failed\"})";
                return "callback(" + Server.GSON.toJson(Store.map("client_id", "qq-stand-in",
                        "openid", id("qqopen", token), "unionid", id("qqunion", token))) + ")";
            }
            case "/user/get_user_info": {
                String openid = r.get("openid");
                if (openid == null || r.get("access_token") == null) return Store.map("ret", 1002, "msg", "缺少 openid 或 access_token");
                String avatar = avatar(store, r.base, "qq", openid);
                return Store.map("ret", 0, "msg", "", "nickname", "QQ用户" + openid.substring(openid.length() - 4),
                        "gender", (openid.hashCode() & 1) == 0 ? "男" : "女",
                        "figureurl_qq_1", avatar, "figureurl_qq_2", avatar);
            }
            case "/sns/oauth2/access_token": {
                String code = r.get("code");
                if (code == null) return Store.map("errcode", 40029, "errmsg", "invalid code");
                String token = id("wxtoken", code + System.nanoTime()), openid = id("wxopen", code);
                // Tokens are never removed, so unlike WeChat, where a token lapses after
                // expires_in seconds, one stays valid here while the process runs.
                WX_TOKENS.put(token, openid);
                return Store.map("access_token", token, "expires_in", 7200, "refresh_token", id("wxrefresh", token),
                        "openid", openid, "scope", "snsapi_userinfo", "unionid", id("wxunion", code));
            }
            case "/sns/userinfo": {
                String openid = r.get("openid"), owner = WX_TOKENS.get(r.get("access_token", ""));
                if (owner == null || !owner.equals(openid)) return Store.map("errcode", 40003, "errmsg", "invalid openid");
                return Store.map("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4),
                        "sex", (openid.hashCode() & 1) + 1, "province", "", "city", "", "country", "CN",
                        "headimgurl", avatar(store, r.base, "wx", openid), "unionid", null);
            }
            default:
                return null;
        }
    }

    private static String id(String kind, String seed) {
        return kind.substring(0, 2).toUpperCase() + Server.md5((kind + "|" + seed).getBytes(StandardCharsets.UTF_8)).substring(0, 24);
    }

    private static String avatar(Store store, String base, String kind, String openid) {
        String key = "third/" + kind + "-" + openid + ".png";
        store.files.computeIfAbsent(key, k -> Media.png(k, 96, 96));
        return base + "/files/" + key;
    }
}
