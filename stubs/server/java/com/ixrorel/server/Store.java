/*
 * Stand-in for the app's backend: its state, in memory, seeded from stubs/server/seed.json
 * (material, a few users and creaks). Everything the app sends (logins, profiles, creaks,
 * comments, likes, follows, blacklist, feedback, uploads) changes it; the answers are computed
 * from it, and the JSON shapes the app's beans read are made here (the *View methods).
 */
package com.ixrorel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    static final int MSG_SYSTEM = 1, MSG_FANS = 2, MSG_PRAISE = 3, MSG_COMMENT = 4;
    static final String[] MSG_NAMES = {"", "系统消息", "新的粉丝", "收到的赞", "收到的评论"};

    static class User {
        String displayId, nickname, avatar, signature, mobile, password, openKey, duangUrl;
        long birthday, duangDuration, createTime;
        int sex;
        boolean profileSet = true;
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> blacks = new LinkedHashSet<>();
    }

    static class Creak {
        long id, textId, categoryId, duration, createTime;
        String uid, title, audioUrl, cover, lyricText;
        int shareCount;
        boolean deleted;
    }

    static class Comment {
        long id, contentId, parentId, duration, createTime, viewTime;
        String uid, toUid, content, audioUrl;
        boolean deleted;
    }

    static class Message {
        long id, contentId, createTime;
        int type;
        String toUid, fromUid, title, text, audioUrl, cover;
        boolean read;
    }

    final JsonObject seed;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<Long, Creak> creaks = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** "businessId:contentId:displayId" for each like (70000 creaks, 70001 comments). */
    final Set<String> likes = new LinkedHashSet<>();
    final List<Map<String, Object>> feedback = new ArrayList<>();
    final List<Map<String, Object>> uploads = new ArrayList<>();
    final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
    final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    final AtomicInteger reports = new AtomicInteger();
    private final AtomicLong ids = new AtomicLong(1000);
    private final AtomicLong userIds = new AtomicLong(200000);
    private final SecureRandom random = new SecureRandom();
    private final String uploadSecret = UUID.randomUUID().toString();

    Store() {
        seed = loadSeed();
        Media.make(this);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.displayId = o.get("displayId").getAsString();
            u.nickname = o.get("nickname").getAsString();
            u.mobile = str(o, "mobile");
            u.password = o.has("password") ? Server.md5(o.get("password").getAsString().getBytes(StandardCharsets.UTF_8)) : null;
            u.sex = o.has("sex") ? o.get("sex").getAsInt() : 0;
            u.birthday = o.has("birthday") ? time(o.get("birthday").getAsString()) : 0;
            u.signature = str(o, "signature");
            u.avatar = "avatar/" + u.displayId + ".png";
            if (o.has("duangSeconds")) {
                u.duangUrl = "duang/" + u.displayId + ".wav";
                u.duangDuration = o.get("duangSeconds").getAsLong() * 1000;
            }
            u.createTime = time("2026-01-01 00:00");
            users.put(u.displayId, u);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray a = e.getAsJsonArray();
            users.get(a.get(0).getAsString()).follows.add(a.get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("creaks")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject essay = byId("essays", o.get("textId").getAsLong());
            Creak c = new Creak();
            c.id = o.get("id").getAsLong();
            c.uid = o.get("author").getAsString();
            c.textId = o.get("textId").getAsLong();
            c.categoryId = essay.get("categoryId").getAsLong();
            c.title = firstSentence(essay.get("content").getAsString());
            c.duration = o.get("seconds").getAsLong() * 1000;
            c.audioUrl = "creak/" + c.id + ".wav";
            c.cover = "cover/creak-" + c.id + ".png";
            c.lyricText = Server.GSON.toJson(Api.lyrics(essay.get("content").getAsString(), c.duration));
            c.createTime = time(o.get("createTime").getAsString());
            creaks.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("likes")) {
            JsonArray a = e.getAsJsonArray();
            likes.add("70000:" + a.get(1).getAsLong() + ":" + a.get(0).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Creak c = creaks.get(o.get("creak").getAsLong());
            addComment(c, 0, o.get("author").getAsString(), c.uid, o.get("content").getAsString(), 0, null,
                    o.has("viewTime") ? o.get("viewTime").getAsLong() : 0);
        }
    }

    // ------------------------------------------------------------------ seed

    private static JsonObject loadSeed() {
        try {
            String path = System.getProperty("ixrorel.server.seed");
            File file = new File(path != null ? path : "stubs/server/seed.json");
            Reader reader;
            if (file.isFile()) {
                reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
            } else {
                InputStream in = Store.class.getResourceAsStream("/seed.json");
                if (in == null) throw new IllegalStateException("seed.json not found: " + file.getAbsolutePath());
                reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            }
            try (Reader r = reader) {
                return new JsonParser().parse(r).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the seed of the server stand-in", e);
        }
    }

    JsonObject byId(String list, long id) {
        for (JsonElement e : seed.getAsJsonArray(list))
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    List<JsonObject> seedList(String list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(list)) out.add(e.getAsJsonObject());
        return out;
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static long time(String text) {
        try {
            String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
            return new SimpleDateFormat(pattern).parse(text).getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException("bad date in seed: " + text);
        }
    }

    static String firstSentence(String text) {
        String[] parts = text.split("[，。！？,.!?\\n]");
        return parts.length > 0 && !parts[0].isEmpty() ? parts[0] : text;
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    // ------------------------------------------------------------------ users, tokens, SMS

    synchronized User userByToken(String token) {
        String id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    synchronized User newUser(String nickname) {
        User u = new User();
        u.displayId = String.valueOf(userIds.incrementAndGet());
        u.nickname = nickname;
        u.avatar = "avatar/default.png";   // the default picture until the user sets one
        u.createTime = System.currentTimeMillis();
        u.profileSet = false;
        users.put(u.displayId, u);
        addMessage(u.displayId, MSG_SYSTEM, null, 0, "欢迎来到声音的世界",
                Server.GSON.toJson(Collections.singletonList(map("cover", null, "coverAspect", 0.5,
                        "text", "欢迎你，" + nickname + "！选一段文字，读给大家听吧。", "mediaUrl", null))), null, null);
        return u;
    }

    String login(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String token = Server.hex(b);
        tokens.put(token, u.displayId);
        return token;
    }

    String makeSmsCode(String mobile) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000)});
        // The code is only printed to the server's console, not sent by text message, so whoever
        // runs the server reads it there. Each new request for the same mobile replaces the
        // earlier code, which stays valid for ten minutes.
        System.out.println("[server stand-in] SMS code for " + mobile + ": " + code);
        return code;
    }

    String smsCode(String mobile) {
        String[] c = smsCodes.get(mobile);
        return c == null ? null : c[0];
    }

    /** Uses up the code sent to the mobile; fails when it is wrong or too old. */
    void useSmsCode(String mobile, String code) {
        String[] c = mobile == null ? null : smsCodes.get(mobile);
        if (c == null || code == null || !c[0].equals(code.trim()) || Long.parseLong(c[1]) < System.currentTimeMillis())
            throw new Server.Fail(0, "验证码错误或已过期");
        smsCodes.remove(mobile);
    }

    // ------------------------------------------------------------------ relations, likes

    int relation(User viewer, String target) {
        if (viewer == null || target == null || viewer.displayId.equals(target)) return 0;
        User t = users.get(target);
        boolean a = viewer.follows.contains(target), b = t != null && t.follows.contains(viewer.displayId);
        return a && b ? 3 : a ? 1 : b ? 2 : 0;
    }

    List<User> fans(String id) {
        List<User> out = new ArrayList<>();
        for (User u : users.values()) if (u.follows.contains(id)) out.add(u);
        return out;
    }

    boolean liked(int business, long contentId, User u) {
        return u != null && likes.contains(business + ":" + contentId + ":" + u.displayId);
    }

    int likeCount(int business, long contentId) {
        String prefix = business + ":" + contentId + ":";
        int n = 0;
        for (String l : likes) if (l.startsWith(prefix)) n++;
        return n;
    }

    boolean hidden(User viewer, String author) {
        User a = users.get(author);
        return viewer != null && (viewer.blacks.contains(author) || a != null && a.blacks.contains(viewer.displayId));
    }

    // ------------------------------------------------------------------ creaks, comments, messages

    List<Creak> liveCreaks() {
        List<Creak> out = new ArrayList<>();
        for (Creak c : creaks.values()) if (!c.deleted) out.add(c);
        out.sort((a, b) -> Long.compare(b.createTime, a.createTime));
        return out;
    }

    /** Top-level comments, as the comment list counts them in its total. */
    int commentCount(long creakId) {
        int n = 0;
        for (Comment c : comments.values()) if (c.contentId == creakId && c.parentId == 0 && !c.deleted) n++;
        return n;
    }

    Comment addComment(Creak creak, long parentId, String uid, String toUid, String content, long duration,
                       String audioUrl, long viewTime) {
        Comment c = new Comment();
        c.id = nextId();
        c.contentId = creak.id;
        c.parentId = parentId;
        c.uid = uid;
        c.toUid = toUid;
        c.content = content;
        c.duration = duration;
        c.audioUrl = audioUrl;
        c.viewTime = viewTime;
        c.createTime = System.currentTimeMillis();
        comments.put(c.id, c);
        addMessage(toUid, MSG_COMMENT, uid, creak.id, parentId == 0 ? "评论了你的作品" : "回复了你的评论",
                content, audioUrl, creak.cover);
        return c;
    }

    void addMessage(String to, int type, String from, long contentId, String title, String text, String audioUrl,
                    String cover) {
        if (to == null || to.equals(from)) return;
        Message m = new Message();
        m.id = nextId();
        m.toUid = to;
        m.type = type;
        m.fromUid = from;
        m.contentId = contentId;
        m.title = title;
        m.text = text;
        m.audioUrl = audioUrl;
        m.cover = cover;
        m.createTime = System.currentTimeMillis();
        messages.add(m);
    }

    List<Message> messagesOf(String uid, int type) {
        List<Message> out = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.toUid.equals(uid) && (type == 0 || m.type == type)) out.add(m);
        }
        return out;
    }

    // ------------------------------------------------------------------ uploads

    /** An OssBean for one upload to this server's /upload/post, valid for an hour. */
    Map<String, Object> uploadConfig(String base, User user, String businessId, String fileName) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : "";
        String key = "upload/" + businessId + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
        // The policy is a flat JSON object with epoch milliseconds for expiration, plus the key,
        // maxSize and uploader fields. An OSS PostObject policy instead has an ISO 8601 expiration
        // and a conditions array. receiveUpload only checks these flat fields.
        String policy = Base64.getEncoder().encodeToString(Server.GSON.toJson(map(
                "expiration", System.currentTimeMillis() + 3600 * 1000L, "key", key, "maxSize", 50L * 1024 * 1024,
                "uploader", user == null ? null : user.displayId)).getBytes(StandardCharsets.UTF_8));
        // The callback is handed out in the OSS shape, but receiveUpload never reads it. Nothing
        // is ever posted to callbackUrl, and the upload answer comes straight back from the POST
        // to /upload/post. With OSS, the service would post callbackBody, with ${object} and
        // ${size} filled in, to that URL after storing the file.
        String callback = Base64.getEncoder().encodeToString(Server.GSON.toJson(map(
                "callbackUrl", base + "/upload/post", "callbackBody", "key=${object}&size=${size}"))
                .getBytes(StandardCharsets.UTF_8));
        return map("accessId", "ixrorel-stand-in", "policy", policy, "signature", uploadSignature(policy), "key", key,
                "callback", callback, "host", base + "/upload/post", "linkUrl", base + "/files/" + key);
    }

    private String uploadSignature(String policy) {
        return Server.sign(uploadSecret, "", "", "", policy, "", Collections.emptyList());
    }

    /** The PostObject-like upload: checks the policy the config handed out and keeps the file. */
    synchronized Map<String, Object> receiveUpload(Map<String, String> fields, String fileName, byte[] file, String base) {
        String policy = fields.get("policy");
        if (policy == null || !uploadSignature(policy).equals(fields.get("signature"))
                || !"ixrorel-stand-in".equals(fields.get("OSSAccessKeyId")))
            return map("Status", "Error", "Message", "签名不符");
        JsonObject p = new JsonParser().parse(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        String key = fields.get("key");
        if (!p.get("key").getAsString().equals(key)) return map("Status", "Error", "Message", "key 与上传策略不符");
        if (p.get("expiration").getAsLong() < System.currentTimeMillis()) return map("Status", "Error", "Message", "上传策略已过期");
        if (file == null || file.length > p.get("maxSize").getAsLong()) return map("Status", "Error", "Message", "没有文件或文件过大");
        files.put(key, file);
        uploads.add(map("key", key, "fileName", fileName, "size", file.length, "md5", Server.md5(file),
                "uploader", str(p, "uploader"), "time", System.currentTimeMillis()));
        return map("Status", "OK", "key", key, "size", file.length, "url", base + "/files/" + key);
    }

    // ------------------------------------------------------------------ JSON views for the app's beans

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A stored file name becomes a URL on this server; URLs the app sent stay as they are. */
    static String url(String base, String file) {
        if (file == null || file.isEmpty()) return null;
        return file.startsWith("http://") || file.startsWith("https://") ? file : base + "/files/" + file;
    }

    /** CoverBean: small, medium and big picture. */
    static Map<String, Object> cover(String base, String file) {
        String u = url(base, file);
        return u == null ? null : map("s", u, "m", u, "b", u);
    }

    /** UserBean as the viewer sees the user. */
    Map<String, Object> userView(String base, User viewer, User u) {
        int creakCount = 0, likeCount = 0;
        for (Creak c : creaks.values())
            if (!c.deleted && c.uid.equals(u.displayId)) {
                creakCount++;
                likeCount += likeCount(70000, c.id);
            }
        return map("displayId", u.displayId, "nickname", u.nickname, "avatar", cover(base, u.avatar),
                "birthday", u.birthday, "sex", u.sex, "signature", u.signature,
                "followRelation", relation(viewer, u.displayId), "followers", (long) fans(u.displayId).size(),
                "following", (long) u.follows.size(), "creakCount", creakCount, "likeCount", likeCount);
    }

    /** UserDetailBean: the user with the "duang" intro sound. */
    Map<String, Object> userDetailView(String base, User viewer, User u) {
        Map<String, Object> m = userView(base, viewer, u);
        m.put("duang", u.duangUrl == null ? null : map("url", url(base, u.duangUrl), "duration", u.duangDuration));
        return m;
    }

    /** MemberBean: the signed-in user with token and account state. */
    Map<String, Object> memberView(String base, User u, String token) {
        Map<String, Object> m = userDetailView(base, u, u);
        m.put("accessToken", token);
        m.put("mobile", u.mobile);
        m.put("isnewuser", u.profileSet ? 0 : 1);
        m.put("isbindmobile", u.mobile == null ? 1 : 0); // 1: no phone bound yet, as LoginActivity reads it
        return m;
    }

    /** CreakBean. */
    Map<String, Object> creakView(String base, User viewer, Creak c) {
        User author = users.get(c.uid);
        return map("creakId", String.valueOf(c.id), "title", c.title, "duration", c.duration,
                "audioUrl", url(base, c.audioUrl), "soundUrl", Collections.singletonList(url(base, c.audioUrl)),
                "covers", cover(base, c.cover), "lyricText", c.lyricText, "hasFollow", relation(viewer, c.uid),
                "digCount", likeCount(70000, c.id), "textId", String.valueOf(c.textId), "createTime", c.createTime,
                "reportIdentification", "creak-" + c.id, "author", author == null ? null : userView(base, viewer, author),
                "commentCount", commentCount(c.id), "shareCount", c.shareCount, "hasDig", liked(70000, c.id, viewer));
    }

    /** FeedBean: content type 0 holds a CreakBean as a JSON string. */
    Map<String, Object> feedView(String base, User viewer, Creak c) {
        return map("feedId", String.valueOf(c.id), "contentType", 0,
                "content", Server.GSON.toJson(creakView(base, viewer, c)));
    }

    /** CommentBean, with its first replies when it is a top-level comment. */
    Map<String, Object> commentView(String base, User viewer, Comment c, boolean withReplies) {
        List<Comment> replies = replies(c.id);
        List<Map<String, Object>> first = new ArrayList<>();
        if (withReplies) for (Comment r : replies.subList(0, Math.min(3, replies.size()))) first.add(commentView(base, viewer, r, false));
        User author = users.get(c.uid);
        String audio = url(base, c.audioUrl);
        return map("commentId", c.id, "contentId", c.contentId, "parentId", c.parentId, "toUserId", num(c.toUid),
                "userId", num(c.uid), "content", c.content, "hasDig", liked(70001, c.id, viewer) ? 1 : 0,
                "digCount", (long) likeCount(70001, c.id), "duration", c.duration, "audioPath", audio,
                "soundUrl", audio == null ? null : Collections.singletonList(audio), "replayCount", (long) replies.size(),
                "createTime", c.createTime, "author", author == null ? null : userView(base, viewer, author),
                "replayList", withReplies ? first : null, "viewTime", c.viewTime);
    }

    List<Comment> replies(long commentId) {
        List<Comment> out = new ArrayList<>();
        for (Comment r : comments.values()) if (r.parentId == commentId && !r.deleted) out.add(r);
        return out;
    }

    /** MessageDetailBean. */
    Map<String, Object> messageView(String base, User viewer, Message m) {
        User from = m.fromUid == null ? null : users.get(m.fromUid);
        return map("msgId", m.id, "msgType", m.type, "title", m.title, "createTime", m.createTime,
                "author", from != null ? userView(base, viewer, from) : m.type != MSG_SYSTEM ? null   // system news: the official account
                        : map("displayId", "0", "nickname", MSG_NAMES[MSG_SYSTEM], "avatar", cover(base, "icon/msg-1.png")),
                "content", map("contentId", m.contentId, "cover", cover(base, m.cover), "text", m.text,
                        "audioUrl", url(base, m.audioUrl)));
    }

    static long num(String id) {
        try {
            return id == null ? 0 : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A page of a list as ResponseDataBean reads it: list, page, limit, count, total. */
    static <T> Map<String, Object> page(List<T> all, long page, long limit) {
        page = Math.max(1, page);
        limit = Math.max(1, Math.min(100, limit));
        int from = (int) Math.min(all.size(), (page - 1) * limit), to = (int) Math.min(all.size(), from + limit);
        List<T> list = new ArrayList<>(all.subList(from, to));
        return map("list", list, "page", page, "limit", limit, "count", list.size(), "total", all.size());
    }

    static List<String> split(String csv) {
        List<String> out = new ArrayList<>();
        if (csv != null) for (String s : Arrays.asList(csv.split(","))) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }
}
