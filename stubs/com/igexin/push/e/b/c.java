/* Stand-in for a Getui SDK internal (com.igexin.push.e.b.c, not served here): a repeating task of the SDK's timer,
 * the interface com.igexin.push.e.g (SilentTimeTimerTask) implements. */
package com.igexin.push.e.b;

public interface c {
    /** Whether the task is due now. */
    boolean b();

    /** Records when it last ran. */
    void a(long activeTime);

    /** Runs it. */
    void a();
}
