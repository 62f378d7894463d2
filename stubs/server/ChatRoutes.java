/* Stand-in for the app's server: chat allowance between two users (TalkNumberEntity). A verified user or one with a
 * balance chats freely; others get FREE_TEXTS texts per peer (the app reports each sent text through msgNum), and a
 * woman who is not verified may not chat at all (canTalk 0: the app asks her to verify, a man to recharge). */
package server;

import java.util.HashMap;
import java.util.Map;

final class ChatRoutes {

    static final int FREE_TEXTS = 3, UNLIMITED = 99;

    private ChatRoutes() {
    }

    static void register(StubServer s) {
        Map<String, Integer> sent = new HashMap<>();
        s.on(r -> allowance(r, sent, false), "app/api/chat/talkNumber");
        s.on(r -> allowance(r, sent, true), "app/api/chat/msgNum");
    }

    private static Object allowance(StubServer.Req r, Map<String, Integer> sent, boolean oneMore) {
        Db.User me = r.me();
        String key = me.userId + "|" + r.str("dUserId");
        int used = oneMore ? sent.merge(key, 1, Integer::sum) : sent.getOrDefault(key, 0);
        boolean verified = "1".equals(me.realFlag);
        int left = verified || me.juzi > 0 ? UNLIMITED : Math.max(0, FREE_TEXTS - used);
        return StubServer.ok(StubServer.map("canTalk", verified || "1".equals(me.sex) ? 1 : 0, "msgNum", left));
    }
}
