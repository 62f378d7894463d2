package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads local files to the server (app/api/file/upload, multipart: the text field "folder" and one part per
 * file). One file answers its key (the filePath to send to the server); several answer one map per file
 * (filePath, fileName, url, and talkSecond for voice). Callbacks run on the main thread.
 */
public final class AvatarUploader {

    public interface UploadCallback {
        default void onProgress(int progress) {
        }

        /** One file: its key on the server. */
        default void onSuccess(String key) {
        }

        /** Several files: one map per file. */
        default void onSuccess(List<Map<String, String>> files) {
        }

        default void onFailure(String msg) {
        }
    }

    private static final AvatarUploader INSTANCE = new AvatarUploader();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static AvatarUploader getInstance() {
        return INSTANCE;
    }

    /** Uploads one file (a path) into the folder; the callback gets its key. */
    public void upload(String path, String folder, UploadCallback callback) {
        send(Collections.singletonList(path), folder, null, callback, true);
    }

    /**
     * Uploads the files (paths or File objects) into the folder; talkSecond (a voice greeting's length, else null)
     * goes into each answered map.
     */
    public void uploadFiles(List<?> files, String talkSecond, String folder, UploadCallback callback) {
        send(files, folder, talkSecond, callback, false);
    }

    /**
     * All files go in one request. When single is true, the caller gets only the filePath of the
     * first map in the answer's fileList.
     */
    private void send(List<?> files, String folder, String talkSecond, UploadCallback callback, boolean single) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("folder", folder);
        for (Object f : files) {
            // Anything that is not a File becomes one through its toString(). The part's file name
            // is the last segment of the path.
            File file = f instanceof File ? (File) f : new File(f.toString());
            body.addFormDataPart("file", file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
        }
        Request request = new Request.Builder().url(ApiUrls.baseUrl() + "app/api/file/upload")
                .header("token", UserManager.Companion.getInstance().getToken()).post(body.build()).build();
        // enqueue answers on OkHttp's own thread, so every callback to the caller is posted
        // through main.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure with no message gets a generic text, so onFailure never receives null.
                main.post(() -> callback.onFailure(e.getMessage() == null ? "上传失败" : e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<Map<String, String>> list = new ArrayList<>();
                // try-with-resources closes the response even when reading or parsing the body
                // throws.
                try (response) {
                    JsonObject answer = new Gson().fromJson(response.body().string(), JsonObject.class);
                    // The server sends its code as a string. Any code other than "200" fails with
                    // the server's msg as the message.
                    if (!"200".equals(answer.get("code").getAsString())) throw new IOException(answer.get("msg").getAsString());
                    for (JsonElement item : answer.getAsJsonObject("data").getAsJsonArray("fileList")) {
                        Map<String, String> map = new Gson().fromJson(item, Map.class);
                        // A given talkSecond overwrites any talkSecond that the server put in the
                        // map.
                        if (talkSecond != null) map.put("talkSecond", talkSecond);
                        list.add(map);
                    }
                } catch (Exception e) {
                    // An IOException keeps its own message. Any other exception, such as a parse
                    // error, reaches the caller as the generic failure text.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException("上传失败"));
                    return;
                }
                main.post(() -> {
                    // Progress is only ever reported as 100, right before success.
                    callback.onProgress(100);
                    if (single) callback.onSuccess(list.get(0).get("filePath"));
                    else callback.onSuccess(list);
                });
            }
        });
    }
}
