/*
 * Checks and requests storage and microphone access through PermissionUtils and reports the
 * outcome to a PermissionResultListener. If the permissions are already held, onSuccess fires at
 * once. Otherwise a runtime request is made, and some outcomes show a dialog that can open the
 * app's settings page. Callers share one lazily created instance.
 */
package unnamed

import com.veltedex.yiqudao.R
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.PermissionUtils
import android.Manifest
import android.content.Context

class PermissionRequester {

    interface PermissionResultListener {
        fun onSuccess()
        fun onDenied()
    }

    /**
     * True only when read storage, write storage and record audio are all granted. If even one is
     * missing, a new request is made.
     */
    fun hasStoragePermissions(): Boolean {
        return PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    }

    fun requestStoragePermissions(context: Context, filePermissionInterface: PermissionResultListener) {
        if (hasStoragePermissions()) {
            filePermissionInterface.onSuccess()
        } else {
            // Asks for the "STORAGE" and "MICROPHONE" groups. The callback is attached before
            // request() so that it receives the result.
            val permissionRequest = PermissionUtils.permission("STORAGE","MICROPHONE")
            permissionRequest.callback(object : PermissionUtils.FullCallback {
                override fun onGranted(grantedPermissions: List<String>) {
                    // all three requested permissions have to be granted
                    if(grantedPermissions.size != 3 ) {
                        val messageDialog = MaterialDialog(context)
                        messageDialog.title(R.string.notice)
                        messageDialog.message(R.string.storage_permission_tips)
                        // Opens the app details settings page, reports onDenied and then closes
                        // the dialog.
                        messageDialog.positiveButton(R.string.always_reject) { dialog ->
                            PermissionUtils.launchAppDetailsSettings()
                            filePermissionInterface.onDenied()
                            dialog.dismiss()
                        }
                        // Reports onDenied and closes the dialog without opening settings.
                        messageDialog.negativeButton(R.string.sure) { dialog ->
                            filePermissionInterface.onDenied()
                            dialog.dismiss()
                        }
                        messageDialog.show()
                    } else {
                        filePermissionInterface.onSuccess()
                    }
                }

                override fun onDenied(deniedForever: List<String>, denied: List<String>) {
                    // A dialog appears only when at least one permission was permanently denied.
                    // Permissions that can still be asked for again end here with no dialog.
                    if (deniedForever.isNotEmpty()) {
                        val messageDialog = MaterialDialog(context)
                        messageDialog.title(R.string.notice)
                        messageDialog.message(R.string.storage_permission_tips)
                        // Opens the app settings page so that permanently denied permissions can
                        // be granted by hand.
                        messageDialog.positiveButton(R.string.always_reject) { dialog ->
                            PermissionUtils.launchAppDetailsSettings()
                            dialog.dismiss()
                        }
                        messageDialog.negativeButton(R.string.sure) { dialog ->
                            dialog.dismiss()
                        }
                        messageDialog.show()
                    }
                }
            })
            permissionRequest.request()
        }
    }

    companion object {
        /**
         * Built on first access under a lock, so concurrent first calls still get one shared
         * instance.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            PermissionRequester()
        }
    }
}
