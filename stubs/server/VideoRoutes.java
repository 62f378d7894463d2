/* Stand-in for the app's server: the video feed (videoPlace / videoList, same rows): every video of the users the
 * caller may see (not itself, none it blacklisted), 30 a page; type 1 推荐 verified users first, type 2 活跃 online
 * users first. The seeded video files are placeholders (see FileRoutes). */
package server;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class VideoRoutes {

    static final int PAGE_SIZE = 30;

    private VideoRoutes() {
    }

    static void register(StubServer s) {
        Db db = s.db;
        s.on(r -> {
            Db.User me = r.me();
            Set<String> hidden = db.blacklist.getOrDefault(me.userId, Set.of());
            Comparator<Db.User> order = r.num("type", 1) == 2
                    ? Comparator.comparingInt((Db.User u) -> u.chatStatus == 1 ? 0 : 1)
                    : Comparator.comparing((Db.User u) -> u.realFlag).reversed();
            int page = Math.max(1, r.num("page", 1));
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "visitParam", "", "showList", db.users.values()
                    .stream().filter(u -> !u.userId.equals(me.userId) && !hidden.contains(u.userId)).sorted(order)
                    .flatMap(u -> u.videos.stream().map(v -> row(u, v)))
                    .skip((page - 1L) * PAGE_SIZE).limit(PAGE_SIZE).collect(Collectors.toList())));
        }, "app/api/video/videoPlaceV2", "app/api/video/videoPlace", "app/api/video/videoListV2", "app/api/video/videoList");
    }

    /** One ShowListBean: the video and who posted it. */
    private static Map<String, Object> row(Db.User u, Db.FileItem v) {
        return StubServer.map("userId", Integer.parseInt(u.userId), "userName", u.userName, "headImage", u.headImage,
                "autograph", u.autograph, "filePath", v.filePath);
    }
}
