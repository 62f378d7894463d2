package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.kongzue.dialog.v3.TipDialog

/**
 * The app's one place for toasts, plus the window styling BaseActivity.applyStyle applies.
 */
object ToastUtil {
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shows a short toast; callable from any thread (the toast is shown on the main thread).
     */
    @JvmStatic
    fun show(context: Context, msg: CharSequence?) {
        // The application context keeps the toast from holding an activity that closes while it
        // shows.
        val appContext = context.applicationContext
        val task = Runnable {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show()
        }
        // On the main thread the toast shows at once; elsewhere it is queued, because Toast needs
        // a Looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else mainHandler.post(task)
    }

    /**
     * Closes the wait dialog if one is open; toasts are left showing.
     */
    @JvmStatic
    fun dismissAll(context: Context) {
        TipDialog.dismiss()
    }

    fun applyStatusBarColor(activity: AppCompatActivity, color: Int) {
        // The window draws its own status bar background only with this flag; without it
        // statusBarColor has no effect.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.statusBarColor = color
    }

    /**
     * Full screen lays the content out behind the status bar; toolbars add the status bar height
     * as top padding themselves.
     */
    fun applyFullScreen(activity: AppCompatActivity, fullScreen: Boolean) {
        // Passing false changes nothing: flags set earlier stay on.
        if (fullScreen) {
            val decorView = activity.window.decorView
            // OR keeps flags set earlier. LAYOUT_STABLE keeps insets the same as the bars show and
            // hide.
            decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * Colors the action bar when the theme has one; toolbar screens keep their layout's color.
     */
    fun applyTitleBarColor(activity: AppCompatActivity, color: Int) {
        activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
    }

    /**
     * Immersive makes the status bar transparent, so the page shows through it.
     */
    fun applyImmersive(activity: AppCompatActivity, immersive: Boolean) {
        // Passing false leaves the current status bar color.
        if (immersive) {
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * No swipe-back library is bundled: back navigation is the system back gesture/button, so
     * there is nothing to set on the window here.
     */
    fun applySwipeBack(activity: AppCompatActivity, enabled: Boolean) {
    }
}
