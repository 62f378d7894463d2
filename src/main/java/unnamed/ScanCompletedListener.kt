/*
 * Scan-completion callback that ignores its path and URI, so scan results go unobserved.
 */
package unnamed

import android.media.MediaScannerConnection
import android.net.Uri

public object ScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(
        path: String?,
        uri: Uri?,
    ) {}
}
