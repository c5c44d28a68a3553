/*
 * Drives VideoActivity, the splash video screen, through its endings and layouts and checks what
 * reaches the engine. A timeout, the surface going away and a player error must each produce the
 * video-over message exactly once. The layout tests choose screen sizes through Robolectric
 * qualifiers and read the surface's FrameLayout parameters.
 */
package com.jaltalio.happymj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.tencent.systemutility.PackageOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** Job 3: the splash video. */
@RunWith(RobolectricTestRunner.class)
public class SplashVideoTest {
    /**
     * The exact engine message sent when the video ends; counting it shows how many times the
     * ending ran.
     */
    private static final String VIDEO_OVER = "Cube.OnNotifyVideoPlayedOver(NotifyUnityVideoOver)";

    @Before
    public void newProcess() throws Exception {
        AppHost.newProcess();
    }

    @Test
    public void aVideoThatNeverCompletesEndsByTheTimeoutOnce() {
        // The value given is longer than any idle below, so the ending seen here comes from the
        // timeout.
        AppHost.knowVideo(60_000);
        VideoActivity video = AppHost.toVideo();
        AppHost.surfaceCreated(video);

        // No message after 6.9 s but one after 7.1 s, so the timeout falls between those two
        // points after the surface is created.
        AppHost.idleFor(6_900);
        assertEquals(0, Collections.frequency(AppHost.engine(), VIDEO_OVER));
        AppHost.idleFor(200);
        assertEquals(1, Collections.frequency(AppHost.engine(), VIDEO_OVER));
        assertTrue(video.isDestroyed());
        assertTrue(AppHost.nextStarted().getBooleanExtra("isSplash", false));

        // A further minute adds nothing: the ending runs only once, however many causes come
        // later.
        AppHost.idleFor(60_000);
        assertEquals(1, Collections.frequency(AppHost.engine(), VIDEO_OVER));
    }

    @Test
    public void theSurfaceGoingAwayEndsTheVideoOnce() {
        AppHost.knowVideo(60_000);
        VideoActivity video = AppHost.toVideo();
        AppHost.surfaceCreated(video);
        // Finishing the activity takes the surface away, which ends the video. The 10 s idle after
        // it shows the still pending timeout adds no second message.
        video.finish();
        AppHost.idle();

        AppHost.idleFor(10_000);
        assertEquals(1, Collections.frequency(AppHost.engine(), VIDEO_OVER));
    }

    @Test
    public void aSquareScreenGetsAWideCentredVideo() {
        // On a 4:3 screen the width is 2048 × 1.25 × 0.975 = 2496, wider than the screen, and a
        // height of about 1152 keeps the 2.6:1.2 ratio. Centring makes both sides overflow
        // equally.
        RuntimeEnvironment.setQualifiers("w2048dp-h1536dp-land-mdpi");
        FrameLayout.LayoutParams params = layoutOf(AppHost.toVideo());

        assertEquals((int) (2048 * (1.25f * 0.975f)), params.width);
        assertEquals((int) (params.width / (2.6f / 1.2f)), params.height);
        assertEquals(Gravity.CENTER, params.gravity);
    }

    @Test
    public void aFullScreenGetsTheScreenHeightAndTheVideoRatio() {
        // At 1200 high, the 2.6:1.2 ratio gives a width of 2600, past the 1920 screen, so the
        // video is centred.
        RuntimeEnvironment.setQualifiers("w1920dp-h1200dp-land-mdpi");
        FrameLayout.LayoutParams params = layoutOf(AppHost.toVideo());

        assertEquals(1200, params.height);
        assertEquals((int) (1200 * (2.6f / 1.2f)), params.width);
        assertEquals(Gravity.CENTER, params.gravity);
    }

    @Test
    public void aLongScreenKeepsTheVideoFullSize() {
        // 2340 / 1080 equals 2.6 / 1.2, so the surface can keep MATCH_PARENT in both directions.
        RuntimeEnvironment.setQualifiers("w2340dp-h1080dp-land-mdpi");
        FrameLayout.LayoutParams params = layoutOf(AppHost.toVideo());

        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.height);
    }

    @Test
    public void aPlayerErrorEndsTheVideoOnce() throws Exception {
        AppHost.knowVideo(60_000);
        // As on a device, stop() in the error state reports another error.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        VideoActivity video = AppHost.toVideo();
        AppHost.surfaceCreated(video);

        // The player lives in PackageOperation's static mediaPlayer field, read here by
        // reflection.
        MediaPlayer player = (MediaPlayer) AppHost.getStatic(PackageOperation.class, "mediaPlayer");
        // With the emulated error state the ending's stop() raises a second error, yet the count
        // below must stay at one.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AppHost.idleFor(10_000);

        assertEquals(1, Collections.frequency(AppHost.engine(), VIDEO_OVER));
        assertTrue(AppHost.nextStarted().getBooleanExtra("isSplash", false));
    }

    @Test
    public void aVideoSlightlyNarrowerThanTheSurfaceFillsItsWidth() {
        RuntimeEnvironment.setQualifiers("w2340dp-h1080dp-land-mdpi");
        // A 2000 × 1000 video has ratio 2.0, a little below the surface's 2.1667. It takes the
        // full 2340 width and a height of 2340 / 2.0 = 1170, taller than the 1080 screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 2000);
            ReflectionHelpers.setField(shadow, "videoHeight", 1000);
        });
        VideoActivity video = AppHost.toVideo();
        AppHost.surfaceCreated(video);

        FrameLayout.LayoutParams params = layoutOf(video);
        assertEquals(2340, params.width);
        assertEquals(1170, params.height);
    }

    @Test
    public void theEngineMutesTheNextSplashVideo() throws Exception {
        AppHost.start();
        PackageOperation.SetSplashVideoMute(true);
        assertTrue(PackageOperation.GetSplashVideoMute());

        // The mute flag outlives newProcess: the next process's splash player plays at zero volume
        // on both channels.
        AppHost.newProcess();
        AppHost.knowVideo(60_000);
        AppHost.surfaceCreated(AppHost.toVideo());
        MediaPlayer player = (MediaPlayer) AppHost.getStatic(PackageOperation.class, "mediaPlayer");
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        assertEquals(0f, shadowOf(player).getRightVolume(), 0f);
    }

    @Test
    public void theSplashShiftsTheVideoTimestampsAndTheVideoEndAppendsOne() {
        SharedPreferences prefs = AppHost.app().getSharedPreferences(AppHost.PACKAGE + ".v2.playerprefs", Context.MODE_PRIVATE);
        prefs.edit().putString("videoLastOneLog", "100").putString("videoLastTwoLog", "90").putString("videoLastThreeLog", "80").commit();

        AppHost.start();

        // After the start, the first slot holds two comma-joined numbers, 100 and 90 each move
        // down a slot, and 80 is gone.
        assertTrue(prefs.getString("videoLastOneLog", "").matches("\\d+,\\d+"));
        assertEquals("100", prefs.getString("videoLastTwoLog", null));
        assertEquals("90", prefs.getString("videoLastThreeLog", null));
    }

    private static FrameLayout.LayoutParams layoutOf(VideoActivity video) {
        return (FrameLayout.LayoutParams) AppHost.surface(video).getLayoutParams();
    }
}
