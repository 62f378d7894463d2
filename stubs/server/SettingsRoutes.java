/* Stand-in for the app's server: settings. Logout (ends the session), account cancellation (removes the user), the
 * settings menu's extra entries (pages of the server), the blacklist (list, remove), feedback (options, submit with
 * text and at least one uploaded picture) and the invite list (users who registered with the caller's id as their
 * invitation code, by sex: -1 all, 1 male, 0 female). */
package server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class SettingsRoutes {

    static final int PAGE_SIZE = 20;
    static final List<String> FEEDBACK_TYPES = List.of("功能建议", "账号问题", "充值问题", "通话问题", "举报投诉", "其他");

    /** One feedback as submitted: the user, its option id, text, phone and the uploaded pictures' keys. */
    public static final class Feedback {
        public String userId, content, phone;
        public int type;
        public List<String> files = new ArrayList<>();
    }

    /** Feedback received, oldest first. */
    public final List<Feedback> feedbacks = new ArrayList<>();

    private SettingsRoutes() {
    }

    /** This server's settings records (for tests). */
    public static SettingsRoutes of(StubServer s) {
        return s.part(SettingsRoutes.class);
    }

    static void register(StubServer s) {
        Db db = s.db;
        SettingsRoutes x = s.keep(new SettingsRoutes());

        s.on(r -> {
            db.sessions.remove(r.token);
            return StubServer.answer("200", "已退出登录", null);
        }, "app/api/user/logout");
        s.on(r -> {
            String id = r.me().userId;
            db.users.remove(id);
            db.sessions.values().removeIf(id::equals);
            db.blacklist.remove(id);
            db.blacklist.values().forEach(set -> set.remove(id));
            return StubServer.answer("200", "账号已注销", null);
        }, "app/api/user/cancelAccount");
        s.on(r -> {
            r.me();
            return StubServer.ok(StubServer.map("menuList", List.of(
                    StubServer.map("menuName", "用户协议", "targetUrl", s.baseUrl() + "pages/agreement"),
                    StubServer.map("menuName", "隐私政策", "targetUrl", s.baseUrl() + "pages/privacy"))));
        }, "app/api/settings/menu");

        s.on(r -> {
            List<Map<String, Object>> rows = page(r, db.blacklist.getOrDefault(r.me().userId, new LinkedHashSet<>()).stream()
                    .map(db::user).filter(u -> u != null)).map(u -> StubServer.map("dUserId", Integer.parseInt(u.userId),
                    "dUserName", u.userName, "dUserHeadImage", u.headImage)).collect(Collectors.toList());
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "blackList", rows));
        }, "app/api/blacklist/listV2", "app/api/blacklist/list");
        s.on(r -> {
            if (!db.blacklist.getOrDefault(r.me().userId, new LinkedHashSet<>()).remove(r.str("dUserId"))) {
                throw new StubServer.Fail("400", "该用户不在黑名单中");
            }
            return StubServer.answer("200", "已移除", null);
        }, "app/api/blacklist/removeV2", "app/api/blacklist/remove");

        s.on(r -> {
            r.me();
            List<Map<String, Object>> options = new ArrayList<>();
            for (int i = 0; i < FEEDBACK_TYPES.size(); i++) options.add(StubServer.map("id", i + 1, "content", FEEDBACK_TYPES.get(i)));
            return StubServer.ok(StubServer.map("reportList", options));
        }, "app/api/feedback/optionsV2", "app/api/feedback/options");
        s.on(r -> {
            Feedback f = new Feedback();
            f.userId = r.me().userId;
            f.content = r.str("content") == null ? "" : r.str("content").trim();
            f.type = r.num("type", 0);
            f.phone = r.str("phone");
            if (f.type < 1 || f.type > FEEDBACK_TYPES.size()) throw new StubServer.Fail("400", "请选择反馈类型");
            if (f.content.isEmpty()) throw new StubServer.Fail("400", "请填写反馈内容");
            if (r.params.get("fileIds") != null && r.params.get("fileIds").isJsonArray()) {
                for (JsonElement e : r.params.getAsJsonArray("fileIds")) {
                    JsonElement key = e.isJsonObject() ? e.getAsJsonObject().get("filePath") : null;
                    if (key != null && db.files.containsKey(key.getAsString())) f.files.add(key.getAsString());
                }
            }
            if (f.files.isEmpty()) throw new StubServer.Fail("400", "请至少上传一张图片");
            x.feedbacks.add(f);
            return StubServer.answer("200", "提交成功", null);
        }, "app/api/feedback/submitV2", "app/api/feedback/submit");

        s.on(r -> {
            String me = r.me().userId;
            int sex = r.num("sex", -1);
            List<Map<String, Object>> rows = page(r, db.users.values().stream().filter(u -> me.equals(u.channelCode)
                    && (sex == -1 || String.valueOf(sex).equals(u.sex)))).map(u -> StubServer.map("userId", Integer.parseInt(u.userId),
                    "userName", u.userName, "headImage", u.headImage, "sex", Integer.parseInt(u.sex), "diamondsNum", "0"))
                    .collect(Collectors.toList());
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "inviteList", rows));
        }, "app/api/invite/list");
    }

    /** Rows of "page" (from 1). */
    private static <T> Stream<T> page(StubServer.Req r, Stream<T> all) {
        return all.skip((Math.max(1, r.num("page", 1)) - 1L) * PAGE_SIZE).limit(PAGE_SIZE);
    }
}
