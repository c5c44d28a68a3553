/*
 * Runs one background thread that posts a series of routine dump reports through
 * CrashReport.postException: it waits until a start time, then posts dumpCount reports
 * dumpInterval ms apart. The one instance lives in sInstance. A startRoutine call while it runs
 * replaces the settings and sets stopRequested, which cuts the current sleep and dump loop short
 * so run starts a new pass with the new values. Settings are read and written under the
 * CrashDumpRoutine class lock.
 */
package com.dravovik.crashsight.proguard;

import android.content.Context;

import com.dravovik.crashsight.crashreport.CrashReport;

public class CrashDumpRoutine implements Runnable
{
	private int dumpCount;
	private long dumpInterval;
	private long startDelay;
	private int startMode; // 0: startDelay is an absolute time in ms; 1: startDelay is a delay in ms
	private boolean hasCustomMessage;
	private String customMessage;
	private int dumpType;
	/**
	 * Non-null while a routine thread is alive; only run clears it, and only when it ends with no
	 * pending change.
	 */
	private static CrashDumpRoutine sInstance = null;

	/**
	 * Set by startRoutine to interrupt a running pass; run clears it at the start of each pass.
	 */
	private boolean stopRequested;

	private CrashDumpRoutine(Context context, int dumpType, int startMode, long startDelayMS, long intervalMS,
			int dumpCount, boolean hasCustomMessage, String customMessage)
	{
		this.dumpType = dumpType;
		this.startMode = startMode;
		this.startDelay = startDelayMS;
		this.dumpInterval = intervalMS;
		this.dumpCount = dumpCount;
		this.hasCustomMessage = hasCustomMessage;
		this.customMessage = customMessage;

		stopRequested = false;
		context.getDir("crashSight", Context.MODE_PRIVATE).getAbsolutePath();

	}

	/**
	 * If a routine already exists, its settings are overwritten in place and no second thread is
	 * started. Otherwise a new instance runs on its own named thread.
	 */
	public synchronized static void startRoutine(Context context, int dumpType, int startMode, long startDelayMS,
			long intervalMS, int dumpCount, boolean hasCustomMessage, String customMessage)
	{
		if (sInstance != null)
		{
			synchronized (CrashDumpRoutine.class)
			{
				CrashLogger.d("There is already a dump routine! Modify it.");

				sInstance.dumpType = dumpType;

				sInstance.startMode = startMode;
				sInstance.startDelay = startDelayMS;
				sInstance.dumpInterval = intervalMS;
				sInstance.dumpCount = dumpCount;
				sInstance.hasCustomMessage = hasCustomMessage;
				sInstance.customMessage = customMessage;
				// The running thread sees this in sleepFor or in the dump loop, and its final
				// check then starts another pass with these values.
				sInstance.stopRequested = true;//using old routine

				context.getDir("crashSight", Context.MODE_PRIVATE).getAbsolutePath();
			}

			return;
		}

		CrashLogger.d("Start a new dump routine");
		sInstance = new CrashDumpRoutine(context, dumpType, startMode, startDelayMS, intervalMS, dumpCount,
				hasCustomMessage, customMessage);

		Thread routinethread = new Thread(sInstance);
		routinethread.setName("CrashSight_DumpRoutine");

		routinethread.start();
	}

	@Override
	public void run()
	{
		long sleep = 0;
		int i;
		boolean again;

		do
		{
			synchronized (CrashDumpRoutine.class)
			{
				stopRequested = false;
				if (this.startMode == 0)
				{
					// Example: a startDelay 5000 ms after now gives sleep 5000. A time already
					// past gives a negative value, so dumping starts at once.
					sleep = this.startDelay - System.currentTimeMillis();
				}
				else if (this.startMode == 1)
				{
					sleep = this.startDelay;
				}
				else
				{
					// Any other mode starts without waiting.
					sleep = 0;
				}
			}

			if (sleep <= 0)
			{
				CrashLogger.e("Start immediately！");
			}
			else
			{
				sleepFor(sleep);
			}

			// With dumpCount 3 and interval 1000, dumps go out at about 0, 1000 and 2000 ms. A
			// dumpCount of zero or less posts nothing.
			for (i = 0; i < this.dumpCount && !stopRequested; ++i)
			{
				try
				{
					synchronized (CrashDumpRoutine.class)
					{
						// Held under the class lock so startRoutine cannot change dumpType or the
						// message halfway through a post.
						CrashReport.postException(11, "Routined Dump", "dump count:" + i, null, null, this.dumpType,
								this.hasCustomMessage ? this.customMessage : null);
					}

					// Ends right after the last dump, so no interval sleep follows it.
					if (i + 1 == this.dumpCount || stopRequested)
					{
						break;
					}
					else
					{
						sleepFor(this.dumpInterval);
					}
				}
				catch (Exception e)
				{
					// A failed post is logged and the loop goes on to the next index without the
					// interval sleep.
					CrashLogger.e(e.getMessage());
				}
			}
			// start over with the new settings if the routine was modified meanwhile; the check and
			// the clearing share startRoutine's lock, so no new settings reach a finished routine
			synchronized (CrashDumpRoutine.class)
			{
				again = stopRequested;
				if (!again)
				{
					CrashDumpRoutine.sInstance = null;
				}
			}
		}
		while (again);

		CrashLogger.info("dumpRoutine finished!");
	}

	/**
	 * Sleeps in steps of at most 1000 ms so a stop request is seen within about a second; 2500 ms
	 * runs as 1000, 1000 and 500. The first step is always taken, even if a stop is already
	 * pending, and an interrupt ends the whole wait.
	 */
	private void sleepFor(long millis)
	{
		try
		{
			do
			{
				if (millis <= 0)
				{
					return;
				}
				if (millis >= 1000)
				{
					Thread.sleep(1000);
					millis -= 1000;
				}
				else
				{
					Thread.sleep(millis);
					millis = 0L;
				}
			}
			while (!stopRequested);
		}
		catch (Exception e)
		{
			CrashLogger.e(e.getMessage());
		}
	}
}
