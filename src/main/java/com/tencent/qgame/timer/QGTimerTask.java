package com.tencent.qgame.timer;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * Scheduled by QGTimer.setTimer: each run hands the timer's id to the handler, which calls the
 * engine on the main thread.
 */
public class QGTimerTask extends TimerTask {
    private final Handler handler;
    private final int id;

    public QGTimerTask(Handler handler, int id) {
        this.handler = handler;
        this.id = id;
    }

    @Override
    public void run() {
        Message msg = handler.obtainMessage(QGTimer.TIMER_TIME_OUT_EVENT);
        msg.arg1 = id;
        handler.sendMessage(msg);
    }
}
