package com.igexin.push.e;

import com.igexin.push.core.e;
import com.igexin.push.e.b.c;

import java.util.Calendar;

/**
 * Timer task that reschedules itself around a daily silent window; its interval is recomputed on
 * every run by d().
 */
public final class g implements c {

  private static final String TAG = "SilentTimeTimerTask";

  private static g instance;

  private long lastActiveTime;

  private long interval;

  private boolean inSilentTime;

  private g() {
    lastActiveTime = 0L;
    interval = 0L;
    inSilentTime = false;
  }

  public static g c() {
    if (instance == null) {
      instance = new g();
    }
    return instance;
  }

  @Override
  public boolean b() {
    //根据当前时间和上次执行时间的时间差判断是否需要执行
    long currentTimeMillis = System.currentTimeMillis();
    // Due once more than interval milliseconds have passed since the last active time; with
    // interval still 0 any later time is due.
    return currentTimeMillis - lastActiveTime > interval;
  }

  @Override
  public void a(long activeTime) {
    lastActiveTime = activeTime;
  }

  @Override
  public void a() {
    d();
  }

  public void d() {
    //默认定时间隔为一小时
    interval = 1000 * 60 * 60;

    long currentMillis = System.currentTimeMillis();

    if (com.igexin.push.config.d.b != 0) {
      Calendar calendar = Calendar.getInstance();
      // The inSilentTime flag makes the enter and leave calls fire only on a change of state, not
      // on every run.
      if (com.igexin.push.f.e.a(currentMillis)) {
        //在静默时间，结束时间为今天静默开始时间 + 静默时长
        if (!inSilentTime) {
          inSilentTime = true;
          e.a.a().g.b();
        }

        // The end hour wraps past midnight, e.g. start 22 plus length 4 gives 26, so hour 2.
        calendar.set(Calendar.HOUR_OF_DAY, com.igexin.push.config.d.a + com.igexin.push.config.d.b > 24 ? com.igexin.push.config.d.a + com.igexin.push.config.d.b - 24 : com.igexin.push.config.d.a + com.igexin.push.config.d.b);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // An end or start already passed today moves to the same hour tomorrow, so the interval is
        // never negative here.
        if (calendar.getTimeInMillis() < currentMillis) {
          //设置的结束时间已经在当前时间之前，设置为明天的同一结束时间
          calendar.add(Calendar.DATE, 1);
        }
      } else {
        //不在静默时间，定时到下一次静默开始时间
        if (inSilentTime) {
          inSilentTime = false;
          e.a.a().g.a();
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
      interval = calendar.getTimeInMillis() - currentMillis;
    } else {
      if (inSilentTime) {
        inSilentTime = false;
        e.a.a().g.a();
      }
    }


    //服务端指定的静默截止时间晚于计算出的时间时，以服务端时间为准并进入静默
    long delayMilliFromServer = com.igexin.push.config.d.c;
    // A later end time from the server wins over the local schedule and forces the silent state
    // on.
    if (delayMilliFromServer > interval + currentMillis) {
      interval = delayMilliFromServer - currentMillis;
      if (!inSilentTime) {
        inSilentTime = true;
        e.a.a().g.b();
      }
    }
  }

}
