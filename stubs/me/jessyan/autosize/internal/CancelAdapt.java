/* Stand-in for AndroidAutoSize's CancelAdapt (not served here): marks an activity that keeps the system density. Nothing rescales density here, so every screen already does. */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
