/*
 * Periodic timers identified by int ids and driven from native code. setTimer schedules a task on
 * one shared java.util.Timer, keeps it in a map and returns its id. killTimer removes the task and
 * cancels it. Each task is built with the main-looper Handler and its id. A TIMER_TIME_OUT_EVENT
 * message handled there calls native onTimeoutEvent with the id taken from arg1.
 */
package com.tencent.qgame.timer;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;

public class QGTimer
{
    public static final int TIMER_TIME_OUT_EVENT 	= 1; //超时事件类型

	private static HashMap<Integer, QGTimerTask> s_mTimerTaskMap = new HashMap<Integer, QGTimerTask>();
	private static final Timer s_mTimer = new Timer();	
	/**
	 * incrementAndGet returns the new value, so the first id handed out is 2.
	 */
	private static AtomicInteger timerIdCounter = new AtomicInteger(1);
	private static GLSurfaceView sGLSurfaceView = null;	
	private static QGTimer instance = new QGTimer();

	public static QGTimer g() {
		return instance;
	}

	public void init(GLSurfaceView view) {
		sGLSurfaceView = view;
	}
	
	static public void killTimer(int id) {
	    // Removing first means that killing the same id a second time finds nothing and does
	    // nothing.
	    QGTimerTask task = 	s_mTimerTaskMap.remove(id);
	    if (task != null) {
	    	task.cancel();
	    }
	    return;
	}
	
	static public int setTimer(int delta) {
		int id = timerIdCounter.incrementAndGet();
		QGTimerTask timerTask = new QGTimerTask(mTimerEventSender, id);
		s_mTimerTaskMap.put(id, timerTask);
		// delta is both the first delay and the period, so 16 fires after 16 ms and then every 16
		// ms. Timer throws IllegalArgumentException for a delta of zero or less.
		s_mTimer.schedule(timerTask, delta, delta);
		return id;
	}
	
	public static native void testStartTimer(int ms);
	public static native void testKillTimer(int id);
	private static native void onTimeoutEvent (int id);
	
	// 处理超时事件的Handler	
	private static Handler mTimerEventSender =new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg)
		{
			final int id = msg.arg1;
			if(msg.what == TIMER_TIME_OUT_EVENT)
			{
				onTimeoutEvent(id);						
			}
			else
			{
				// Messages with any other what value fall back to the default Handler behaviour.
				super.handleMessage(msg);
			}
		}		
	};

	public static class TimeoutEvent implements Runnable {
		private int mParam = 0;

		public TimeoutEvent(int id) {
			mParam = id;
		}

		@Override
		public void run() {
			// This calls the native callback directly on whichever thread runs it, without going
			// through the Handler.
			onTimeoutEvent(mParam);
		}
	}
}
