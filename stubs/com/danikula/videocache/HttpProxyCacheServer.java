/* Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served here): no local caching proxy runs, so the player streams the original URL. */
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {
    }

    /** The address the player should open: here the original URL itself. */
    public String getProxyUrl(String url) {
        return url;
    }
}
