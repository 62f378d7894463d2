/* Stand-in for the app's server: video calls. Who may call whom is decided from the records: the man pays the
 * woman's price (chre) per started minute from his balance (juzi) and she earns it (diam); between two of the same
 * sex the caller pays. callFlag 0 = a woman must verify (realFlag) before she calls, 2 = the payer's balance does not
 * cover one minute, 1 = the call may go on; callMin = the minutes the balance covers. The calls are kept here with
 * their statuses, durations, what was paid and the ratings; the RTC channel token is "rtc:<channel>". */
package server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public final class CallRoutes {

    /** One call; status is the last one reported (1 connected, 2 refused, 3 cancelled, 4-7 failed). */
    public static final class Call {
        public String callId, callerId, calleeId, payerId, earnerId, hangUpUserId;
        public int price, status, seconds, paid;
        public boolean ended;
        public long startedAt, endedAt;
        /** userId -> {stars, pleased 1 / 0}. */
        public final Map<String, int[]> ratings = new HashMap<>();
    }

    private final StubServer s;
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private int nextId = 1;

    private CallRoutes(StubServer s) {
        this.s = s;
    }

    /** This server's calls (for tests). */
    public static CallRoutes of(StubServer s) {
        return s.part(CallRoutes.class);
    }

    public Call call(String callId) {
        synchronized (s.db) {
            return calls.get(callId);
        }
    }

    static void register(StubServer s) {
        CallRoutes x = s.keep(new CallRoutes(s));

        s.on(r -> StubServer.ok(x.flag(r.me(), x.user(r.str("dUserId")))), "app/api/call/targetPeerFlag");
        s.on(r -> {
            Db.User me = r.me(), peer = x.user(r.str("dUserId"));
            Map<String, Object> flag = x.flag(me, peer);
            if ((int) flag.get("callFlag") == 0) throw new StubServer.Fail("201", "请先完成真人认证");
            if ((int) flag.get("callFlag") == 2) throw new StubServer.Fail("201", "余额不足，请先充值");
            if ("1".equals(peer.disturbFlag)) throw new StubServer.Fail("201", "对方开启了勿扰模式");
            Call c = new Call();
            c.callId = "c" + x.nextId++;
            c.callerId = me.userId;
            c.calleeId = peer.userId;
            c.payerId = payer(me, peer).userId;
            c.earnerId = c.payerId.equals(me.userId) ? peer.userId : me.userId;
            c.price = price(x.s.db.user(c.earnerId));
            x.calls.put(c.callId, c);
            flag.put("callId", c.callId);
            return StubServer.ok(flag);
        }, "app/api/call/callPeerFlagV4");
        // The callee's check before answering: dUserId is the caller.
        s.on(r -> {
            Db.User me = r.me(), caller = x.user(r.str("dUserId")), payer = payer(caller, me);
            int price = price(payer == me ? caller : me);
            return StubServer.ok(StubServer.map("callFlag", payer == me && me.juzi < price ? 2 : 1,
                    "callMin", String.valueOf(payer == me && price > 0 ? me.juzi / price : 999)));
        }, "app/api/call/whetherCall");
        // Other verified women who are online, to suggest when the callee is not.
        s.on(r -> {
            Db.User me = r.me();
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "userList", s.db.users.values().stream()
                    .filter(u -> !u.userId.equals(me.userId) && "0".equals(u.sex) && "1".equals(u.realFlag)
                            && RelayRoutes.of(s).isOnline(u.userId))
                    .map(u -> StubServer.map("userId", Integer.parseInt(u.userId), "userName", u.userName,
                            "headImage", u.headImage, "autograph", u.autograph, "chre", price(u)))
                    .collect(Collectors.toList())));
        }, "app/api/call/myDefault");
        s.on(r -> {
            r.me();
            if (r.str("channelName") == null) throw new StubServer.Fail("400", "缺少频道");
            return StubServer.ok(StubServer.map("token", "rtc:" + r.str("channelName")));
        }, "app/api/agora/rtmTokenV2", "app/api/agora/rtmToken");
        s.on(r -> {
            r.me();
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "userInfo", s.db.userInfo(x.user(r.str("dUserId")))));
        }, "app/api/user/getUserByIdV2", "app/api/user/getUserById", "app/api/call/otherUserInfoV2", "app/api/call/otherUserInfo");

        s.on(r -> {
            Call c = x.mine(r);
            c.status = r.num("status", 0);
            if (c.status == 1 && c.startedAt == 0) c.startedAt = System.currentTimeMillis();
            if (c.status != 1 && c.startedAt == 0) c.ended = true;
            return StubServer.ok(null);
        }, "app/api/call/status");
        // Every full minute: 0 ends the call when the minute that starts is not covered, 2 warns when the next is not.
        s.on(r -> {
            Call c = x.mine(r);
            int seconds = r.num("seconds", 0), balance = s.db.user(c.payerId).juzi, due = (seconds / 60 + 1) * c.price;
            if (!c.ended && balance < due) x.end(c, seconds, null);
            return StubServer.ok(StubServer.map("callStatus", c.ended ? 0 : balance < due + c.price ? 2 : 1));
        }, "app/api/call/duration");
        s.on(r -> {
            Call c = x.mine(r);
            if (!c.ended) x.end(c, r.num("seconds", 0), r.str("hangUpUserId"));
            return StubServer.ok(StubServer.map("callStatus", 0, "seconds", c.seconds, "juzi", c.paid));
        }, "app/api/call/record");
        s.on(r -> {
            Call c = x.mine(r);
            String me = r.me().userId;
            return StubServer.ok(StubServer.map("callTimeTotal", c.seconds,
                    "dUserId", Integer.parseInt(me.equals(c.callerId) ? c.calleeId : c.callerId),
                    "etime", String.valueOf((c.ended ? c.endedAt : System.currentTimeMillis()) / 1000), "juzi", c.paid,
                    "juziStatus", me.equals(c.earnerId) ? 1 : 0));
        }, "app/api/call/callInfo");
        s.on(r -> {
            Call c = x.mine(r);
            c.ratings.put(r.me().userId, new int[]{r.num("userStars", 0), r.num("callStatus", 0)});
            return StubServer.ok(null);
        }, "app/api/call/evaluate");
    }

    private Db.User user(String userId) {
        Db.User u = s.db.user(userId);
        if (u == null) throw new StubServer.Fail("404", "用户不存在");
        return u;
    }

    /** The call of param callId, if the signed-in user is in it. */
    private Call mine(StubServer.Req r) {
        String me = r.me().userId;
        Call c = calls.get(r.str("callId"));
        if (c == null || !me.equals(c.callerId) && !me.equals(c.calleeId)) throw new StubServer.Fail("404", "通话不存在");
        return c;
    }

    private Map<String, Object> flag(Db.User caller, Db.User callee) {
        if ("0".equals(caller.sex) && !"1".equals(caller.realFlag)) return StubServer.map("callFlag", 0, "callMin", "0");
        Db.User payer = payer(caller, callee);
        int price = price(payer == caller ? callee : caller), min = payer == caller && price > 0 ? caller.juzi / price : 999;
        return StubServer.map("callFlag", min < 1 ? 2 : 1, "callMin", String.valueOf(min));
    }

    /** The man pays; between two of the same sex, the caller. */
    private static Db.User payer(Db.User caller, Db.User callee) {
        return "0".equals(caller.sex) && "1".equals(callee.sex) ? callee : caller;
    }

    private static int price(Db.User earner) {
        try {
            return Integer.parseInt(earner.chre);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Ends the call: the payer pays each started minute as far as his balance goes, the earner gets it. */
    private void end(Call c, int seconds, String hangUpUserId) {
        Db.User payer = s.db.user(c.payerId);
        c.ended = true;
        c.seconds = seconds;
        c.hangUpUserId = hangUpUserId;
        c.endedAt = System.currentTimeMillis();
        c.paid = Math.min((seconds + 59) / 60 * c.price, payer.juzi);
        payer.juzi -= c.paid;
        s.db.user(c.earnerId).diam += c.paid;
    }
}
