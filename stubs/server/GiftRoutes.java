/* Stand-in for the app's server: gifts. Giving one costs its price (chre) times the count from the giver's balance
 * (paySuccess 0 when short, nothing changes), adds it to the receiver's earnings, keeps a record and pushes a type-2
 * payload to the receiver's push client; the gift panel's balance; the gift wall (received counts per gift) and the
 * records of one gift received, 20 a page. */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class GiftRoutes {

    static final int PAGE = 20;

    /** One gift given. */
    static final class Record {
        String from, to;
        long giftId, itime;
        int giftNum, juzi;
    }

    private GiftRoutes() {
    }

    static void register(StubServer s) {
        List<Record> records = new ArrayList<>();
        s.on(r -> {
            Db.User me = r.me(), to = s.db.user(r.str("dUserId"));
            Map<String, Object> gift = gift(s, r.num("giftId", 0));
            int num = r.num("giftNum", 1), cost = ((Number) gift.get("chre")).intValue() * num;
            if (to == null || num < 1) throw new StubServer.Fail("400", "赠送失败");
            if (me.juzi < cost) return StubServer.ok(StubServer.map("paySuccess", 0));
            me.juzi -= cost;
            to.diam += cost;
            Record g = new Record();
            g.from = me.userId;
            g.to = to.userId;
            g.giftId = ((Number) gift.get("id")).longValue();
            g.giftNum = num;
            g.juzi = cost;
            g.itime = System.currentTimeMillis() / 1000;
            records.add(g);
            s.db.giftsReceived.computeIfAbsent(to.userId, k -> new HashMap<>()).merge((int) g.giftId, num, Integer::sum);
            if (to.getuiCid != null) {
                RelayRoutes.of(s).push(to.getuiCid, StubServer.GSON.toJson(StubServer.map("type", 2, "userName", me.userName,
                        "userImage", me.headImage, "giftName", gift.get("name"), "giftImage", gift.get("image"),
                        "giftAnimationImage", gift.get("animationImage"), "giftNum", num, "visitPath", s.visitPath())));
            }
            return StubServer.ok(StubServer.map("paySuccess", 1));
        }, "app/api/gift/giveGiftV2", "app/api/gift/giveGift");

        s.on(r -> {
            Db.User me = r.me();
            return StubServer.ok(StubServer.map("statisticsInfo", StubServer.map("juzi", String.valueOf(me.juzi),
                    "diam", String.valueOf(me.diam))));
        }, "app/api/gift/statisticsV2", "app/api/gift/statistics");

        s.on(r -> {
            Map<Integer, Integer> got = s.db.giftsReceived.getOrDefault(r.me().userId, Map.of());
            List<Map<String, Object>> wall = new ArrayList<>();
            for (Map<String, Object> gift : s.db.seed.gifts) {
                int id = ((Number) gift.get("id")).intValue();
                wall.add(StubServer.map("giftId", id, "giftName", gift.get("name"), "giftImage", gift.get("image"),
                        "giftNoLightImage", gift.get("image"), "giftNum", got.getOrDefault(id, 0)));
            }
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "giftList", wall));
        }, "app/api/gift/myGiftV2", "app/api/gift/myGift");

        s.on(r -> {
            String me = r.me().userId;
            Map<String, Object> gift = gift(s, r.num("giftId", 0));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = records.size() - 1; i >= 0; i--) {
                Record g = records.get(i);
                if (!g.to.equals(me) || g.giftId != ((Number) gift.get("id")).longValue()) continue;
                rows.add(StubServer.map("dUserName", s.db.user(g.from).userName, "giftImage", gift.get("image"),
                        "giftName", gift.get("name"), "giftNum", g.giftNum, "itime", String.valueOf(g.itime), "juzi", g.juzi));
            }
            int from = Math.min(rows.size(), (Math.max(1, r.num("page", 1)) - 1) * PAGE);
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(),
                    "getGiftList", rows.subList(from, Math.min(rows.size(), from + PAGE))));
        }, "app/api/gift/giftRecordV2", "app/api/gift/giftRecord");
    }

    private static Map<String, Object> gift(StubServer s, int id) {
        return s.db.seed.gifts.stream().filter(g -> ((Number) g.get("id")).intValue() == id).findFirst()
                .orElseThrow(() -> new StubServer.Fail("400", "礼物不存在"));
    }
}
