package unnamed

import android.os.SystemClock

class ClickUtils {
    companion object {
        private const val MIN_INTERVAL_MS = 500L
        /**
         * This time is shared by all callers, so a click on one view can make a click on another
         * view count as fast.
         */
        private var lastClickTime = 0L

        /**
         * True when this click follows the previous one by less than half a second; the caller then
         * ignores it. Every call counts as a click.
         */
        fun isFastClick(): Boolean {
            val now = SystemClock.elapsedRealtime()
            val fast = now - lastClickTime < MIN_INTERVAL_MS
            lastClickTime = now
            return fast
        }
    }
}
