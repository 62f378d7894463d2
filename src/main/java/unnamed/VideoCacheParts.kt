package unnamed

import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.Socket
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/* AndroidVideoCache (com.danikula.videocache) is not served here. These are the parts of it that
   SharedConnection uses, kept small: a client fills its cache file from the source URL once and answers
   each player request from that file. */

/** Told how much of a URL's cache file is available. */
interface CacheListener {
    fun onCacheAvailable(cacheFile: File, url: String, percentsAvailable: Int)
}

class ProxyCacheException(message: String, cause: Throwable?) : Exception(message, cause)

object Checks {
    /**
     * Returns the value itself so it can wrap an expression; null throws a NullPointerException
     * with no message.
     */
    @JvmStatic
    fun <T> checkNotNull(value: T?): T = value ?: throw NullPointerException()
}

/** Where the proxy caches (a folder holding at most [diskUsage] bytes) and the headers every request carries. */
class ProxyConfig(
    private val cacheRoot: File,
    @JvmField val diskUsage: Long,
    @JvmField val requestHeaders: Map<String, String>,
) {
    /** Content length of each URL opened so far. */
    @JvmField val sourceStorage = HashMap<String, Long>()

    /**
     * The file name is the hex of url.hashCode(), so URLs with the same hash map to the same file.
     */
    fun cacheFileFor(url: String) = File(cacheRoot, Integer.toHexString(url.hashCode()))
}

/** A request the player sent to the proxy. */
class ProxyRequest(@JvmField val url: String)

/**
 * Opens the URL with the configured headers and records its content length in the shared map under
 * the URL.
 */
class UrlSource(@JvmField val url: String, private val lengths: MutableMap<String, Long>, private val headers: Map<String, String>) {
    fun open(): InputStream {
        val connection = URL(url).openConnection()
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        // Recorded before the body is read; it is -1 when the server sends no length.
        lengths[url] = connection.contentLengthLong
        return connection.getInputStream()
    }
}

/** A URL's cache file; once filled, older files in its folder go until the folder fits [maxBytes]. */
class FileCache(@JvmField val file: File, private val maxBytes: Long) {
    fun fill(source: UrlSource) {
        // An existing file is served as is; the download goes to a .download file first and takes
        // this name only once copied in full.
        if (file.exists()) return
        file.parentFile?.mkdirs()
        val partial = File(file.path + ".download")
        source.open().use { input -> partial.outputStream().use { input.copyTo(it) } }
        partial.renameTo(file)
        // Oldest first by modification time; the file just filled is never among them, even when
        // it alone exceeds maxBytes.
        val others = file.parentFile?.listFiles()?.filter { it != file }?.sortedBy { it.lastModified() } ?: return
        var total = file.length() + others.sumOf { it.length() }
        // E.g. maxBytes 100, new file 60, others 30 then 50: total 140, the 30 goes (110), then
        // the 50 (60).
        for (old in others) if (total > maxBytes) total -= old.length().also { old.delete() }
    }
}

/**
 * Serves one URL: each request first makes sure the cache file is complete, then streams it.
 */
class ProxyClient(private val source: UrlSource, private val cache: FileCache) {
    private val listeners = CopyOnWriteArrayList<CacheListener>()

    fun registerCacheListener(listener: CacheListener) {
        listeners.add(listener)
    }

    @Throws(ProxyCacheException::class, IOException::class)
    fun processRequest(request: ProxyRequest, socket: Socket) {
        try {
            cache.fill(source)
        } catch (e: IOException) {
            throw ProxyCacheException("Error reading ${request.url}", e)
        }
        // Always 100 percent, because the whole file is filled before any byte is served.
        listeners.forEach { it.onCacheAvailable(cache.file, source.url, 100) }
        val out = socket.getOutputStream()
        // Every request gets status 200 and the whole file.
        out.write("HTTP/1.1 200 OK\r\nContent-Length: ${cache.file.length()}\r\n\r\n".toByteArray())
        cache.file.inputStream().use { it.copyTo(out) }
        out.flush()
    }

    fun shutdown() {
        listeners.clear()
    }
}
