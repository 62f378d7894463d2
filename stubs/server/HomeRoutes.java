/* Stand-in for the app's server: the home tab. Recommend, active and attention lists, banners, user search, the rank
 * list, and the daily check-in (signInfo / signIn, once a day; the reward is shown but, like recharge, credits
 * nothing: only a test's credit() grows a balance). */
package server;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class HomeRoutes {

    /** Rows per page of every list. */
    static final int PAGE_SIZE = 20;
    /** Check-in reward (桔子) by the number of days in a row before the claim. */
    static final int[] REWARDS = {5, 10, 15, 20, 25, 30, 50};

    private HomeRoutes() {
    }

    static void register(StubServer s) {
        Db db = s.db;
        // type 1 recommend: the other sex, verified users first; type 2 active: the other sex, online first;
        // type 3 attention: the users the caller follows.
        s.on(r -> page(s, r, otherSex(db, r.me()).sorted(Comparator.comparing((Db.User u) -> u.realFlag).reversed())),
                "app/api/home/recommendV2", "app/api/home/recommend");
        s.on(r -> {
            Db.User me = r.me();
            if (r.num("type", 2) == 3) {
                Set<String> follows = db.follows.getOrDefault(me.userId, Set.of());
                return page(s, r, others(db, me).filter(u -> follows.contains(u.userId)));
            }
            return page(s, r, otherSex(db, me).sorted(Comparator.comparingInt((Db.User u) -> u.chatStatus == 1 ? 0 : 1)));
        }, "app/api/home/userListV2", "app/api/home/userList");
        s.on(r -> {
            String q = r.str("queryContent") == null ? "" : r.str("queryContent").trim();
            if (q.isEmpty()) throw new StubServer.Fail("400", "请输入搜索内容");
            return page(s, r, others(db, r.me()).filter(u -> q.equals(u.userId) || u.userName != null && u.userName.contains(q)));
        }, "app/api/home/searchUserV2", "app/api/home/searchUser");

        // One banner of each click type: 1 a user's profile, 2 a page of the server, 3 the rank list.
        s.on(r -> StubServer.ok(StubServer.map("visitPath", s.visitPath(), "bannerInfo", List.of(
                StubServer.map("id", 1, "clickType", 1, "image", "seed/banner1.png", "userId", 10001),
                StubServer.map("id", 2, "clickType", 2, "image", "seed/banner2.png", "targetUrl", s.baseUrl() + "pages/slices"),
                StubServer.map("id", 3, "clickType", 3, "image", "seed/banner3.png")))),
                "app/api/home/bannerV2", "app/api/home/banner");

        // Everyone, the caller too, by earnings (钻石); headImage as a full URL.
        s.on(r -> StubServer.ok(StubServer.map("visitPath", s.visitPath(), "userTopList", db.users.values().stream()
                .sorted(Comparator.comparingInt((Db.User u) -> -u.diam))
                .map(u -> StubServer.map("userId", u.userId, "userName", u.userName, "sex", u.sex,
                        "headImage", s.visitPath() + u.headImage, "topValue", u.diam))
                .collect(Collectors.toList()))), "app/api/home/rank");

        Map<String, Set<LocalDate>> checkIns = new HashMap<>();
        s.on(r -> StubServer.ok(signInfo(checkIns.computeIfAbsent(r.me().userId, k -> new HashSet<>()))),
                "app/api/sign/signInfo");
        s.on(r -> {
            Set<LocalDate> days = checkIns.computeIfAbsent(r.me().userId, k -> new HashSet<>());
            if (!days.add(LocalDate.now())) throw new StubServer.Fail("400", "今日已签到，明天再来哦");
            return StubServer.answer("200", "签到成功", signInfo(days));
        }, "app/api/sign/signIn");
    }

    /** The users the caller may see: not itself, none it blacklisted. */
    private static Stream<Db.User> others(Db db, Db.User me) {
        Set<String> hidden = db.blacklist.getOrDefault(me.userId, Set.of());
        return db.users.values().stream().filter(u -> !u.userId.equals(me.userId) && !hidden.contains(u.userId));
    }

    private static Stream<Db.User> otherSex(Db db, Db.User me) {
        return others(db, me).filter(u -> me.sex == null || !me.sex.equals(u.sex));
    }

    /** One page ("page" from 1) as ListUserEntity's data: the rows carry no phone and no balance. */
    static Map<String, Object> page(StubServer s, StubServer.Req r, Stream<Db.User> users) {
        int page = Math.max(1, r.num("page", 1));
        return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "userList", users.skip((page - 1L) * PAGE_SIZE)
                .limit(PAGE_SIZE).map(u -> StubServer.map("userId", u.userId, "userName", u.userName, "sex", u.sex,
                        "headImage", u.headImage, "birthyear", u.birthyear, "autograph", u.autograph, "chatStatus", u.chatStatus,
                        "disturbFlag", u.disturbFlag, "goddessFlag", u.goddessFlag, "realFlag", u.realFlag, "chre", u.chre))
                .collect(Collectors.toList())));
    }

    /** Today's check-in: todaySign 1 once claimed; the rewards of today's and tomorrow's claim in the run of days. */
    private static Map<String, Object> signInfo(Set<LocalDate> days) {
        LocalDate today = LocalDate.now();
        int run = 0;
        while (days.contains(today.minusDays(run + 1))) run++;
        return StubServer.map("todaySign", days.contains(today) ? 1 : 0, "todayJuzi", reward(run), "tomorrowJuzi", reward(run + 1));
    }

    private static int reward(int run) {
        return REWARDS[Math.min(run, REWARDS.length - 1)];
    }
}
