/*
 * Shares one lazily built proxy client among concurrent requests for the same cache key, and
 * counts active requests so that the client is shut down when the last one finishes. Each handle
 * call makes sure a client exists, counts itself in, processes the request on the socket, and then
 * counts itself out. Cache progress from the client reaches the registered listeners through a
 * dispatcher that reposts it to the main thread, so the listeners run there.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SharedConnection {
  public final String cacheKey;
  public volatile ProxyClient connection;
  public final CacheListener dispatcher;
  /**
   * Copy-on-write, so iterating the listeners on the main thread is not disturbed by concurrent
   * changes to the list.
   */
  public final List<CacheListener> listeners = new CopyOnWriteArrayList();
  public final AtomicInteger refCount = new AtomicInteger(0);
  public final ProxyConfig settings;

  public SharedConnection(String key, ProxyConfig config) {
    Checks.checkNotNull(key);
    this.cacheKey = key;
    Checks.checkNotNull(config);
    this.settings = config;
    this.dispatcher = new SharedConnection.ListenerDispatcher(key, this.listeners);
  }

  /**
   * Each new client reads from the URL with the configured storage and request headers and writes
   * to the cache file chosen for this key, using the configured disk usage; it is registered with
   * the dispatcher so its progress gets forwarded.
   */
  public final ProxyClient createConnection() throws ProxyCacheException {
    UrlSource source = new UrlSource(this.cacheKey, this.settings.sourceStorage, this.settings.requestHeaders);
    FileCache cache = new FileCache(this.settings.cacheFileFor(this.cacheKey), this.settings.diskUsage);
    ProxyClient client = new ProxyClient(source, cache);
    client.registerCacheListener(this.dispatcher);
    return client;
  }

  /**
   * Synchronized, so two requests that race here build at most one client.
   */
  public final synchronized void ensureConnection() throws ProxyCacheException {
    if (this.connection == null) {
      this.connection = this.createConnection();
    }

  }

  public final synchronized void release() {
    // Example: with two requests in flight, the first release leaves 1 and keeps the client; the
    // second reaches 0, shuts the client down and clears it, so the next handle builds a new one.
    int remaining = this.refCount.decrementAndGet();
    if (remaining <= 0) {
      this.connection.shutdown();
      this.connection = null;
    }

  }

  public int getRefCount() {
    return this.refCount.get();
  }

  public void handle(ProxyRequest request, Socket socket) throws ProxyCacheException, IOException {
    // The count goes up under the same lock as release, so a release in between cannot shut the
    // client down; it always comes down in finally, even when processRequest throws.
    synchronized (this) {
      this.ensureConnection();
      this.refCount.incrementAndGet();
    }

    try {
      this.connection.processRequest(request, socket);
    } finally {
      this.release();
    }

  }

  // Forwards cache progress to the registered listeners on the main thread
  public static final class ListenerDispatcher extends Handler implements CacheListener {
    public final String key;
    public final List<CacheListener> listeners;

    public ListenerDispatcher(String key, List<CacheListener> listeners) {
      // Bound to the main looper, so handleMessage runs on the main thread whatever thread reports
      // progress.
      super(Looper.getMainLooper());
      this.key = key;
      this.listeners = listeners;
    }

    @Override
    public void onCacheAvailable(File file, String url, int percents) {
      // Only the percent and the file travel in the message; listeners receive this dispatcher's
      // key instead of the url argument.
      Message message = this.obtainMessage();
      message.arg1 = percents;
      message.obj = file;
      this.sendMessage(message);
    }

    @Override
    public void handleMessage(Message message) {
      Iterator iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
        ((CacheListener) iterator.next()).onCacheAvailable((File) message.obj, this.key, message.arg1);
      }

    }
  }
}
