/* Stand-in for a Getui SDK internal (com.igexin.push.f.e, not served here): time checks. */
package com.igexin.push.f;

import com.igexin.push.config.d;

import java.util.Calendar;

public class e {
    /** Whether the time falls in the daily silent time (d.b hours from hour d.a, possibly past midnight). */
    public static boolean a(long millis) {
        if (d.b <= 0) return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return (hour - d.a + 24) % 24 < d.b;
    }
}
