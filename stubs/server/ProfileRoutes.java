/* Stand-in for the app's server: a user's profile as another user sees it (info, photos and videos, gifts received),
 * the visit record, follow / unfollow, adding to the blacklist (the user then leaves the caller's lists), reports
 * (kept here; type 1 needs a text) and saying hi (one of the sender's text greetings, else a fixed line, sent as an IM
 * text message, once per pair). */
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class ProfileRoutes {

    static final List<String> REPORT_TYPES = List.of("其他", "色情低俗", "广告骚扰", "诈骗钱财", "辱骂攻击", "虚假资料");
    public static final String GREETING = "你好呀，很高兴认识你~";

    /** One report as submitted. */
    public static final class Report {
        public String userId, dUserId, content;
        public int reportTypeId;
    }

    /** Reports received, oldest first. */
    public final List<Report> reports = new ArrayList<>();
    /** "from|to" of every hi said. */
    private final Set<String> hiSaid = new HashSet<>();

    private ProfileRoutes() {
    }

    /** This server's profile records (for tests). */
    public static ProfileRoutes of(StubServer s) {
        return s.part(ProfileRoutes.class);
    }

    static void register(StubServer s) {
        Db db = s.db;
        ProfileRoutes x = s.keep(new ProfileRoutes());

        s.on(r -> {
            Db.User me = r.me(), u = other(db, r);
            JsonObject info = db.userInfo(u);
            info.addProperty("showId", u.userId);
            return StubServer.ok(StubServer.map("userInfo", info, "visitPath", s.visitPath(),
                    "isFollow", set(db.follows, me).contains(u.userId) ? 1 : 0,
                    "isBlack", set(db.blacklist, me).contains(u.userId) ? 1 : 0));
        }, "app/api/user/userInfoV2", "app/api/user/userInfo");
        s.on(r -> {
            r.me();
            Db.User u = other(db, r);
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "payPhoto", 0, "payVideo", 0,
                    "photoList", u.photos, "videoList", u.videos));
        }, "app/api/user/secretFilesV2", "app/api/user/secretFiles", "app/api/user/secretFileV2", "app/api/user/secretFile");
        s.on(r -> {
            r.me();
            Map<Integer, Integer> got = db.giftsReceived.getOrDefault(other(db, r).userId, Map.of());
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "giftList", db.seed.gifts.stream()
                    .filter(g -> got.containsKey(((Number) g.get("id")).intValue()))
                    .map(g -> StubServer.map("giftId", g.get("id"), "giftName", g.get("name"), "giftImage", g.get("image"),
                            "giftNum", got.get(((Number) g.get("id")).intValue())))
                    .collect(Collectors.toList())));
        }, "app/api/gift/giftList");
        s.on(r -> {
            Db.User me = r.me(), u = other(db, r);
            if (!u.userId.equals(me.userId)) {
                Set<String> visitors = set(db.visitors, u);
                visitors.remove(me.userId);
                visitors.add(me.userId);
            }
            return StubServer.ok(null);
        }, "app/api/user/visitV2", "app/api/user/visit");

        s.on(r -> {
            Db.User me = r.me(), u = other(db, r);
            if (u.userId.equals(me.userId)) throw new StubServer.Fail("400", "不能关注自己");
            set(db.follows, me).add(u.userId);
            return StubServer.answer("200", "关注成功", null);
        }, "app/api/user/followV2", "app/api/user/follow");
        s.on(r -> {
            set(db.follows, r.me()).remove(other(db, r).userId);
            return StubServer.answer("200", "已取消关注", null);
        }, "app/api/user/unfollowV2", "app/api/user/unfollow");
        s.on(r -> {
            Db.User me = r.me(), u = other(db, r);
            if (u.userId.equals(me.userId)) throw new StubServer.Fail("400", "不能拉黑自己");
            set(db.blacklist, me).add(u.userId);
            set(db.follows, me).remove(u.userId);
            return StubServer.answer("200", "已加入黑名单", null);
        }, "app/api/blacklist/addV2", "app/api/blacklist/add");

        s.on(r -> {
            r.me();
            List<Map<String, Object>> types = new ArrayList<>();
            for (int i = 0; i < REPORT_TYPES.size(); i++) types.add(StubServer.map("id", i + 1, "content", REPORT_TYPES.get(i)));
            return StubServer.ok(StubServer.map("reportList", types));
        }, "app/api/report/typeListV2", "app/api/report/typeList");
        s.on(r -> {
            Report p = new Report();
            p.userId = r.me().userId;
            p.dUserId = other(db, r).userId;
            p.reportTypeId = r.num("reportTypeId", 0);
            p.content = r.str("content") == null ? "" : r.str("content").trim();
            if (p.reportTypeId < 1 || p.reportTypeId > REPORT_TYPES.size()) throw new StubServer.Fail("400", "请选择举报类型");
            if (p.reportTypeId == 1 && p.content.isEmpty()) throw new StubServer.Fail("400", "请填写举报内容");
            x.reports.add(p);
            return StubServer.answer("200", "举报成功", null);
        }, "app/api/report/reportV2", "app/api/report/report");

        s.on(r -> {
            Db.User me = r.me(), u = other(db, r);
            if (!x.hiSaid.add(me.userId + "|" + u.userId)) throw new StubServer.Fail("400", "已经打过招呼了");
            // One of the sender's own text greetings; the fixed line only when she has none.
            List<String> texts = MineRoutes.of(s).talks(me.userId, 1).map(t -> t.content).collect(Collectors.toList());
            String greeting = texts.isEmpty() ? GREETING : texts.get(db.random.nextInt(texts.size()));
            RelayRoutes.of(s).imSend(me.userId, u.userId, "private", "RC:TxtMsg",
                    StubServer.GSON.toJson(StubServer.map("content", greeting)));
            return StubServer.answer("200", "打招呼成功", null);
        }, "app/api/chat/sayHi");
    }

    /** The user named by dUserId; "400" when there is none. */
    private static Db.User other(Db db, StubServer.Req r) {
        Db.User u = db.user(r.str("dUserId"));
        if (u == null) throw new StubServer.Fail("400", "用户不存在");
        return u;
    }

    private static Set<String> set(Map<String, Set<String>> m, Db.User u) {
        return m.computeIfAbsent(u.userId, k -> new LinkedHashSet<>());
    }
}
