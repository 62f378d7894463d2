package unnamed

import android.view.View

object ViewStateHelper {
    /**
     * Enables or disables a button; a disabled one is drawn half transparent.
     */
    fun setButtonEnabled(button: View, enabled: Boolean) {
        button.isEnabled = enabled
        // Alpha only changes the look; isEnabled is what stops clicks.
        button.alpha = if (enabled) 1f else 0.5f
    }
}
