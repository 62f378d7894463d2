/* Stand-in for the app's server: file uploads (multipart or raw body), kept in memory and served back under
 * files/ (visitPath + key). Seeded keys (seed/...) that were never uploaded are served as placeholders (images, a frameless MP4). */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FileRoutes {

    /** The smallest GIF (1x1), for seeded gift animations. */
    private static final byte[] GIF = java.util.Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
    /** Seeded videos: an MP4 file-type box only (a placeholder with no frames). */
    private static final byte[] MP4 = java.util.Base64.getDecoder().decode("AAAAGGZ0eXBpc29tAAACAGlzb21tcDQx");

    private FileRoutes() {
    }

    static void register(StubServer s) {
        Db db = s.db;
        s.on(r -> {
            String folder = r.str("folder") == null ? "file" : r.str("folder");
            List<StubServer.Part> parts = new ArrayList<>(r.parts);
            if (r.raw) {
                parts.add(new StubServer.Part("file", r.str("name") == null ? "file" : r.str("name"), "", r.body));
            }
            if (parts.isEmpty()) throw new StubServer.Fail("400", "请选择文件");
            List<Map<String, Object>> list = new ArrayList<>();
            for (StubServer.Part p : parts) {
                int dot = p.fileName.lastIndexOf('.');
                String key = folder + "/" + db.hex(8) + (dot < 0 ? "" : p.fileName.substring(dot).toLowerCase());
                db.files.put(key, p.bytes);
                list.add(StubServer.map("filePath", key, "fileName", p.fileName, "url", s.visitPath() + key));
            }
            return StubServer.ok(StubServer.map("visitPath", s.visitPath(), "fileList", list));
        }, "app/api/file/upload");

        s.under("files/", r -> {
            String key = r.path.substring("/files/".length());
            byte[] bytes = db.files.get(key);
            if (bytes != null) return new StubServer.Raw(200, type(key), bytes);
            if (key.startsWith("seed/") && key.endsWith(".gif")) return new StubServer.Raw(200, "image/gif", GIF);
            if (key.startsWith("seed/") && key.endsWith(".mp4")) return new StubServer.Raw(200, "video/mp4", MP4);
            if (key.startsWith("seed/") && key.matches(".*\\.(png|jpg|jpeg)")) {
                return new StubServer.Raw(200, "image/png", Png.placeholder(key));
            }
            return new StubServer.Raw(404, "text/plain", "not found".getBytes());
        });
    }

    private static String type(String key) {
        String ext = key.substring(key.lastIndexOf('.') + 1);
        switch (ext) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "aac": case "m4a": return "audio/mp4";
            default: return "application/octet-stream";
        }
    }
}
