/* Stand-in for the app's server: the Mine tab. The signed-in user's own info and counts, do-not-disturb, the friends /
 * following / fans / visitors lists, profile edits, real-person verification (a video goes to review, which nobody
 * here completes) and the call price of verified users, the user's photos and videos, and the greetings library
 * (texts, pictures, voices; at most 10 of each type). */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class MineRoutes {

    /** The call prices (桔子/分钟) a verified user may choose. */
    static final List<Integer> PRICES = List.of(10, 20, 30, 40, 50, 60, 80, 100);
    static final int MAX_TALKS_PER_TYPE = 10, MAX_VIDEOS = 20;

    /** One greeting: talkType 1 text (content is the text), 2 picture, 3 voice (content is the file key). */
    public static final class Talk {
        public int id, talkType, talkSecond, applyStatus = 1;
        public String userId, content;
    }

    /** Greetings of every user, oldest first. */
    public final List<Talk> talks = new ArrayList<>();
    /** userId -> the verification video sent and its review state (0 in review, 2 failed). */
    private final Map<String, String> authVideos = new HashMap<>();
    private final Map<String, Integer> authStates = new HashMap<>();
    private int nextTalkId = 1;

    private MineRoutes() {
    }

    /** The user's greetings of one type, oldest first. */
    Stream<Talk> talks(String userId, int type) {
        return talks.stream().filter(t -> t.userId.equals(userId) && t.talkType == type);
    }

    /** This server's Mine records (for tests). */
    public static MineRoutes of(StubServer s) {
        return s.part(MineRoutes.class);
    }

    static void register(StubServer s) {
        Db db = s.db;
        MineRoutes x = s.keep(new MineRoutes());

        s.on(r -> own(s, r.me()), "app/api/mine/userInfoV2", "app/api/mine/userInfo", "app/api/auth/otherUserV2",
                "app/api/auth/otherUser");
        s.on(r -> {
            r.me();
            Db.User u = db.user(r.str("dUserId"));
            if (u == null) throw new StubServer.Fail("400", "用户不存在");
            return own(s, u);
        }, "app/api/info/userInfoV2", "app/api/info/userInfo");
        s.on(r -> {
            Db.User me = r.me();
            return StubServer.ok(StubServer.map("statisticsInfo", StubServer.map("friendNum", friends(db, me).count(),
                    "followNum", following(db, me).count(), "fansNum", fans(db, me).count(),
                    "visitNum", db.visitors.getOrDefault(me.userId, Set.of()).size(),
                    "juzi", String.valueOf(me.juzi), "diam", String.valueOf(me.diam))));
        }, "app/api/mine/statisticsV2", "app/api/mine/statistics");
        s.on(r -> {
            Db.User me = r.me();
            me.disturbFlag = r.num("disturbFlag", 0) == 1 ? "1" : "0";
            return own(s, me);
        }, "app/api/mine/updateDisturbFlag");

        // type 1 friends (following each other), 2 following, 3 fans, 4 visitors (the latest first).
        s.on(r -> {
            Db.User me = r.me();
            switch (r.num("type", 1)) {
                case 2: return HomeRoutes.page(s, r, following(db, me));
                case 3: return HomeRoutes.page(s, r, fans(db, me));
                case 4:
                    List<String> ids = new ArrayList<>(db.visitors.getOrDefault(me.userId, Set.of()));
                    Collections.reverse(ids);
                    return HomeRoutes.page(s, r, ids.stream().map(db::user));
                default: return HomeRoutes.page(s, r, friends(db, me));
            }
        }, "app/api/friend/userListV2", "app/api/friend/userList");
        s.on(r -> {
            Db.User me = r.me(), u = db.user(r.str("dUserId"));
            if (u == null) throw new StubServer.Fail("400", "用户不存在");
            db.follows.computeIfAbsent(me.userId, k -> new java.util.LinkedHashSet<>()).add(u.userId);
            return StubServer.answer("200", "关注成功", null);
        }, "app/api/friend/followV2", "app/api/friend/follow");

        s.on(r -> {
            Db.User me = r.me();
            String name = r.str("userName") == null ? "" : r.str("userName").trim();
            if (name.isEmpty()) throw new StubServer.Fail("400", "昵称不能为空");
            if (name.length() > 10) throw new StubServer.Fail("400", "昵称最多10个字");
            me.userName = name;
            me.birthyear = keep(r.str("birthyear"), me.birthyear);
            me.stature = keep(r.str("stature"), me.stature);
            me.weight = keep(r.str("weight"), me.weight);
            me.city = keep(r.str("city"), me.city);
            me.emotionStatus = keep(r.str("emotionStatus"), me.emotionStatus);
            me.label = keep(r.str("label"), me.label);
            me.job = keep(r.str("job"), me.job);
            me.autograph = keep(r.str("autograph"), me.autograph);
            me.headImage = keep(r.str("headImage"), me.headImage);
            return StubServer.answer("200", "修改成功", null);
        }, "app/api/info/updateInfoV2", "app/api/info/updateInfo");

        s.on(r -> {
            Db.User me = r.me();
            int state = "1".equals(me.goddessFlag) ? 1 : x.authStates.getOrDefault(me.userId, -1);
            return StubServer.ok(StubServer.map("goddessFlag", state, "ruleImage", s.visitPath() + "seed/auth_rule.png",
                    "videoFile", x.authVideos.getOrDefault(me.userId, ""), "visitParam", "frame=1", "visitPath", s.visitPath()));
        }, "app/api/auth/applyAuth");
        s.on(r -> StubServer.ok(StubServer.map("callChreSage",
                PRICES.stream().map(p -> StubServer.map("chre", p)).collect(Collectors.toList()))), "app/api/auth/callChreSage");
        s.on(r -> {
            Db.User me = r.me();
            String video = r.str("videoFile");
            if (video == null || !db.files.containsKey(video)) throw new StubServer.Fail("400", "请先上传认证视频");
            if ("1".equals(me.goddessFlag)) throw new StubServer.Fail("400", "已通过认证");
            x.authVideos.put(me.userId, video);
            x.authStates.put(me.userId, 0);
            return StubServer.answer("200", "提交成功，请等待审核", null);
        }, "app/api/auth/uploadVideo");
        s.on(r -> {
            Db.User me = r.me();
            if (!"1".equals(me.goddessFlag)) throw new StubServer.Fail("400", "请先完成真人认证");
            if (!PRICES.contains(r.num("chre", -1))) throw new StubServer.Fail("400", "请选择有效的价格");
            me.chre = String.valueOf(r.num("chre", -1));
            return StubServer.answer("200", "修改成功", null);
        }, "app/api/auth/saveCharge");

        // type 1 photos, 2 videos; file rows are {filePath, id}.
        s.on(r -> {
            Db.User me = r.me();
            List<Map<String, Object>> rows = (r.num("type", 1) == 2 ? me.videos : me.photos).stream()
                    .map(f -> StubServer.map("filePath", f.filePath, "id", f.id)).collect(Collectors.toList());
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "fileList", rows));
        }, "app/api/mine/filesV2", "app/api/mine/files");
        s.on(r -> {
            Db.User me = r.me();
            List<String> ids = entries(r, "fileIds").stream().map(e -> e.get("fileId").getAsString()).collect(Collectors.toList());
            if (ids.isEmpty()) throw new StubServer.Fail("400", "请选择要删除的文件");
            me.photos.removeIf(f -> ids.contains(String.valueOf(f.id)));
            me.videos.removeIf(f -> ids.contains(String.valueOf(f.id)));
            return StubServer.answer("200", "删除成功", null);
        }, "app/api/mine/deleteFilesV2", "app/api/mine/deleteFiles");
        s.on(r -> addFiles(db, r, r.me().photos, Integer.MAX_VALUE), "app/api/mine/albumV2", "app/api/mine/album");
        s.on(r -> addFiles(db, r, r.me().videos, MAX_VIDEOS), "app/api/mine/videoV2", "app/api/mine/video");

        // Greetings. The hi-setting screen sends no talkType: it keeps text greetings.
        s.on(r -> {
            Db.User me = r.me();
            int type = r.num("talkType", 1);
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "userTalkList", x.talks(me.userId, type)
                    .map(t -> StubServer.map("id", t.id, "talkType", t.talkType, "content", t.content,
                            "talkSecond", t.talkSecond, "applyStatus", t.applyStatus))
                    .collect(Collectors.toList())));
        }, "app/api/talk/list");
        s.on(r -> {
            Db.User me = r.me();
            int type = r.num("talkType", 1);
            List<JsonObject> items = r.params.has("filePaths") ? entries(r, "filePaths") : List.of(r.params);
            if (items.isEmpty()) throw new StubServer.Fail("400", "内容不能为空");
            long count = x.talks(me.userId, type).count();
            if (count + items.size() > MAX_TALKS_PER_TYPE) throw new StubServer.Fail("400", "上传个数已达上线");
            List<Talk> added = new ArrayList<>();
            for (JsonObject item : items) {
                Talk t = new Talk();
                t.userId = me.userId;
                t.talkType = type;
                t.content = text(item, type == 1 ? "content" : "filePath");
                if (t.content.isEmpty()) throw new StubServer.Fail("400", "内容不能为空");
                if (type != 1 && !db.files.containsKey(t.content)) throw new StubServer.Fail("400", "文件不存在");
                t.talkSecond = type == 3 ? Integer.parseInt(text(item, "talkSecond").isEmpty() ? "0" : text(item, "talkSecond")) : 0;
                added.add(t);
            }
            added.forEach(t -> t.id = x.nextTalkId++);
            x.talks.addAll(added);
            return StubServer.answer("200", "添加成功", null);
        }, "app/api/talk/add");
        s.on(r -> {
            Talk t = x.mine(r);
            String content = r.str("content") == null ? "" : r.str("content").trim();
            if (content.isEmpty()) throw new StubServer.Fail("400", "内容不能为空");
            t.content = content;
            return StubServer.answer("200", "修改成功", null);
        }, "app/api/talk/update");
        s.on(r -> {
            x.talks.remove(x.mine(r));
            return StubServer.answer("200", "删除成功", null);
        }, "app/api/talk/delete");
    }

    /** The own-profile answer (OtherUserEntity's data): userInfo with showId, and visitPath. */
    private static Map<String, Object> own(StubServer s, Db.User u) {
        JsonObject info = s.db.userInfo(u);
        info.addProperty("showId", u.userId);
        return StubServer.ok(StubServer.map("userInfo", info, "visitPath", s.visitPath()));
    }

    private static Stream<Db.User> following(Db db, Db.User me) {
        return db.follows.getOrDefault(me.userId, Set.of()).stream().map(db::user);
    }

    private static Stream<Db.User> fans(Db db, Db.User me) {
        return db.users.values().stream().filter(u -> db.follows.getOrDefault(u.userId, Set.of()).contains(me.userId));
    }

    private static Stream<Db.User> friends(Db db, Db.User me) {
        return following(db, me).filter(u -> db.follows.getOrDefault(u.userId, Set.of()).contains(me.userId));
    }

    /** Adds uploaded files ({filePath} rows, keys of the upload) to the user's photos or videos. */
    private static Map<String, Object> addFiles(Db db, StubServer.Req r, List<Db.FileItem> into, int max) {
        List<JsonObject> items = entries(r, "filePaths");
        if (items.isEmpty()) throw new StubServer.Fail("400", "请先选择文件");
        if (into.size() + items.size() > max) throw new StubServer.Fail("400", "最多上传" + max + "个");
        for (JsonObject item : items) {
            Db.FileItem f = new Db.FileItem();
            f.filePath = text(item, "filePath");
            if (!db.files.containsKey(f.filePath)) throw new StubServer.Fail("400", "文件不存在");
            f.id = db.newFileId();
            into.add(f);
        }
        return StubServer.answer("200", "上传成功", null);
    }

    /** The objects of a list param ([{..}, ..]); none when it is missing. */
    private static List<JsonObject> entries(StubServer.Req r, String name) {
        JsonElement e = r.params.get(name);
        List<JsonObject> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(i -> list.add(i.getAsJsonObject()));
        return list;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** A sent field, or the stored value when the field was not sent. */
    private static String keep(String sent, String stored) {
        return sent == null ? stored : sent;
    }

    /** The caller's greeting named by talkId; "400" when there is none. */
    private Talk mine(StubServer.Req r) {
        String me = r.me().userId;
        int id = r.num("talkId", -1);
        return talks.stream().filter(t -> t.id == id && t.userId.equals(me)).findFirst()
                .orElseThrow(() -> new StubServer.Fail("400", "招呼不存在"));
    }
}
