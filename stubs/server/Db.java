/* Stand-in for the app's server: its in-memory records (users, sessions, SMS codes, files), seeded from
 * server/seed.json. Nothing is persisted. */
package server;

import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Db {

    /** A user; the field names are the app's (UserEntity.DataBean.UserInfoBean, OtherUserEntity ...). */
    public static final class User {
        public String userId, phone, openId, userName, sex, headImage, getuiCid, channelCode, channelId;
        /** Profile strings the user has not set are "" (emotionStatus "0", 保密), as the app reads them without a null check;
         *  an unset birth year is left out, as list rows read it as a number. */
        public String birthyear, label = "", city = "", job = "", stature = "", weight = "", emotionStatus = "0", autograph = "";
        public String realFlag = "0", goddessFlag = "0", disturbFlag = "0", bossFlag = "0", leaderFlag = "0", contactFlag = "0";
        /** Video call price per minute. */
        public String chre = "0";
        public int chatStatus, whitelistFlag, indexShowList = 1, indexWeight;
        /** Balance (桔子) and earnings (钻石); a new user has 0 of both. */
        public int juzi, diam;
        public List<FileItem> photos = new ArrayList<>(), videos = new ArrayList<>();
    }

    /** A photo or video of a user (SecretFileEmpty's photoList / videoList rows). */
    public static final class FileItem {
        public int id, isFree = 1;
        public String filePath;
    }

    /** The SMS state of one phone: the code issued, when, and the captcha asked for. */
    static final class Sms {
        String code, captcha;
        long sentAt;
        boolean captchaPassed;
    }

    /** A sign-in that still needs the complete-information step (code "201"). */
    static final class Pending {
        String phone, openId;
    }

    /** The parts of seed.json that are lists of settings rather than users. */
    public static final class Seed {
        public List<User> users;
        public List<Map<String, Object>> gifts, jobs, labels, chargeStages;
        public Map<String, List<String>> nicknames;
        public Map<String, Object> featureSwitch;
        public int offLineSeconds;
    }

    final StubServer server;
    final Seed seed;
    final SecureRandom random = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, Pending> pending = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** userId -> ids of the users it follows (home attention list), in the order followed. */
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** userId -> the users that user has blacklisted, in the order added. */
    public final Map<String, Set<String>> blacklist = new HashMap<>();
    /** userId -> the users who opened that user's profile, the latest visit last. */
    public final Map<String, Set<String>> visitors = new HashMap<>();
    /** userId -> gift id -> how many of that gift the user has received (profile gifts, gift wall). */
    public final Map<String, Map<Integer, Integer>> giftsReceived = new HashMap<>();
    private int nextId = 10001, nextFileId = 1;

    Db(StubServer server) {
        this.server = server;
        try (InputStream in = Db.class.getResourceAsStream("/server/seed.json")) {
            seed = StubServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        for (User u : seed.users) {
            add(u);
            u.photos.forEach(f -> f.id = nextFileId++);
            u.videos.forEach(f -> f.id = nextFileId++);
        }
    }

    User add(User u) {
        if (u.userId == null) u.userId = String.valueOf(nextId);
        nextId = Math.max(nextId, Integer.parseInt(u.userId)) + 1;
        users.put(u.userId, u);
        return u;
    }

    public User user(String userId) {
        return users.get(userId);
    }

    User userByPhone(String phone) {
        return users.values().stream().filter(u -> phone != null && phone.equals(u.phone)).findFirst().orElse(null);
    }

    User userByOpenId(String openId) {
        return users.values().stream().filter(u -> openId != null && openId.equals(u.openId)).findFirst().orElse(null);
    }

    User userByToken(String token) {
        return user(sessions.get(token));
    }

    /** Starts a session and returns its token. */
    String session(User u) {
        String token = hex(16);
        sessions.put(token, u.userId);
        return token;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    int newFileId() {
        return nextFileId++;
    }

    /** The user's profile as the app's userInfo beans read it (no balance, no file lists). */
    JsonObject userInfo(User u) {
        JsonObject o = StubServer.GSON.toJsonTree(u).getAsJsonObject();
        for (String k : new String[]{"juzi", "diam", "photos", "videos", "openId"}) o.remove(k);
        return o;
    }

    /** A signed-in answer as UserEntity.DataBean: userInfo + token + IM / RTM tokens. */
    Map<String, Object> signedIn(User u) {
        return StubServer.map("userInfo", userInfo(u), "token", session(u), "rongToke", "rong:" + u.userId,
                "agoraRtmToken", "rtm:" + u.userId, "aesKey", server.requestKey(), "visitPath", server.visitPath(),
                "phone", u.phone, "openId", u.openId, "userName", u.userName);
    }
}
