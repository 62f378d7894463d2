package unnamed

import android.Manifest
import android.content.Context

/**
 * Shared through instance.
 */
class PermissionRequester {

    interface PermissionResultListener {
        fun onSuccess()
        fun onDenied()
    }

    fun hasStoragePermissions(): Boolean {
        // All three permissions must be granted, including RECORD_AUDIO.
        return PermissionRequest.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
    }

    fun requestStoragePermissions(context: Context, filePermissionInterface: PermissionResultListener) {
        // When the permissions are already held, onSuccess runs at once and nothing is requested.
        if (hasStoragePermissions()) {
            filePermissionInterface.onSuccess()
        } else {
            val permissionRequest = PermissionRequest.permission("STORAGE","MICROPHONE")
            permissionRequest.callback(object : PermissionRequest.PermissionResultCallback {
                override fun onGranted(grantedPermissions: List<String>) {
                    // all three requested permissions have to be granted
                    if(grantedPermissions.size != 3 ) {
                        val messageDialog = MessageDialog2(context)
                        messageDialog.title(R.string.notice)
                        messageDialog.message(R.string.storage_permission_tips)
                        // Both buttons report onDenied. This one opens the app settings first.
                        messageDialog.positiveButton(R.string.always_reject) { dialog ->
                            PermissionRequest.launchAppDetailsSettings()
                            filePermissionInterface.onDenied()
                            dialog.dismiss()
                        }
                        messageDialog.negativeButton(R.string.sure) { dialog ->
                            filePermissionInterface.onDenied()
                            dialog.dismiss()
                        }
                        messageDialog.show()
                    } else {
                        filePermissionInterface.onSuccess()
                    }
                }

                // The listener is not called on this path. A dialog appears only when some
                // permission was denied forever.
                override fun onDeniedPermissions(deniedForever: List<String>, denied: List<String>) {
                    if (deniedForever.isNotEmpty()) {
                        val messageDialog = MessageDialog2(context)
                        messageDialog.title(R.string.notice)
                        messageDialog.message(R.string.storage_permission_tips)
                        messageDialog.positiveButton(R.string.always_reject) { dialog ->
                            PermissionRequest.launchAppDetailsSettings()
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
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            PermissionRequester()
        }
    }
}
