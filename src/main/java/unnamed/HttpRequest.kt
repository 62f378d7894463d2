package unnamed

import android.util.Base64
import com.google.gson.Gson
import com.veltedex.yiqudao.R
import com.veltedex.yiqudao.app.App
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * One request to the app's server: a POST of the added fields as a JSON object, answered with
 * JSON that asClass reads into an entity. Bodies of postEncryptJson are AES-encrypted with the
 * string request_key. Every request carries the signed-in user's token. Answers are delivered on
 * the main thread; with the cache on, a failed request gets the last answer to the same request.
 */
class HttpRequest private constructor(private val url: String, private var encrypt: Boolean) {
    /**
     * Insertion order is kept, so the same add calls in the same order always give the same JSON
     * and the same cache key.
     */
    private val params = LinkedHashMap<String, Any?>()
    private var cacheEnabled = true

    /**
     * A repeated key replaces the earlier value but keeps its first position.
     */
    fun add(key: String, value: Any?): HttpRequest {
        params[key] = value
        return this
    }

    fun setCacheEnabled(enabled: Boolean): HttpRequest {
        cacheEnabled = enabled
        return this
    }

    fun setEncrypt(encrypt: Boolean): HttpRequest {
        this.encrypt = encrypt
        return this
    }

    fun <T> asClass(cls: Class<out T>): Observable<T> = Observable.fromCallable<T> {
        val json = Gson().toJson(params)
        // URL and body together form the key, so requests that differ in any field are cached
        // apart, e.g. page 1 and page 2 of one list.
        val key = "$url\n$json"
        val answer = try {
            // Only a successful answer is stored. An HTTP error status also throws IOException, so
            // it falls back to the cache like a network failure.
            post(json).also { if (cacheEnabled) cache[key] = it }
        } catch (e: IOException) {
            if (cacheEnabled) cache[key] ?: throw e else throw e
        }
        // A parse failure is not an IOException, so it is never answered from the cache and
        // reaches onError.
        Gson().fromJson(answer, cls)
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * Downloads the URL with a GET into the file dest and emits dest.
     */
    fun download(dest: String): Observable<String> = Observable.fromCallable {
        client.newCall(Request.Builder().url(fullUrl()).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            File(dest).outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
        dest
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * An absolute URL passes through unchanged. Others lose one leading slash, e.g. "/user/info"
     * becomes baseUrl() + "user/info".
     */
    private fun fullUrl() = if (url.startsWith("http")) url else ApiUrls.baseUrl() + url.removePrefix("/")

    private fun post(json: String): String {
        // The encrypted body is Base64 text, hence text/plain, and the X-Encrypted header marks
        // it.
        val body = if (encrypt) encrypt(json).toRequestBody("text/plain; charset=utf-8".toMediaType())
        else json.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(fullUrl()).post(body)
            .header("token", UserManager.instance.token)
        if (encrypt) request.header("X-Encrypted", "1")
        client.newCall(request.build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            // The body is read inside use, before the response is closed.
            return response.body!!.string()
        }
    }

    private fun encrypt(json: String): String {
        // The key is the raw bytes of the string. AES accepts only 16, 24 or 32 bytes; any other
        // length makes init throw.
        val key = App.getContext().getString(R.string.request_key).toByteArray()
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"))
        return Base64.encodeToString(cipher.doFinal(json.toByteArray()), Base64.NO_WRAP)
    }

    companion object {
        /**
         * A single client serves every request, so connections and threads are shared.
         */
        private val client = OkHttpClient()
        /**
         * The cache is in memory, process-wide, and lasts only as long as the process.
         */
        private val cache = ConcurrentHashMap<String, String>()

        @JvmStatic
        fun postEncryptJson(url: String) = HttpRequest(url, true)

        @JvmStatic
        fun postJson(url: String) = HttpRequest(url, false)

        @JvmStatic
        fun get(url: String) = HttpRequest(url, false)
    }
}
