/* Stand-in for a Getui SDK internal (com.igexin.push.config.d, not served here): the silent-time settings. */
package com.igexin.push.config;

public class d {
    /** Hour of day the daily silent time starts. */
    public static int a = 22;
    /** Length of the silent time in hours; 0 turns it off. */
    public static int b = 0;
    /** Silent-until time the push server set, in epoch milliseconds (0: none). */
    public static long c = 0L;
}
