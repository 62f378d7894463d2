/* Stand-in for RongCloud IMKit's IPluginModule (not served here): an entry of the input extension's plugin board. */
package io.rong.imkit.plugin;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

/**
 * This lacks IMKit's obtainDrawable and onActivityResult.
 */
public interface IPluginModule {
    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);
}
