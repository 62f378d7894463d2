/* Stand-in for RongCloud IMLib's R class (not served here): after resource merging a library's ids are the app's. */
package io.rong.imlib;

public final class R {
    public static final class id {
        public static final int title = com.veltedex.yiqudao.R.id.title;
    }
}
