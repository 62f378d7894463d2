package com.igexin.push.e;

import com.igexin.push.e.b.c;

import java.util.Calendar;

/**
 * Timer task that reschedules itself around a daily silent window; its interval c is recomputed on
 * every run by d().
 */
public final class g implements c {

  private static final String a = "SilentTimeTimerTask";

  private static g d;

  private long b;

  private long c;

  private boolean e;

  private g() {
    b = 0L;
    c = 0L;
    e = false;
  }

  public static g c() {
    if (d == null) {
      d = new g();
    }
    return d;
  }

  @Override
  public boolean b() {
    //根据当前时间和上次执行时间的时间差判断是否需要执行
    long currentTimeMillis = System.currentTimeMillis();
    // Due once more than c milliseconds have passed since the last active time b; with c still 0
    // any later time is due.
    return currentTimeMillis - b > c;
  }

  @Override
  public void a(long activeTime) {
    b = activeTime;
  }

  @Override
  public void a() {
    d();
  }

  public void d() {
    //默认定时间隔为一小时
    c = 1000 * 60 * 60;

    long currentMillis = System.currentTimeMillis();

    if (com.igexin.push.config.d.b != 0) {
      Calendar calendar = Calendar.getInstance();
      // The e flag makes the enter and leave calls fire only on a change of state, not on every
      // run.
      if (com.igexin.push.f.e.a(currentMillis)) {
        //在静默时间，结束时间为今天静默开始时间 + 静默时长
        if (!e) {
          e = true;
          com.igexin.push.core.e.a.a().g.b();
        }

        // The end hour wraps past midnight, e.g. start 22 plus length 4 gives 26, so hour 2.
        calendar.set(Calendar.HOUR_OF_DAY, com.igexin.push.config.d.a + com.igexin.push.config.d.b > 24 ? com.igexin.push.config.d.a + com.igexin.push.config.d.b - 24 : com.igexin.push.config.d.a + com.igexin.push.config.d.b);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // An end or start already passed today moves to the same hour tomorrow, so c is never
        // negative here.
        if (calendar.getTimeInMillis() < currentMillis) {
          //设置的结束时间已经在当前时间之前，设置为明天的同一结束时间
          calendar.add(Calendar.DATE, 1);
        }
      } else {
        //不在静默时间，定时到下一次静默开始时间
        if (e) {
          e = false;
          com.igexin.push.core.e.a.a().g.a();
        }

        calendar.set(Calendar.HOUR_OF_DAY, com.igexin.push.config.d.a);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < currentMillis) {
          //设置的开始时间已经在当前时间之前，设置为明天的同一开始时间
          calendar.add(Calendar.DATE, 1);
        }
      }
      // The interval runs to the next boundary, e.g. 21:30 with start 22 gives 1800000 ms.
      c = calendar.getTimeInMillis() - currentMillis;
    } else {
      if (e) {
        e = false;
        com.igexin.push.core.e.a.a().g.a();
      }
    }


    //服务端指定的静默截止时间晚于计算出的时间时，以服务端时间为准并进入静默
    long delayMilliFromServer = com.igexin.push.config.d.c;
    // A later end time from the server wins over the local schedule and forces the silent state
    // on.
    if (delayMilliFromServer > c + currentMillis) {
      c = delayMilliFromServer - currentMillis;
      if (!e) {
        e = true;
        com.igexin.push.core.e.a.a().g.b();
      }
    }
  }

}
