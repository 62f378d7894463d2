/* Stand-in for a Getui SDK internal (com.igexin.push.core.e, not served here): the SDK core whose silent-time state
 * the silent-time timer task switches (g_3.b() enters the silent time, g_3.a() leaves it). */
package com.igexin.push.core;

public class e_2 {

    public static class a {
        private static final a INSTANCE = new a();
        public final Silence g_3 = new Silence();

        public static a a() {
            return INSTANCE;
        }
    }

    public static class Silence {
        private volatile boolean silent;

        public void a() {
            silent = false;
        }

        public void b() {
            silent = true;
        }
    }
}
