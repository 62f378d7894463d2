/* Stand-in for a Getui SDK internal (com.igexin.push.core.e, not served here): the SDK core whose silent-time state
 * the silent-time timer task switches (g.b() enters the silent time, g.a() leaves it). */
package com.igexin.push.core;

public class e {

    public static class a {
        private static final a INSTANCE = new a();
        public final Silence g = new Silence();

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
