/*
 * Stand-in for the app's backend: one handler per path a task's getPath() names. Each reads the
 * task's params (and the secret params from the signed "s" header), changes or reads the Store
 * and answers in the envelope ResponseBean parses: {"result":1,"msg":...,"data":...}; lists are
 * {"list","page","limit","count","total"}. Failures carry result 0, 1001/1002 for "log in".
 */
package com.ixrorel.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.ixrorel.server.Store.map;
import static com.ixrorel.server.Store.page;

class Api {

    private final Store store;
    private final Map<String, Function<Server.Req, Object>> routes = new HashMap<>();

    Api(Store store) {
        this.store = store;
        userRoutes();
        relationRoutes();
        creakRoutes();
        commentRoutes();
        materialRoutes();
        otherRoutes();
    }

    boolean serves(String path) {
        return routes.containsKey(path);
    }

    /** The envelope for the request's path. */
    Object handle(Server.Req r) {
        synchronized (store) {
            return routes.get(r.path).apply(r);
        }
    }

    static Map<String, Object> ok(Object data) {
        return map("result", 1, "msg", "成功", "data", data);
    }

    static Map<String, Object> fail(int code, String msg) {
        return map("result", code, "msg", msg, "errMsg", msg);
    }

    private static Server.Fail no(String msg) {
        return new Server.Fail(0, msg);
    }

    private void on(String path, Function<Server.Req, Object> handler) {
        routes.put(path, handler);
    }

    private Map<String, Object> list(Server.Req r, List<?> all) {
        return ok(page(all, r.num("page", 1), r.num("limit", 20)));
    }

    private Store.User user(String displayId) {
        Store.User u = displayId == null ? null : store.users.get(displayId);
        if (u == null) throw no("用户不存在");
        return u;
    }

    private Store.Creak creak(long id) {
        Store.Creak c = store.creaks.get(id);
        if (c == null || c.deleted) throw no("作品不存在或已删除");
        return c;
    }

    // ------------------------------------------------------------------ /user/login, /user/secure, /user/profile

    private void userRoutes() {
        on("/user/secure/sendSms", r -> {
            String mobile = r.get("mobile");
            if (mobile == null || !mobile.matches("\\d{6,15}")) throw no("手机号格式不正确");
            int type = (int) r.num("businessType", 1);
            Store.User owner = store.userByMobile(mobile);
            if (type == 2 && owner == null) throw no("该手机号还没有注册");
            if (type == 3 && owner != null && owner != r.user) throw no("该手机号已绑定其他账号");
            if (type == 4 && (r.login().mobile == null || !r.user.mobile.equals(mobile))) throw no("不是当前绑定的手机号");
            store.makeSmsCode(mobile);
            return ok(null);
        });
        on("/user/login/mobile", r -> {
            String mobile = r.get("mobile");
            store.useSmsCode(mobile, r.get("smsCode"));
            Store.User u = store.userByMobile(mobile);
            if (u == null) {
                u = store.newUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
                u.mobile = mobile;
            }
            return ok(store.memberView(r.base, u, store.login(u)));
        });
        on("/user/login/password", r -> {
            Store.User u = store.userByMobile(r.get("mobile"));
            if (u == null || u.password == null || !u.password.equalsIgnoreCase(r.get("password", "")))
                throw no("手机号或密码错误");
            return ok(store.memberView(r.base, u, store.login(u)));
        });
        on("/user/login/open", r -> {
            String type = r.get("type", "0"), uid = r.get("uid", r.get("openId"));
            if (uid == null) throw no("缺少第三方账号");
            String key = type + ":" + uid;
            Store.User u = null;
            for (Store.User x : store.users.values()) if (key.equals(x.openKey)) u = x;
            if (u == null) {
                u = store.newUser(r.get("nick", "新用户"));
                u.openKey = key;
                u.sex = (int) r.num("gender", 0);
                u.avatar = r.get("headface");
            }
            return ok(store.memberView(r.base, u, store.login(u)));
        });
        on("/user/login/logout", r -> {
            r.login();
            store.tokens.remove(r.token);
            return ok(null);
        });
        on("/user/secure/validateMobile", r -> {
            Store.User u = r.login();
            store.useSmsCode(u.mobile, r.get("smsCode"));
            return ok(null);
        });
        on("/user/secure/bindMobile", r -> {
            Store.User u = r.login();
            String mobile = r.get("mobile");
            store.useSmsCode(mobile, r.get("smsCode"));
            Store.User owner = store.userByMobile(mobile);
            if (owner != null && owner != u) throw no("该手机号已绑定其他账号");
            u.mobile = mobile;
            return ok(store.memberView(r.base, u, r.token));
        });
        on("/user/secure/modifyPassword", r -> {
            String mobile = r.get("mobile");
            store.useSmsCode(mobile, r.get("smsCode"));
            Store.User u = store.userByMobile(mobile);
            if (u == null) throw no("该手机号还没有注册");
            String password = r.get("password");
            if (password == null || password.length() < 6) throw no("密码不能为空");
            u.password = password.toLowerCase();
            return ok(null);
        });
        on("/user/profile/get", r -> {
            Store.User u = r.get("displayId") == null ? r.login() : user(r.get("displayId"));
            return ok(store.userDetailView(r.base, r.user, u));
        });
        on("/user/profile/modify", r -> {
            Store.User u = r.login();
            String nick = r.get("nickName", r.get("nickname"));
            if (nick != null) {
                if (nick.trim().isEmpty() || nick.length() > 20) throw no("昵称需为1到20个字");
                u.nickname = nick.trim();
            }
            if (r.get("birthday") != null) u.birthday = r.num("birthday", u.birthday);
            if (r.get("sex") != null) u.sex = (int) r.num("sex", u.sex);
            if (r.get("avatar") != null) u.avatar = r.get("avatar");
            if (r.get("signature") != null) u.signature = r.get("signature");
            if (r.get("duangUrl") != null) {
                u.duangUrl = r.get("duangUrl");
                u.duangDuration = r.num("duangDuration", 0);
            }
            u.profileSet = true;
            return ok(store.memberView(r.base, u, r.token));
        });
        on("/user/device/report", r -> {
            String device = r.device.has("deviceId") ? r.device.get("deviceId").getAsString() : "unknown";
            store.devices.put(device, map("status", r.num("status", 0), "user", r.user == null ? null : r.user.displayId,
                    "device", r.device, "time", System.currentTimeMillis()));
            return ok(null);
        });
    }

    // ------------------------------------------------------------------ /user/relation, /user/search

    private void relationRoutes() {
        on("/user/relation/follow", r -> ok(follow(r.login(), r.get("displayFollowId"))));
        on("/user/relation/follows", r -> {
            Store.User me = r.login();
            for (String id : Store.split(r.get("displayFollowIds"))) follow(me, id);
            return ok(null);
        });
        on("/user/relation/unFollow", r -> {
            Store.User me = r.login();
            Store.User t = user(r.get("displayFollowId"));
            if (!me.follows.remove(t.displayId)) throw no("还没有关注");
            return ok(store.relation(me, t.displayId));
        });
        on("/user/relation/getFans", r -> {
            Store.User of = r.get("displayId") == null ? r.login() : user(r.get("displayId"));
            return list(r, users(r, store.fans(of.displayId)));
        });
        on("/user/relation/getFollows", r -> {
            Store.User of = r.get("displayId") == null ? r.login() : user(r.get("displayId"));
            List<Store.User> follows = new ArrayList<>();
            for (String id : of.follows) follows.add(store.users.get(id));
            return list(r, users(r, follows));
        });
        on("/user/relation/black", r -> {
            Store.User me = r.login();
            Store.User t = user(r.get("displayBlackId"));
            if (t == me) throw no("不能拉黑自己");
            me.blacks.add(t.displayId);
            me.follows.remove(t.displayId);
            t.follows.remove(me.displayId);
            return ok(me.blacks.size());
        });
        on("/user/relation/unBlack", r -> {
            Store.User me = r.login();
            if (!me.blacks.remove(r.get("displayBlackId", ""))) throw no("不在黑名单中");
            return ok(null);
        });
        on("/user/relation/getBlacks", r -> {
            Store.User me = r.login();
            List<Store.User> blacks = new ArrayList<>();
            for (String id : me.blacks) blacks.add(store.users.get(id));
            return list(r, users(r, blacks));
        });
        on("/user/search/users", r -> list(r, users(r, matchingUsers(r))));
        on("/user/search/tips", r -> {
            List<Object> tips = new ArrayList<>();
            for (Store.User u : matchingUsers(r)) tips.add(map("tips", u.nickname));
            return list(r, tips);
        });
        on("/user/search/recommendFollows", r -> {
            List<Store.User> all = new ArrayList<>();
            for (Store.User u : store.users.values())
                if (r.user == null || u != r.user && !r.user.follows.contains(u.displayId) && !store.hidden(r.user, u.displayId))
                    all.add(u);
            all.sort(Comparator.comparingInt((Store.User u) -> store.fans(u.displayId).size()).reversed());
            return list(r, users(r, all));
        });
    }

    private int follow(Store.User me, String target) {
        Store.User t = user(target);
        if (t == me) throw no("不能关注自己");
        if (store.hidden(me, t.displayId)) throw no("对方在黑名单中");
        if (me.follows.add(t.displayId))
            store.addMessage(t.displayId, Store.MSG_FANS, me.displayId, 0, "关注了你", me.nickname + " 关注了你", null, null);
        return store.relation(me, t.displayId);
    }

    private List<Store.User> matchingUsers(Server.Req r) {
        String key = r.get("keyword", "").toLowerCase();
        List<Store.User> out = new ArrayList<>();
        for (Store.User u : store.users.values())
            if (!key.isEmpty() && (u.nickname.toLowerCase().contains(key) || u.displayId.equals(key)) && !store.hidden(r.user, u.displayId))
                out.add(u);
        return out;
    }

    private List<Object> users(Server.Req r, List<Store.User> users) {
        List<Object> out = new ArrayList<>();
        for (Store.User u : users) out.add(store.userView(r.base, r.user, u));
        return out;
    }

    // ------------------------------------------------------------------ /ixrorel/creak, /ixrorel/speech

    private void creakRoutes() {
        on("/ixrorel/creak/getCategoryList", r -> {
            List<Object> sorts = new ArrayList<>();
            for (JsonObject t : store.seedList("feedTabs"))
                sorts.add(map("id", 0L, "name", t.get("name").getAsString(), "sortType", t.get("sortType").getAsInt(),
                        "cover", Store.url(r.base, "img/tab-" + t.get("sortType").getAsInt() + ".png")));
            for (JsonObject t : store.seedList("textCategories"))
                sorts.add(map("id", t.get("id").getAsLong(), "name", t.get("name").getAsString(), "sortType", 0,
                        "cover", Store.url(r.base, "img/text-" + t.get("id").getAsLong() + ".png")));
            return ok(page(sorts, 1, 100));
        });
        on("/ixrorel/creak/getRecommendCreakList", r -> feed(r, visible(r, null)));
        on("/ixrorel/creak/getCreakListByCategory", r -> {
            long category = r.num("categoryId", -1);
            return feed(r, visible(r, c -> c.categoryId == category));
        });
        on("/ixrorel/creak/ranks", r -> {
            List<Store.Creak> all = visible(r, null);
            all.sort(Comparator.comparingInt((Store.Creak c) -> store.likeCount(70000, c.id) + store.commentCount(c.id)).reversed());
            return feed(r, all);
        });
        on("/ixrorel/creak/getFollowCreakList", r ->
                feed(r, r.user == null ? new ArrayList<>() : visible(r, c -> r.user.follows.contains(c.uid))));
        on("/ixrorel/creak/getUserCreakList", r -> {
            Store.User of = r.get("displayId") == null ? r.login() : user(r.get("displayId"));
            return creaks(r, visible(r, c -> c.uid.equals(of.displayId)));
        });
        on("/ixrorel/creak/getUserFavoriteCreakList", r -> {
            Store.User of = r.get("displayId") == null ? r.login() : user(r.get("displayId"));
            return creaks(r, visible(r, c -> store.liked(70000, c.id, of)));
        });
        on("/ixrorel/creak/getCreak", r -> {
            Store.Creak c = creak(r.num("creakId", -1));
            return ok(store.creakView(r.base, r.user, c));
        });
        on("/ixrorel/creak/getSimilaryDetail", r -> {
            Store.Creak c = creak(r.num("creakId", -1));
            JsonObject essay = store.byId("essays", c.textId);
            if (essay == null) throw no("作品没有使用文本");
            List<Store.Creak> all = visible(r, x -> x.textId == c.textId);
            java.util.Set<String> readers = new java.util.HashSet<>();
            for (Store.Creak x : all) readers.add(x.uid);
            return ok(map("creakCount", (long) all.size(), "userCount", (long) readers.size(), "text", essay(essay),
                    "user", store.userView(r.base, r.user, store.users.get(firstReader(c.textId)))));
        });
        on("/ixrorel/creak/getCreakListByText", r -> {
            long text = r.num("textId", -1);
            return creaks(r, visible(r, c -> c.textId == text));
        });
        on("/ixrorel/creak/getOriginalCreakList", r -> {
            long text = r.num("textId", -1);
            String author = firstReader(text);
            return creaks(r, visible(r, c -> c.textId == text && c.uid.equals(author)));
        });
        on("/ixrorel/creak/create", r -> {
            Store.User me = r.login();
            String audio = r.get("audioUrl");
            if (audio == null) throw no("缺少音频");
            Store.Creak c = new Store.Creak();
            c.id = store.nextId();
            c.uid = me.displayId;
            c.audioUrl = audio;
            c.cover = r.get("cover");
            c.duration = r.num("duration", 0);
            c.textId = r.num("textId", 0);
            c.lyricText = r.get("lyricText");
            JsonObject essay = store.byId("essays", c.textId);
            c.categoryId = essay == null ? 0 : essay.get("categoryId").getAsLong();
            c.title = essay != null ? Store.firstSentence(essay.get("content").getAsString()) : me.nickname + "的声音";
            c.createTime = System.currentTimeMillis();
            store.creaks.put(c.id, c);
            return ok(store.creakView(r.base, me, c));
        });
        on("/ixrorel/creak/deleteCreak", r -> {
            Store.User me = r.login();
            Store.Creak c = creak(r.num("creakId", -1));
            if (!c.uid.equals(me.displayId)) throw no("只能删除自己的作品");
            c.deleted = true;
            return ok(1);
        });
        on("/ixrorel/creak/getCreakConfig", r -> ok(store.seed.getAsJsonObject("recordConfig")));
        on("/ixrorel/creak/recordTips", r -> {
            List<Object> tips = new ArrayList<>();
            for (com.google.gson.JsonElement t : store.seed.getAsJsonArray("recordTips")) tips.add(map("tital", t.getAsString()));
            return list(r, tips);
        });
        on("/ixrorel/speech/qsr", r -> {
            JsonObject essay = store.byId("essays", r.num("textId", 0));
            String text = essay != null ? essay.get("content").getAsString() : r.get("text", "");
            long duration = r.num("duration", text.length() * 300L);
            JsonObject photo = bestPhoto(text);
            return ok(map("list", lyrics(text, duration),
                    "photo", photo == null ? null : map("url", Store.url(r.base, "photo/" + photo.get("id").getAsLong() + ".png"))));
        });
    }

    /** Live creaks, newest first, without those the viewer's blacklist hides. */
    private List<Store.Creak> visible(Server.Req r, java.util.function.Predicate<Store.Creak> filter) {
        List<Store.Creak> out = new ArrayList<>();
        for (Store.Creak c : store.liveCreaks())
            if (!store.hidden(r.user, c.uid) && (filter == null || filter.test(c))) out.add(c);
        return out;
    }

    private Map<String, Object> feed(Server.Req r, List<Store.Creak> creaks) {
        List<Object> feeds = new ArrayList<>();
        for (Store.Creak c : creaks) feeds.add(store.feedView(r.base, r.user, c));
        Map<String, Object> answer = list(r, feeds);
        answer.put("expireTime", 0);
        return answer;
    }

    private Map<String, Object> creaks(Server.Req r, List<Store.Creak> creaks) {
        List<Object> out = new ArrayList<>();
        for (Store.Creak c : creaks) out.add(store.creakView(r.base, r.user, c));
        return list(r, out);
    }

    /** LyricBean lines: the text cut at punctuation, the time shared out by length (ms). */
    static List<Map<String, Object>> lyrics(String text, long duration) {
        List<String> lines = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if ("，。！？；,.!?;\n".indexOf(ch) >= 0) {
                if (cur.length() > 0) lines.add(cur.toString());
                cur.setLength(0);
            } else if (ch != ' ') {
                cur.append(ch);
            }
        }
        if (cur.length() > 0) lines.add(cur.toString());
        int chars = 0;
        for (String l : lines) chars += l.length();
        List<Map<String, Object>> out = new ArrayList<>();
        long at = 0;
        int done = 0;
        for (String l : lines) {
            done += l.length();
            long end = duration * done / Math.max(1, chars);
            out.add(map("text", l, "start", (int) at, "end", (int) end));
            at = end;
        }
        return out;
    }

    /** The text's original author: who read it first (the earliest live creak on it). */
    private String firstReader(long textId) {
        String first = null;
        for (Store.Creak c : store.liveCreaks()) if (c.textId == textId) first = c.uid;
        return first;
    }

    /** The photo whose tags and title share the most characters with the text. */
    private JsonObject bestPhoto(String text) {
        JsonObject best = null;
        int bestScore = 0;
        for (JsonObject p : store.seedList("photos")) {
            int score = 0;
            for (String tag : (p.get("tags").getAsString() + "," + p.get("title").getAsString()).split(","))
                if (!tag.isEmpty() && text.contains(tag)) score += tag.length();
            if (score > bestScore) {
                best = p;
                bestScore = score;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------ /interaction

    private void commentRoutes() {
        on("/interaction/comment/create", r -> {
            Store.User me = r.login();
            Store.Creak c = creak(r.num("contentId", -1));
            return ok(newComment(r, me, c, null));
        });
        on("/interaction/comment/replay", r -> {
            Store.User me = r.login();
            Store.Comment parent = store.comments.get(r.num("commentId", r.num("parentId", -1)));
            if (parent == null || parent.deleted) throw no("评论不存在或已删除");
            return ok(newComment(r, me, creak(parent.contentId), parent));
        });
        on("/interaction/comment/delete", r -> {
            Store.User me = r.login();
            Store.Comment c = store.comments.get(r.num("commentId", -1));
            if (c == null || c.deleted) throw no("评论不存在或已删除");
            Store.Creak creak = store.creaks.get(c.contentId);
            if (!c.uid.equals(me.displayId) && (creak == null || !creak.uid.equals(me.displayId))) throw no("只能删除自己的评论");
            c.deleted = true;
            for (Store.Comment reply : store.replies(c.id)) reply.deleted = true;
            return ok(null);
        });
        on("/interaction/comment/getCommentList", r -> {
            long id = r.num("contentId", -1);
            List<Object> out = new ArrayList<>();
            List<Store.Comment> all = new ArrayList<>(store.comments.values());
            for (int i = all.size() - 1; i >= 0; i--) {
                Store.Comment c = all.get(i);
                if (c.contentId == id && c.parentId == 0 && !c.deleted && !store.hidden(r.user, c.uid))
                    out.add(store.commentView(r.base, r.user, c, true));
            }
            return list(r, out);
        });
        on("/interaction/comment/getReplayCommentList", r -> {
            List<Object> out = new ArrayList<>();
            for (Store.Comment c : store.replies(r.num("commentId", r.num("parentId", -1))))
                if (!store.hidden(r.user, c.uid)) out.add(store.commentView(r.base, r.user, c, false));
            return list(r, out);
        });
        on("/interaction/comment/getHotComment", r -> {
            long id = r.num("contentId", -1);
            Store.Comment best = null;
            int bestDigs = 0;
            for (Store.Comment c : store.comments.values()) {
                int digs = store.likeCount(70001, c.id);
                if (c.contentId == id && !c.deleted && digs > bestDigs) {
                    best = c;
                    bestDigs = digs;
                }
            }
            if (best == null) throw no("还没有神评论");
            return ok(store.commentView(r.base, r.user, best, false));
        });
        on("/interaction/comment/getBarrageList", r -> {
            long id = r.num("contentId", -1);
            long from = r.num("viewTime", 0);
            List<Store.Comment> all = new ArrayList<>();
            for (Store.Comment c : store.comments.values())
                if (c.contentId == id && !c.deleted && !store.hidden(r.user, c.uid) && c.viewTime >= from) all.add(c);
            all.sort(Comparator.comparingLong(c -> c.viewTime));
            List<Object> out = new ArrayList<>();
            for (Store.Comment c : all) out.add(store.commentView(r.base, r.user, c, false));
            Map<String, Object> answer = ok(page(out, 1, 100));
            answer.put("expireTime", 30);
            return answer;
        });
        on("/interaction/dig/dig", r -> {
            Store.User me = r.login();
            int business = (int) r.num("businessId", 70000);
            long id = r.num("contentId", -1);
            String owner = business == 70001 ? commentOwner(id) : creak(id).uid;
            if (!store.likes.add(business + ":" + id + ":" + me.displayId)) throw no("已经赞过了");
            Store.Creak c = business == 70001 ? store.creaks.get(store.comments.get(id).contentId) : store.creaks.get(id);
            store.addMessage(owner, Store.MSG_PRAISE, me.displayId, c.id, business == 70001 ? "赞了你的评论" : "赞了你的作品",
                    c.title, null, c.cover);
            return ok(store.likeCount(business, id));
        });
        on("/interaction/dig/unDig", r -> {
            Store.User me = r.login();
            int business = (int) r.num("businessId", 70000);
            long id = r.num("contentId", -1);
            if (!store.likes.remove(business + ":" + id + ":" + me.displayId)) throw no("还没有赞过");
            return ok(store.likeCount(business, id));
        });
        on("/interaction/feedback/feedback", r -> {
            String content = r.get("content");
            long business = r.num("businessId", 90000);
            // content is a FeedbackBean as JSON; the description is its "content"
            String text = content == null || !content.startsWith("{") ? null
                    : Store.str(new JsonParser().parse(content).getAsJsonObject(), "content");
            if (business == 90000 && (text == null || text.trim().isEmpty())) throw no("请填写反馈内容");
            long id = store.nextId();
            store.feedback.add(map("id", id, "businessId", business, "toUserId", r.get("toUserId"),
                    "contentId", r.get("contentId"), "content", content,
                    "from", r.user == null ? null : r.user.displayId, "time", System.currentTimeMillis()));
            return ok(String.valueOf(id));
        });
    }

    private String commentOwner(long commentId) {
        Store.Comment c = store.comments.get(commentId);
        if (c == null || c.deleted) throw no("评论不存在或已删除");
        return c.uid;
    }

    private Map<String, Object> newComment(Server.Req r, Store.User me, Store.Creak creak, Store.Comment parent) {
        String text = r.get("content", "").trim(), audio = r.get("audioUrl", r.get("audioPath"));
        if (text.isEmpty() && audio == null) throw no("评论内容不能为空");
        if (text.length() > 500) throw no("评论太长了");
        long parentId = parent == null ? 0 : parent.parentId != 0 ? parent.parentId : parent.id;
        String to = parent != null ? parent.uid : r.get("toUserId", creak.uid);
        Store.Comment c = store.addComment(creak, parentId, me.displayId, to, text, r.num("duration", 0), audio,
                r.num("viewTime", 0));
        return store.commentView(r.base, me, c, false);
    }

    // ------------------------------------------------------------------ /material

    private void materialRoutes() {
        on("/material/music/categorys", r -> categories(r, "musicCategories", 1));
        on("/material/effect/categorys", r -> categories(r, "effectCategories", 2));
        on("/material/music/getList", r -> list(r, music(r, "music", r.num("categoryId", -1), null)));
        on("/material/effect/getList", r -> list(r, music(r, "effects", r.num("categoryId", -1), null)));
        on("/material/music/search", r -> list(r, music(r, "music", -1, r.get("keyword", ""))));
        on("/material/effect/search", r -> list(r, music(r, "effects", -1, r.get("keyword", ""))));
        on("/material/music/search_tips", r -> list(r, tips(store.seedList("music"), "title", r.get("keyword", ""))));
        on("/material/effect/searchTips", r -> list(r, tips(store.seedList("effects"), "title", r.get("keyword", ""))));
        on("/material/effect/recommendList", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject e : store.seedList("effects"))
                if (e.has("recommend") && e.get("recommend").getAsBoolean()) {
                    long id = e.get("id").getAsLong();
                    out.add(map("id", String.valueOf(id), "title", e.get("title").getAsString(),
                            "url", Store.url(r.base, "effect/" + id + ".wav"), "cover", Store.url(r.base, "img/effect-" + id + ".png"),
                            "duration", e.get("seconds").getAsInt() * 1000));
                }
            return list(r, out);
        });
        on("/material/template/getList", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject t : store.seedList("templates")) {
                if (t.get("businessId").getAsLong() != r.num("businessId", 0)) continue;
                long id = t.get("id").getAsLong();
                String file = "template/" + id + ".png";
                out.add(map("id", id, "appId", t.get("businessId").getAsLong(), "name", t.get("name").getAsString(),
                        "alias", t.get("name").getAsString(), "resourceType", t.get("resourceType").getAsString(),
                        "version", t.get("version").getAsString(), "status", 1, "downloadUrl", Store.url(r.base, file),
                        "md5Sum", Server.md5(store.files.get(file)), "createTime", 0L, "updateTime", 0L));
            }
            return list(r, out);
        });
        on("/material/text/categorys", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject t : store.seedList("textCategories"))
                out.add(map("id", t.get("id").getAsString(), "name", t.get("name").getAsString(),
                        "cover", Store.url(r.base, "img/text-" + t.get("id").getAsLong() + ".png")));
            return list(r, out);
        });
        on("/material/text/getList", r -> {
            long category = r.num("categoryId", -1);
            return list(r, essays(e -> e.get("categoryId").getAsLong() == category));
        });
        on("/material/text/recommendList", r -> {
            List<JsonObject> all = store.seedList("essays");
            Map<Long, Integer> reads = new HashMap<>();
            for (Store.Creak c : store.liveCreaks()) reads.merge(c.textId, 1, Integer::sum);
            all.sort(Comparator.comparingInt((JsonObject e) -> reads.getOrDefault(e.get("id").getAsLong(), 0)).reversed());
            List<Object> out = new ArrayList<>();
            for (JsonObject e : all) out.add(essay(e));
            return list(r, out);
        });
        on("/material/text/search", r -> {
            String key = r.get("keyword", "");
            return list(r, essays(e -> !key.isEmpty() && (e.get("content").getAsString().contains(key) || e.get("tag").getAsString().contains(key))));
        });
        on("/material/text/searchTips", r -> list(r, tips(store.seedList("essays"), "tag", r.get("keyword", ""))));
        on("/material/photo/titles", r -> {
            List<String> titles = new ArrayList<>();
            for (JsonObject p : photos(r.get("text", ""), 0)) titles.add(p.get("title").getAsString());
            return ok(titles);
        });
        on("/material/photo/matchs", r -> {
            String tags = r.get("tags", "");
            List<Object> out = new ArrayList<>();
            for (JsonObject p : photos(r.get("text", ""), r.num("type", 0))) {
                if (!(p.get("tags").getAsString() + "," + p.get("title").getAsString()).contains(tags)) continue;
                long id = p.get("id").getAsLong();
                String url = Store.url(r.base, "photo/" + id + ".png");
                out.add(map("photoId", id, "title", p.get("title").getAsString(), "photoUrl", url,
                        "width", p.get("width").getAsInt(), "height", p.get("height").getAsInt(), "staus", 1, "level", 1,
                        "safeLevel", 1, "tags", p.get("tags").getAsString(), "createTime", 0L, "updateTime", 0L,
                        "covers", Store.cover(r.base, "photo/" + id + ".png")));
            }
            return list(r, out);
        });
    }

    /** The photos of a type (0 pictures, 1 colours), those whose tags and title the text holds most first. */
    private List<JsonObject> photos(String text, long type) {
        List<JsonObject> all = store.seedList("photos");
        all.removeIf(p -> (p.has("type") ? p.get("type").getAsLong() : 0) != type);
        all.sort(Comparator.comparingInt((JsonObject p) -> {
            int score = 0;
            for (String tag : (p.get("tags").getAsString() + "," + p.get("title").getAsString()).split(","))
                if (!tag.isEmpty() && text.contains(tag)) score += tag.length();
            return score;
        }).reversed());
        return all;
    }

    private Map<String, Object> categories(Server.Req r, String list, int type) {
        List<Object> out = new ArrayList<>();
        long parent = r.num("parentId", 0);
        for (JsonObject c : store.seedList(list))
            if (parent == 0)
                out.add(map("categoryId", c.get("id").getAsLong(), "name", c.get("name").getAsString(),
                        "alias", c.get("name").getAsString(), "parentId", "0", "status", 1, "type", type));
        return list(r, out);
    }

    /** MusicBean items of a category or matching a keyword; effects carry effectUrl. */
    private List<Object> music(Server.Req r, String list, long category, String keyword) {
        boolean effect = list.equals("effects");
        List<Object> out = new ArrayList<>();
        for (JsonObject m : store.seedList(list)) {
            String title = m.get("title").getAsString(), actor = Store.str(m, "actor"), tags = Store.str(m, "tags");
            boolean hit = keyword == null ? m.get("categoryId").getAsLong() == category
                    : !keyword.isEmpty() && (title.contains(keyword) || actor != null && actor.contains(keyword)
                    || tags != null && tags.contains(keyword));
            if (!hit) continue;
            long id = m.get("id").getAsLong();
            String audio = Store.url(r.base, (effect ? "effect/" : "music/") + id + ".wav");
            String cover = Store.url(r.base, "img/" + (effect ? "effect-" : "music-") + id + ".png");
            out.add(map("musicId", id, "title", title, "shortTitle", title, "audioUrl", effect ? null : audio,
                    "effectUrl", effect ? audio : null, "duration", m.get("seconds").getAsLong() * 1000,
                    "cover", cover, "smallCover", cover, "level", 1, "actor", actor, "tags", tags,
                    "createTime", 0L, "updateTime", 0L));
        }
        return out;
    }

    private static List<Object> tips(List<JsonObject> items, String field, String keyword) {
        List<Object> out = new ArrayList<>();
        Map<String, Boolean> seen = new LinkedHashMap<>();
        for (JsonObject o : items) {
            String v = o.get(field).getAsString();
            if (!keyword.isEmpty() && v.contains(keyword) && seen.put(v, true) == null) out.add(map("tips", v));
        }
        return out;
    }

    private List<Object> essays(java.util.function.Predicate<JsonObject> filter) {
        List<Object> out = new ArrayList<>();
        for (JsonObject e : store.seedList("essays")) if (filter.test(e)) out.add(essay(e));
        return out;
    }

    /** EssayBean. */
    private static Map<String, Object> essay(JsonObject e) {
        return map("id", e.get("id").getAsLong(), "categoryId", e.get("categoryId").getAsLong(),
                "content", e.get("content").getAsString(), "tag", e.get("tag").getAsString(), "level", e.get("level").getAsFloat());
    }

    // ------------------------------------------------------------------ /message, /app/version, /upload

    private void otherRoutes() {
        on("/message/message/getGroupList", r -> {
            Store.User me = r.login();
            List<Object> groups = new ArrayList<>();
            for (int type = 1; type < Store.MSG_NAMES.length; type++) {
                List<Store.Message> all = store.messagesOf(me.displayId, type);
                int unread = 0;
                for (Store.Message m : all) if (!m.read) unread++;
                groups.add(map("msgType", type, "msgName", Store.MSG_NAMES[type], "noReadNum", unread,
                        "cover", Store.url(r.base, "icon/msg-" + type + ".png"),
                        "firstMessage", all.isEmpty() ? null : store.messageView(r.base, me, all.get(0))));
            }
            return list(r, groups);
        });
        on("/message/message/getMessageList", r -> {
            Store.User me = r.login();
            List<Object> out = new ArrayList<>();
            List<Store.Message> all = store.messagesOf(me.displayId, (int) r.num("msgType", 0));
            Map<String, Object> answer = list(r, all);
            @SuppressWarnings("unchecked") Map<String, Object> data = (Map<String, Object>) answer.get("data");
            for (Object o : (List<?>) data.get("list")) {
                Store.Message m = (Store.Message) o;
                m.read = true;
                out.add(store.messageView(r.base, me, m));
            }
            data.put("list", out);
            return answer;
        });
        on("/message/message/queryNewMessage", r -> {
            Store.User me = r.login();
            Map<String, Integer> counts = new LinkedHashMap<>();
            int all = 0;
            for (int type = 1; type < Store.MSG_NAMES.length; type++) {
                int n = 0;
                for (Store.Message m : store.messagesOf(me.displayId, type)) if (!m.read) n++;
                counts.put(String.valueOf(type), n);
                all += n;
            }
            counts.put("all", all);
            return ok(counts);
        });
        on("/app/version/checkVersion", r -> {
            JsonObject release = store.seed.getAsJsonObject("release");
            String mine = r.device.has("appVersion") ? r.device.get("appVersion").getAsString() : "0";
            if (release == null || !release.has("file") || newer(mine, release.get("version").getAsString()) >= 0)
                return ok(null);
            byte[] apk = store.files.get(release.get("file").getAsString());
            return ok(map("version", release.get("version").getAsString(), "force", release.get("force").getAsInt(),
                    "url", Store.url(r.base, release.get("file").getAsString()), "md5Sum", apk == null ? null : Server.md5(apk)));
        });
        on("/app/version/checkPluginVersion", r -> ok(store.seed.getAsJsonArray("plugins")));
        on("/app/launch/getMediaList", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject m : store.seedList("launchMedia")) {
                long id = m.get("id").getAsLong();
                String cover = Store.url(r.base, "launch/" + id + ".png");
                out.add(map("id", id, "appId", 1, "cover", cover, "imageUrl", cover, "title", m.get("title").getAsString(),
                        "mediaUrl", Store.url(r.base, "launch/" + id + ".wav"), "mediaType", 1, "status", 1));
            }
            return list(r, out);
        });
        on("/upload/getUploadConfig", r -> {
            String business = r.get("businessId", "10001");
            if (!business.matches("\\d+")) throw no("未知的业务");
            return ok(store.uploadConfig(r.base, r.user, business, r.get("fileName")));
        });
    }

    /** Compares dotted versions: negative when a is older than b. */
    static int newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return p - q;
        }
        return 0;
    }
}
