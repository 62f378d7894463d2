/*
 * Ignores any value handed to it, for script results nobody reads.
 */
package com.veltedex.yiqudao.view.main.mine.settings.privacy

import android.webkit.ValueCallback

object NoOpValueCallback : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {
    }
}
