/* Stand-in for the services besides the app's own server, as the SDK stand-ins in stubs/ reach them ("stub/..."):
 * RongCloud IM (messages and unread counts between users; IM token "rong:<userId>"), Agora RTM (presence and call
 * invitations queued per user and polled), Agora RTC (who is in which channel) and Getui (payloads queued per client
 * id and polled). In memory; a user polling no more for ONLINE_MS counts as gone. */
package server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RelayRoutes {

    static final long ONLINE_MS = 10_000;

    /** One IM message; type is the conversation type's name ("private", "system" ...). */
    public static final class ImMessage {
        public int id;
        public String from, to, type, objectName, content;
        public long sentTime;
    }

    private final StubServer s;
    private final List<ImMessage> messages = new ArrayList<>();
    /** owner|type|peer -> messages the owner has not read. */
    private final Map<String, Integer> unread = new HashMap<>();
    /** RTM: userId -> time of its last login or poll; its queued events; invitation id -> {caller, callee}. */
    private final Map<String, Long> online = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> events = new HashMap<>();
    private final Map<String, String[]> invitations = new HashMap<>();
    /** RTC: channel -> uid -> time of its last poll; channel -> uids that left it by leaveChannel. */
    private final Map<String, Map<Integer, Long>> channels = new HashMap<>();
    private final Map<String, Set<Integer>> quit = new HashMap<>();
    /** Getui: client id -> queued {payloadId, payload}. */
    private final Map<String, List<Map<String, Object>>> pushes = new HashMap<>();
    private int nextId = 1;

    private RelayRoutes(StubServer s) {
        this.s = s;
    }

    /** This server's relays (for tests and other route files). */
    public static RelayRoutes of(StubServer s) {
        return s.part(RelayRoutes.class);
    }

    static void register(StubServer s) {
        RelayRoutes x = s.keep(new RelayRoutes(s));

        s.on(r -> StubServer.ok(StubServer.map("userId", x.imUser(r))), "stub/im/connect");
        s.on(r -> {
            ImMessage m = x.imSend(x.imUser(r), r.str("targetId"), r.str("type"), r.str("objectName"), r.str("content"));
            return StubServer.ok(StubServer.map("id", m.id, "sentTime", m.sentTime));
        }, "stub/im/send");
        s.on(r -> StubServer.ok(StubServer.map("conversations", x.conversations(x.imUser(r)))), "stub/im/list");
        s.on(r -> {
            String me = x.imUser(r), peer = r.str("targetId"), type = r.str("type");
            int before = r.num("before", -1), count = r.num("count", 20);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (ImMessage m : x.messages) {
                if (m.type.equals(type) && x.between(m, me, peer) && (before <= 0 || m.id < before)) rows.add(row(m));
            }
            return StubServer.ok(StubServer.map("messages", rows.subList(Math.max(0, rows.size() - count), rows.size())));
        }, "stub/im/history");
        s.on(r -> {
            x.unread.remove(x.imUser(r) + "|" + r.str("type") + "|" + r.str("targetId"));
            return StubServer.ok(null);
        }, "stub/im/read");

        s.on(r -> {
            x.online.put(required(r, "userId"), System.currentTimeMillis());
            return StubServer.ok(null);
        }, "stub/rtm/login");
        s.on(r -> {
            x.online.remove(required(r, "userId"));
            return StubServer.ok(null);
        }, "stub/rtm/logout");
        s.on(r -> {
            Map<String, Object> status = new LinkedHashMap<>();
            for (JsonElement id : r.params.getAsJsonArray("peers")) status.put(id.getAsString(), x.isOnline(id.getAsString()));
            return StubServer.ok(status);
        }, "stub/rtm/query");
        s.on(r -> {
            String me = required(r, "userId");
            if (!x.online.containsKey(me)) throw new StubServer.Fail("401", "未登录"); // a session the server dropped logs in again
            x.online.put(me, System.currentTimeMillis());
            List<Map<String, Object>> out = x.events.getOrDefault(me, new ArrayList<>());
            x.events.remove(me);
            for (Map<String, Object> e : out) {
                String[] inv = x.invitations.get((String) e.get("id"));
                if ("invite".equals(e.get("event")) && inv != null) x.queue(inv[0], "received", (String) e.get("id"));
            }
            return StubServer.ok(StubServer.map("events", out));
        }, "stub/rtm/poll");
        s.on(r -> {
            String me = required(r, "userId"), callee = required(r, "calleeId"), id = "inv" + x.nextId++;
            x.invitations.put(id, new String[]{me, callee});
            if (x.isOnline(callee)) {
                x.queue(callee, "invite", id).putAll(StubServer.map("from", me, "channelId", r.str("channelId"), "content", r.str("content")));
            } else {
                x.invitations.remove(id);
                x.queue(me, "failure", id).put("code", 1);
            }
            return StubServer.ok(StubServer.map("id", id));
        }, "stub/rtm/invite");
        s.on(r -> {
            String[] inv = x.invitation(r, 0);
            x.queue(inv[1], "canceled", r.str("id"));
            return StubServer.ok(null);
        }, "stub/rtm/cancel");
        for (String answer : new String[]{"accept", "refuse"}) {
            s.on(r -> {
                String[] inv = x.invitation(r, 1);
                x.queue(inv[0], answer.equals("accept") ? "accepted" : "refused", r.str("id")).put("response", r.str("response"));
                return StubServer.ok(null);
            }, "stub/rtm/" + answer);
        }

        s.on(r -> {
            String channel = required(r, "channel");
            // A uid of 0 is stored and reported here as a member like any other, while Agora RTC,
            // on a join with uid 0, gives the user a uid of its own choosing.
            x.channels.computeIfAbsent(channel, c -> new HashMap<>()).put(r.num("uid", 0), System.currentTimeMillis());
            x.quit.getOrDefault(channel, new HashSet<>()).remove(r.num("uid", 0));
            return StubServer.ok(null);
        }, "stub/rtc/join");
        s.on(r -> {
            String channel = required(r, "channel");
            int me = r.num("uid", 0);
            long now = System.currentTimeMillis();
            Map<Integer, Long> members = x.channels.computeIfAbsent(channel, c -> new HashMap<>());
            members.put(me, now);
            members.values().removeIf(t -> now - t > ONLINE_MS);
            List<Integer> others = new ArrayList<>(members.keySet());
            others.remove((Integer) me);
            return StubServer.ok(StubServer.map("uids", others, "quit", x.quit.getOrDefault(channel, Set.of())));
        }, "stub/rtc/poll");
        s.on(r -> {
            String channel = required(r, "channel");
            x.channels.getOrDefault(channel, new HashMap<>()).remove(r.num("uid", 0));
            x.quit.computeIfAbsent(channel, c -> new HashSet<>()).add(r.num("uid", 0));
            return StubServer.ok(null);
        }, "stub/rtc/leave");

        s.on(r -> {
            List<Map<String, Object>> out = x.pushes.getOrDefault(required(r, "cid"), new ArrayList<>());
            x.pushes.remove(r.str("cid"));
            return StubServer.ok(StubServer.map("messages", out));
        }, "stub/push/poll");
        s.on(r -> StubServer.ok(StubServer.map("payloadId", r.str("cid") != null ? x.push(r.str("cid"), r.str("payload"))
                : x.pushToUser(required(r, "userId"), r.str("payload")))), "stub/push/send");
    }

    // ---- for tests and other route files ----

    /** Stores an IM message from one user to another and counts it unread for the receiver. */
    public ImMessage imSend(String from, String to, String type, String objectName, String content) {
        synchronized (s.db) {
            if (to == null || type == null || objectName == null) throw new StubServer.Fail("400", "消息不完整");
            ImMessage m = new ImMessage();
            m.id = nextId++;
            m.from = from;
            m.to = to;
            m.type = type;
            m.objectName = objectName;
            m.content = content;
            m.sentTime = System.currentTimeMillis();
            messages.add(m);
            unread.merge(to + "|" + type + "|" + from, 1, Integer::sum);
            return m;
        }
    }

    /** Queues a Getui pass-through payload for a client id; returns its payload id. */
    public String push(String cid, String payload) {
        synchronized (s.db) {
            String id = "push" + nextId++;
            pushes.computeIfAbsent(cid, c -> new ArrayList<>()).add(StubServer.map("payloadId", id, "payload", payload));
            return id;
        }
    }

    /** Queues a payload for the client id the user signed in with (getuiCid). */
    public String pushToUser(String userId, String payload) {
        synchronized (s.db) {
            Db.User u = s.db.user(userId);
            if (u == null || u.getuiCid == null) throw new StubServer.Fail("400", "该用户没有推送客户端");
            return push(u.getuiCid, payload);
        }
    }

    public boolean isOnline(String userId) {
        synchronized (s.db) {
            Long seen = online.get(userId);
            return seen != null && System.currentTimeMillis() - seen < ONLINE_MS;
        }
    }

    // ---- inside ----

    private String imUser(StubServer.Req r) {
        String token = r.str("imToken");
        // Any token made of "rong:" and the id of a user in the database is accepted here, while
        // RongCloud tokens are issued by RongCloud's own server API and cannot be built by the
        // client.
        if (token == null || !token.startsWith("rong:") || s.db.user(token.substring(5)) == null) {
            throw new StubServer.Fail("401", "IM token 无效");
        }
        return token.substring(5);
    }

    private boolean between(ImMessage m, String me, String peer) {
        return m.from.equals(me) && m.to.equals(peer) || m.from.equals(peer) && m.to.equals(me);
    }

    /** The user's conversations, latest first: peer, type, unread count, latest message, peer's name and portrait. */
    private List<Map<String, Object>> conversations(String me) {
        Map<String, Map<String, Object>> byPeer = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            ImMessage m = messages.get(i);
            if (!m.from.equals(me) && !m.to.equals(me)) continue;
            String peer = m.from.equals(me) ? m.to : m.from, key = m.type + "|" + peer;
            if (byPeer.containsKey(key)) continue;
            Db.User u = s.db.user(peer);
            byPeer.put(key, StubServer.map("targetId", peer, "type", m.type, "unread", unread.getOrDefault(me + "|" + key, 0),
                    "sentTime", m.sentTime, "latest", row(m), "userName", u == null ? null : u.userName,
                    "portrait", u == null || u.headImage == null ? null : s.visitPath() + u.headImage));
        }
        return new ArrayList<>(byPeer.values());
    }

    private static Map<String, Object> row(ImMessage m) {
        return StubServer.map("id", m.id, "from", m.from, "objectName", m.objectName, "content", m.content, "sentTime", m.sentTime);
    }

    private Map<String, Object> queue(String userId, String event, String id) {
        Map<String, Object> e = StubServer.map("event", event, "id", id);
        events.computeIfAbsent(userId, u -> new ArrayList<>()).add(e);
        return e;
    }

    /** The invitation of param "id" that the user (caller side 0, callee side 1) may answer; it is used up. */
    private String[] invitation(StubServer.Req r, int side) {
        String[] inv = invitations.get(r.str("id"));
        if (inv == null || !inv[side].equals(r.str("userId"))) throw new StubServer.Fail("404", "邀请已失效");
        invitations.remove(r.str("id"));
        return inv;
    }

    private static String required(StubServer.Req r, String name) {
        String v = r.str(name);
        if (v == null || v.isEmpty()) throw new StubServer.Fail("400", "缺少参数 " + name);
        return v;
    }
}
