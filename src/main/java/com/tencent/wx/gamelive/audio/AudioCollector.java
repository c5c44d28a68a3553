/*
 * Records microphone audio as 16 kHz, 16-bit mono PCM on a worker thread and pushes each chunk it
 * reads into an `IPcmDataSink`. `startAudio` builds the recorder and attaches the platform echo,
 * gain and noise effects selected by flag bits. It also switches to communication mode when no
 * headset is connected, then starts the worker and registers a receiver for wired and Bluetooth
 * headset changes. Pause and resume share an atomic flag and a monitor with the worker, and
 * audio-focus changes drive them while the app is in the foreground. `stopAudio` undoes these
 * steps. The recorder, the effects, the audio manager and the connection flags are static, so all
 * instances share them.
 */
package com.tencent.wx.gamelive.audio;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Process;

import com.tencent.mars.xlog.Log;
import com.tencent.wx.gamelive.util.DeviceInfo;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioCollector implements AudioManager.OnAudioFocusChangeListener
{
    private static final String TAG = "AudioCollector";

    /**
     * Bits tested against the process-type flag. For example 0x0B selects AEC, NS and the
     * voice-communication source but not AGC.
     */
    private static final int ENABLE_AEC = 0x01;
    private static final int ENABLE_NS = 0x02;
    private static final int ENABLE_AGC = 0x04;
    private static final int ENABLE_VOICE_COMMUNICATION = 0x08;
    /**
     * Set to mono whenever a recorder initializes in `chooseAudioRecord`.
     */
    public static int aChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    /**
     * Used both to build the recorder and as the rate reported to the sink.
     */
    public static final int ASAMPLERATE = 16000;

    private static AudioManager mAudioManager = null;
    private static AudioFocusRequest focusRequest;
    private static AudioRecord mic;
    private Thread aworker;
    /**
     * Pause flag read by the worker at the top of each loop. `mObject` is the monitor it waits on
     * and that resume and stop notify.
     */
    private final static AtomicBoolean mPause = new AtomicBoolean(false);
    private static final Object mObject = new Object();
    private IPcmDataSink mPcmSink;

    /**
     * Holds 4096 bytes, which is 2048 16-bit mono samples or 128 ms at 16 kHz (2048 / 16000).
     */
    private final byte[] mPcmBuffer = new byte[2048 * 2];
    private int mChannels = 1;
    /**
     * Audio mode saved in `startAudio` and restored by `stopAudio`.
     */
    private static int mCurMode;

    private static AcousticEchoCanceler aec;
    private static AutomaticGainControl agc;
    private static NoiseSuppressor ns;

    /**
     * Connection flags set by the receiver and by `getAudioDeviceConnectionState`, and used to
     * break ties when both kinds of headset appear connected.
     */
    private static boolean mIsHeadsetConnected = false;
    private static boolean mIsBluetoothConnected = false;

    private static BluetoothAdapter mBluetoothAdapter = null;
    private static Context mContext = null;
    private BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent.getAction().equals(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))
                {
                    // A missing extra defaults to 0, which is
                    // `BluetoothProfile.STATE_DISCONNECTED`, so it is handled as a disconnect.
                    int state = intent.getIntExtra(android.bluetooth.BluetoothHeadset.EXTRA_STATE, 0);
                    if (state == android.bluetooth.BluetoothHeadset.STATE_CONNECTED)
                    {
                        Log.i(TAG, "bluetooth connect ,cur state is " + state);
                        // The Bluetooth flag is set and the mode goes back to normal only when SCO
                        // is usable outside a call. Otherwise the event is just logged.
                        boolean ret = mAudioManager.isBluetoothScoAvailableOffCall();
                        if (!ret)
                        {
                            Log.w(TAG, "bluetooth connect, isBluetoothScoAvailableOffCall is " + ret);
                        } else
                        {
                            mIsBluetoothConnected = true;
                            mAudioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                    } else if (state == android.bluetooth.BluetoothHeadset.STATE_DISCONNECTED)
                    {
                        Log.i(TAG, "bluetooth disconnect," + "cur state is " + state);
                        // With a wired headset still plugged in, the mode and flag stay unchanged.
                        // Otherwise the collector returns to communication mode, as `startAudio`
                        // does when no headset is present.
                        if (mIsHeadsetConnected)
                        {
                            Log.i(TAG, "bluetooth disconnect but WiredHeadset still connected ");
                            return;
                        } else
                        {
                            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            mIsBluetoothConnected = false;
                        }
                    } else if (state == android.bluetooth.BluetoothHeadset.STATE_CONNECTING)
                    {
                        Log.i(TAG, "bluetoothHeadset connecting...");
                        return;
                    }
                } else if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
                {
                    if (intent.hasExtra("state"))
                    {
                        // Android reports 0 for unplugged and 1 for plugged. A missing value
                        // defaults to -1, which changes nothing. Plugging in a wire also clears
                        // the Bluetooth flag.
                        int state = intent.getIntExtra("state", -1);

                        switch (state)
                        {
                            case 0:
                                Log.i(TAG, "headset disconnect ," + "cur state is " + state);
                                mIsHeadsetConnected = false;
                                break;
                            case 1:
                                Log.i(TAG, "headset connect ," + "cur state is " + state);
                                mIsHeadsetConnected = true;
                                mIsBluetoothConnected = false;
                                break;
                            default:
                                break;
                        }
                        Log.i(TAG, "BroadcastReceiver ACTION_HEADSET_PLUG onReceive");
                    }
                }
            } catch (Exception exp)
            {
                // Any failure in the handler is caught, including a null action, so the broadcast
                // is dropped without further effect.
                exp.printStackTrace();
            }
        }
    };

    public AudioCollector(Context ctx)
    {
        // The context goes into a static field, so the receiver is registered and unregistered
        // with whichever context was passed to the constructor most recently.
        this.mContext = ctx;
        mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    private int getPcmBufferSize()
    {
        // Minimum buffer size for 16 kHz mono 16-bit capture. The recorder is given twice this.
        return AudioRecord.getMinBufferSize(ASAMPLERATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Uses the voice-communication source when bit 0x08 is set and the plain microphone otherwise.
     * It returns a new recorder, or null if none initializes, and `startAudio` stores the result
     * in the static `mic`.
     */
    public AudioRecord chooseAudioRecord(int aConfig)
    {
        int recordSource = MediaRecorder.AudioSource.MIC;
        if ((aConfig & ENABLE_VOICE_COMMUNICATION) == ENABLE_VOICE_COMMUNICATION)
        {
            recordSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        }
        Log.i(TAG, "MediaRecorder.AudioSource: " + recordSource);
        AudioRecord mic = new AudioRecord(recordSource,
                ASAMPLERATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, getPcmBufferSize() * 2);

        // If the first recorder is not initialized, one more is built with the same parameters. If
        // that one fails too, the result is null.
        if (mic.getState() != AudioRecord.STATE_INITIALIZED)
        {
            mic = new AudioRecord(recordSource, ASAMPLERATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, getPcmBufferSize() * 2);
            mChannels = 1;
            if (mic.getState() != AudioRecord.STATE_INITIALIZED)
            {
                mic = null;
            } else
            {
                aChannelConfig = AudioFormat.CHANNEL_IN_MONO;
            }
        } else
        {
            aChannelConfig = AudioFormat.CHANNEL_IN_MONO;
        }
        Log.i(TAG, "chooseAudioRecord  mic: " + mic + "  getPcmBufferSize:" + getPcmBufferSize());
        return mic;
    }

    public void setPcmDataSink(IPcmDataSink sink)
    {
        mPcmSink = sink;
    }

    /**
     * Call `setPcmDataSink` first, because the worker calls the sink without a null check.
     */
    public void startAudio(int uProcessType)
    {

        mic = chooseAudioRecord(uProcessType);
        // Without a recorder nothing else happens: no effects, no mode change, no worker and no
        // receiver.
        if (mic == null)
            return;

        Log.i(TAG, "startAudio flag:" + uProcessType);
        // Each effect is handled on its own. If it is unavailable or creation fails, this is only
        // logged and recording still goes ahead.
        if ((uProcessType & ENABLE_AEC) == ENABLE_AEC)
        {
            if (!AcousticEchoCanceler.isAvailable())
            {
                Log.e(TAG, "AEC is not Available");
            } else
            {
                aec = AcousticEchoCanceler.create(mic.getAudioSessionId());

                if (aec != null)
                {
                    Log.i(TAG, "ENABLE_AEC");
                    aec.setEnabled(true);
                } else
                {
                    Log.e(TAG, "AEC is create failed");
                }
            }
        }

        if ((uProcessType & ENABLE_AGC) == ENABLE_AGC)
        {
            if (!AutomaticGainControl.isAvailable())
            {
                Log.e(TAG, "AGC is not Available");
            } else
            {
                agc = AutomaticGainControl.create(mic.getAudioSessionId());

                if (agc != null)
                {
                    Log.i(TAG, "ENABLE_AGC");
                    agc.setEnabled(true);
                } else
                {
                    Log.e(TAG, "AGC is create failed");
                }
            }
        }

        if ((uProcessType & ENABLE_NS) == ENABLE_NS)
        {
            if (!NoiseSuppressor.isAvailable())
            {
                Log.e(TAG, "NS is not Available");
            } else
            {
                ns = NoiseSuppressor.create(mic.getAudioSessionId());
                if (ns != null)
                {
                    Log.i(TAG, "ENABLE_NS");
                    ns.setEnabled(true);
                } else
                {
                    Log.e(TAG, "NS is create failed");
                }
            }
        }

        // The mode is saved before it is changed, so `stopAudio` can restore it. Only status 0 (no
        // headset of either kind) switches to communication mode.
        mCurMode = mAudioManager.getMode();

        int deviceStatus = getAudioDeviceConnectionState();

        // no headset: switch to communication mode
        if (deviceStatus == 0)
        {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }

        aworker = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Audio priority helps the worker keep up with the recorder's buffer.
                Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                mic.startRecording();

                // A single direct buffer is reused for every read, so the sink gets the same
                // object each time and the next read overwrites its contents.
                ByteBuffer bb = ByteBuffer.allocateDirect(mPcmBuffer.length);

                // `Thread.interrupted()` clears the flag, and the loop ends once `stopAudio`
                // interrupts the worker.
                while (!Thread.interrupted())
                {
                    if (mPause.get())
                    {
                        synchronized (mObject)
                        {
                            try
                            {
                                Log.w(TAG, "Audio recording pause !");
                                // Waits only while still paused, so a resume that came before the
                                // wait is not lost.
                                while (mPause.get())
                                {
                                    mObject.wait();
                                }
                                // After waking, an interrupt that arrived during the pause ends
                                // the worker instead of letting it read again.
                                if (Thread.interrupted())
                                {
                                    return;
                                }
                                Log.w(TAG, "Audio recording resume !");
                            } catch (InterruptedException e)
                            {
                                // stopAudio interrupts a waiting worker: it ends here.
                                e.printStackTrace();
                                return;
                            }
                        }
                    }

                    // Blocks until up to 4096 bytes arrive. A result of zero or below (an error
                    // code) is skipped.
                    final int bytes = mic.read(mPcmBuffer, 0, mPcmBuffer.length);
                    if (bytes > 0)
                    {
                        bb.clear();
                        // The buffer is not flipped: its position equals the number of bytes read,
                        // 4096 for a full read, and its limit stays at the capacity.
                        bb.put(mPcmBuffer, 0, bytes);
                        mPcmSink.onPcmData(bb, AudioCollector.ASAMPLERATE, mChannels);
                    }
                }
            }
        });

        aworker.start();
        registerHeadsetPlugReceiver();
        Log.i(TAG, "start audio record successful");
    }

    public void pauseAudio()
    {
        // Only sets the flag, so the worker pauses at its next loop check, after the read in
        // progress returns.
        mPause.compareAndSet(false, true);
    }

    public void resumeAudio()
    {
        // Notifies only when the flag really went from true to false, so a repeated resume does
        // nothing.
        if (mPause.compareAndSet(true, false))
        {
            synchronized (mObject)
            {
                mObject.notify();
            }
        }
    }

    public void stopAudio()
    {
        // The receiver is removed first so that a late headset event cannot change the mode after
        // it has been restored.
        unregisterHeadsetPlugReceiver();
        mAudioManager.setMode(mCurMode);

        // Wakes a paused worker so that it can see the interrupt and exit.
        if (mPause.get())
        {
            synchronized (mObject)
            {
                mPause.compareAndSet(true, false);
                Log.i(TAG, "notify stop");
                mObject.notify();
            }
        }

        if (aworker != null)
        {
            aworker.interrupt();
            try
            {
                // Waits for the worker so that the recorder is not being read while it is stopped
                // and released. If this thread is interrupted during the wait, the worker is
                // interrupted again and the method carries on.
                aworker.join();
            } catch (InterruptedException e)
            {
                aworker.interrupt();
            }
            aworker = null;
        }

        if (mic != null)
        {
            mic.setRecordPositionUpdateListener(null);
            mic.stop();
            mic.release();
            mic = null;
        }

        // Effects are disabled, released and set to null so that a later `startAudio` creates new
        // ones.
        if (aec != null)
        {
            aec.setEnabled(false);
            aec.release();
            aec = null;
        }

        if (agc != null)
        {
            agc.setEnabled(false);
            agc.release();
            agc = null;
        }

        if (ns != null)
        {
            ns.setEnabled(false);
            ns.release();
            ns = null;
        }

        Log.i(TAG, "stop audio record successful");
    }

    /**
     * On API 26 and later the request asks for game-usage, music-content gain and accepts delayed
     * focus. It is kept in a static field because `releaseAudioFocus` needs the same object. Older
     * APIs request gain on the music stream.
     */
    public void requestAudioFocus()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attr)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(this)
                    .build();
            mAudioManager.requestAudioFocus(focusRequest);
        } else
        {
            mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * On API 26 and later this depends on an earlier `requestAudioFocus` call having stored
     * `focusRequest`.
     */
    public void releaseAudioFocus()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mAudioManager.abandonAudioFocusRequest(focusRequest);
        } else
        {
            mAudioManager.abandonAudioFocus(this);
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        Log.i(TAG, "onAudioFocusChange: " + focusChange);

        // Gaining focus resumes recording. Any other change, such as a loss, a transient loss or
        // ducking, pauses it. Both happen only while the app is in the foreground.
        switch (focusChange)
        {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!isBackground())
                {
                    resumeAudio();
                }
                break;

            default:
                if (!isBackground())
                {
                    pauseAudio();
                }
                break;
        }
    }

    private void unregisterHeadsetPlugReceiver()
    {
        if (mContext != null)
        {
            try
            {
                // If the receiver was never registered the platform throws, and the exception is
                // caught and logged.
                mContext.unregisterReceiver(mHeadSetReceiver);
            } catch (Exception exp)
            {
                Log.e(TAG, "Registe headset failed!!! The exception is " + exp.toString());
            }
        }
    }

    private void registerHeadsetPlugReceiver()
    {
        if (mContext != null)
        {
            try
            {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
                intentFilter.addAction(android.bluetooth.BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                // For two specific device models the filter also listens for Bluetooth adapter
                // state changes.
                if ("EVA-AL00".equals(DeviceInfo.getDeviceModel()) ||
                        "Nexus 6P".equals(DeviceInfo.getDeviceModel()))
                {
                    intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                }
                mContext.registerReceiver(mHeadSetReceiver, intentFilter);
            } catch (Exception exp)
            {
                Log.i(TAG, "Registe headset failed!!! The exception is " + exp.toString());
            }
        }
    }

    /**
     * @return 0 none, 1 wired headset, 2 bluetooth headset, 3 both connected
     */
    public int getAudioDeviceConnectionState()
    {
        // Reads wired state from the AudioManager and also updates `mIsHeadsetConnected`. The
        // Bluetooth adapter is looked up once and cached. A headset-profile state of 2
        // (`STATE_CONNECTED`) gives 2. The a2dp state is only logged.
        int deviceState = 0;

        boolean wiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
        if (wiredHeadsetOn)
        {
            mIsHeadsetConnected = true;
            deviceState = 1;
        } else
        {
            mIsHeadsetConnected = false;
        }

        // 初始化蓝牙连接信息
        if (mBluetoothAdapter == null)
        {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if ((mBluetoothAdapter != null) && (mBluetoothAdapter.isEnabled()))
        {
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);

            if (headset == 2)
            {
                deviceState = 2;
            }

            // When both kinds appear connected, `mIsHeadsetConnected` is already true, so the
            // result is 1 if the receiver has not marked Bluetooth as connected and 3 if it has.
            if (wiredHeadsetOn && (headset == 2))
            {
                if (mIsHeadsetConnected && !mIsBluetoothConnected)
                {
                    deviceState = 1;
                    Log.w(TAG, "getHeadsetDeviceStatus: wiredheadset actually!");
                } else if (!mIsHeadsetConnected && mIsBluetoothConnected)
                {
                    deviceState = 2;
                    Log.w(TAG, "getHeadsetDeviceStatus: bluetooth actually!");
                } else
                {
                    deviceState = 3;
                }
            }

            Log.i(TAG, "getHeadsetDeviceStatus state:" + deviceState + " a2dp:" + a2dp + " headset:" + headset + " mIsHeadsetConnected:" + mIsHeadsetConnected + " mIsBluetoothConnected:" + mIsBluetoothConnected);
        }

        return deviceState;
    }


    private static boolean isBackground()
    {
        Log.i(TAG, "is background call.\n");

        // Above API 21, the app counts as foreground only when its process importance is
        // foreground or visible. On API 21 and below, or if the query throws, it counts as
        // background, so focus changes then neither pause nor resume.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(myProcess);
                if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                {
                    Log.i(TAG, "is not background .\n");
                    return false;
                }
            } catch (Exception e)
            {
                Log.e(TAG, "getMyMemoryState fail.\n");
            }
        }
        return true;
    }
}
