/*
 * Drives the timer, settings and sound screens through clicks and touches. It checks the results
 * in MusicService's static fields, the app's shared preferences, notifications and view
 * properties. Each tap helper clicks and then idles 400 ms, so posted work settles before the
 * asserts; longer idles move fake time on for countdowns. The tests read the selected option's
 * alpha of 1 (against 0.99 for the others) and the start button's scale of 1.2 (against 0.7) as
 * the visible marks of state.
 */
package jn.app.noisea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Timer;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

/** Jobs 10 (sleep timer), 11 (settings) and 14 (colour cycle and automatic night mode). */
public class TimerSettingsTest extends AppTest {

    /**
     * Clicks the view the given number of times in a row and idles only once afterwards, so 13
     * taps cost one 400 ms wait, not 13.
     */
    static void tap(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
        idle(400);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static SharedPreferences prefs() {
        return NoiseApplication.getAppPreferences();
    }

    /**
     * Checks the state after the sleep timer stops or fires: no timer in MusicService, the
     * duration shown as zero-padded 00 and 00, and the plus buttons shown again, since they are
     * hidden while it runs.
     */
    static void assertTimerReset(Activity t) {
        assertNull(MusicService.sleepTimer);
        assertFalse(MusicService.isTimerRunning);
        assertEquals("00", text(t, R.id.btn_timer_hours));
        assertEquals("00", text(t, R.id.btn_timer_minutes));
        assertEquals(View.VISIBLE, t.findViewById(R.id.img_hours_plus).getVisibility());
    }

    /**
     * Minus at 00 stays at 00, and start at 0:00 makes no timer. Thirteen hour taps stop at 12 and
     * sixty minute taps stop at 59, so the limits are 12 hours and 59 minutes. The start button is
     * scaled to 1.2 only while the duration is above zero.
     */
    @Test
    public void timerDurationStaysInBoundsAndStartNeedsOne() {
        TimerActivity t = start(TimerActivity.class);
        View start = t.findViewById(R.id.txt_timer_start);
        tap(t, R.id.img_hours_minus, 1);
        tap(t, R.id.img_minutes_minus, 1);
        tap(t, R.id.txt_timer_start, 1);
        assertNull(MusicService.sleepTimer);
        assertEquals("00", text(t, R.id.btn_timer_hours));
        assertEquals(0.7f, start.getScaleX(), 0f);

        tap(t, R.id.img_hours_plus, 13);
        tap(t, R.id.img_minutes_plus, 60);
        assertEquals("12", text(t, R.id.btn_timer_hours));
        assertEquals("59", text(t, R.id.btn_timer_minutes));
        assertEquals(1.2f, start.getScaleX(), 0f);

        // Back to 0:00 the start shrinks; a duration again makes it grow again.
        tap(t, R.id.img_hours_minus, 12);
        tap(t, R.id.img_minutes_minus, 59);
        // Counting down shows the unpadded 0, unlike the reset state's 00.
        assertEquals("0", text(t, R.id.btn_timer_minutes));
        assertEquals(0.7f, start.getScaleX(), 0f);
        tap(t, R.id.txt_timer_start, 1);
        assertNull(MusicService.sleepTimer);
        tap(t, R.id.img_minutes_plus, 1);
        assertEquals(1.2f, start.getScaleX(), 0f);
    }

    /**
     * Starting the work combo plays ambient player 11 and posts notification 123. A 2-minute timer
     * stores PLAYTIME as 2 × 60000 = 120000 ms, plus a start time. After 30 s, 90000 ms remain,
     * shown as 0 h 1 m because parts of a minute are dropped. After 100 s more the timer has
     * fired: playback stops, the volume and count drop to 0, the notification goes and the screen
     * resets.
     */
    @Test
    public void timerCountsDownThenPausesPlaybackAndResets() {
        SoundComboActivity sounds = start(SoundComboActivity.class);
        tap(sounds, R.id.btn_workcombo, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(123));
        assertTrue(MusicService.ambientPlayers[11].isPlaying());

        TimerActivity t = start(TimerActivity.class);
        tap(t, R.id.img_minutes_plus, 2);
        tap(t, R.id.txt_timer_start, 1);
        assertNotNull(MusicService.sleepTimer);
        assertTrue(MusicService.isTimerRunning);
        assertEquals(120000L, prefs().getLong("PLAYTIME", 0));
        assertTrue(prefs().getLong("STARTTIME", 0) > 0);
        assertEquals(View.GONE, t.findViewById(R.id.img_hours_plus).getVisibility());
        idle(30000);
        assertEquals("0", text(t, R.id.btn_timer_hours));
        assertEquals("1", text(t, R.id.btn_timer_minutes));

        idle(100000);
        assertFalse(MusicService.ambientPlayers[11].isPlaying());
        assertFalse(MusicService.ambientPlaying);
        assertEquals(0, MusicService.ambientCount);
        assertEquals(0, MusicService.ambientVolumes[11]);
        assertNull(shadowOf(notifications).getNotification(123));
        assertTimerReset(t);
    }

    /**
     * A second TimerActivity reads the running timer. 1 h 2 m, less the 400 ms tap wait, shows as
     * 1 h 1 m, and 90 s later as 1 h 0 m. While the timer runs the minus buttons are gone and
     * pause has the 1.2 scale; tapping pause stops and resets the timer.
     */
    @Test
    public void reopenedTimerShowsTimeLeftAndStopResetsIt() {
        TimerActivity first = start(TimerActivity.class);
        tap(first, R.id.img_hours_plus, 1);
        tap(first, R.id.img_minutes_plus, 2);
        tap(first, R.id.txt_timer_start, 1);

        TimerActivity t = start(TimerActivity.class);
        assertEquals("1", text(t, R.id.btn_timer_hours));
        assertEquals("1", text(t, R.id.btn_timer_minutes));
        assertEquals(View.GONE, t.findViewById(R.id.img_minutes_minus).getVisibility());
        assertEquals(1.2f, t.findViewById(R.id.txt_timer_pause).getScaleX(), 0f);
        idle(90000);
        assertEquals("1", text(t, R.id.btn_timer_hours));
        assertEquals("0", text(t, R.id.btn_timer_minutes));

        tap(t, R.id.txt_timer_pause, 1);
        assertTimerReset(t);
    }

    /**
     * Choosing 30 s stores 30 in SECONDS and SECONDS_BACKUP and starts colorTimer. Choosing it
     * again keeps the same Timer object rather than making a new one. Never clears the timer and
     * sets SECONDS to 0 but keeps the backup at 30.
     */
    @Test
    public void intervalStartsColourCycleAndNeverStopsIt() {
        SettingsActivity s = start(SettingsActivity.class);
        assertEquals(1f, s.findViewById(R.id.txt_changebgcolornever).getAlpha(), 0f);
        tap(s, R.id.txt_changebgcolor30s, 1);
        Timer timer = MusicService.colorTimer;
        assertNotNull(timer);
        assertTrue(MusicService.isColorChanging);
        assertEquals(30, prefs().getInt("SECONDS", 0));
        assertEquals(30, prefs().getInt("SECONDS_BACKUP", 0));
        assertEquals(1f, s.findViewById(R.id.txt_changebgcolor30s).getAlpha(), 0f);
        assertEquals(0.99f, s.findViewById(R.id.txt_changebgcolor60s).getAlpha(), 0f);
        assertEquals(0.99f, s.findViewById(R.id.txt_changebgcolornever).getAlpha(), 0f);

        tap(s, R.id.txt_changebgcolor30s, 1);
        assertSame(timer, MusicService.colorTimer);

        tap(s, R.id.txt_changebgcolornever, 1);
        assertNull(MusicService.colorTimer);
        assertFalse(MusicService.isColorChanging);
        assertEquals(0, prefs().getInt("SECONDS", -1));
        assertEquals(30, prefs().getInt("SECONDS_BACKUP", 0));
        assertEquals(1f, s.findViewById(R.id.txt_changebgcolornever).getAlpha(), 0f);
    }

    /**
     * Three screens are opened before night mode is chosen, so the check covers screens already
     * open as well as MainActivity and SettingsActivity started afterwards. Night mode stops the
     * colour cycle and stores 450 in SECONDS, while SECONDS_BACKUP keeps the 60 chosen before.
     * Never afterwards gives the open opera scroll view colorPrimary again.
     */
    @Test
    public void nightModeDarkensOpenAndNextScreensAndIsKept() {
        TimerActivity t = start(TimerActivity.class);
        OperaActivity opera = start(OperaActivity.class);
        SettingsActivity s = start(SettingsActivity.class);
        tap(s, R.id.txt_changebgcolor60s, 1);
        // Runs one cycle step by hand instead of waiting 60 s; the 2600 ms idle lets the work it
        // posts to the main looper finish.
        MusicService.colorTimerTask.run();
        idle(2600);
        tap(s, R.id.txt_changebgcolorNightMode, 1);
        int dark = color(R.color.bg_dark);
        assertEquals(dark, bg(opera, R.id.cnstrnt_opera));
        assertEquals(dark, bg(opera, R.id.sc_nestedscrollview_opera));
        assertNull(MusicService.colorTimer);
        assertFalse(MusicService.isColorChanging);
        assertEquals(450, prefs().getInt("SECONDS", 0));
        assertEquals(60, prefs().getInt("SECONDS_BACKUP", 0));
        assertEquals(dark, bg(s, R.id.timer_settings));
        assertEquals(dark, bg(t, R.id.timer_background));
        assertEquals(dark, bg(start(MainActivity.class), R.id.cnstrnt_main));
        assertEquals(1f, start(SettingsActivity.class).findViewById(R.id.txt_changebgcolorNightMode).getAlpha(), 0f);
        tap(s, R.id.txt_changebgcolornever, 1);
        assertEquals(color(R.color.colorPrimary), bg(opera, R.id.sc_nestedscrollview_opera));
    }

    /**
     * The bar starts at 40, and touching it at 70% of its width moves it to 70. DEFVOLUME is
     * written only on ACTION_UP, not on ACTION_DOWN. The next sound started, the beach at index 0,
     * then plays at volume 70.
     */
    @Test
    public void defaultVolumeIsStoredOnReleaseAndUsedByTheNextSound() {
        SettingsActivity s = start(SettingsActivity.class);
        DiscreteSeekBar bar = s.findViewById(R.id.seekbarDefVolume);
        assertEquals(40, bar.getProgress());
        float x = bar.getWidth() * 0.7f;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        assertFalse(prefs().contains("DEFVOLUME"));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals(70, prefs().getInt("DEFVOLUME", 0));

        SoundComboActivity sounds = start(SoundComboActivity.class);
        tap(sounds, R.id.img_beach, 1);
        assertEquals(70, MusicService.ambientVolumes[0]);
    }

    /**
     * One step moves colorIndex from 0 to 1 and paints cycle_1. Twelve more make 13 steps and
     * bring the index back to 0, so the cycle has 13 colours and wraps to cycle_0.
     */
    @Test
    public void colourCycleStepRecoloursOpenScreenAndWraps() {
        SettingsActivity s = start(SettingsActivity.class);
        tap(s, R.id.txt_changebgcolor30s, 1);
        MusicService.colorTimerTask.run();
        idle(2600);
        assertEquals(1, MusicService.colorIndex);
        assertEquals(color(R.color.cycle_1), bg(s, R.id.timer_settings));
        for (int i = 0; i < 12; i++) {
            MusicService.colorTimerTask.run();
        }
        idle(2600);
        assertEquals(0, MusicService.colorIndex);
        assertEquals(color(R.color.cycle_0), bg(s, R.id.timer_settings));
    }

    /**
     * With automatic night mode on, the clock decides. After clockAt(12) the screens are not dark
     * and the 30 s cycle keeps running. After clockAt(1) MainActivity is dark, SECONDS becomes 450
     * and colorTimer is gone. Choosing 60 s then still leaves the opera screen dark with no scroll
     * view background, SECONDS at 450 and no cycle.
     */
    @Test
    public void automaticNightModeDarkensByNightOnly() {
        SettingsActivity s = start(SettingsActivity.class);
        tap(s, R.id.txt_changeautoNightModeOFF, 1);
        assertFalse(prefs().getBoolean("ISNIGHTMODEON", true));
        tap(s, R.id.txt_changeautoNightModeON, 1);
        assertTrue(prefs().getBoolean("ISNIGHTMODEON", false));
        tap(s, R.id.txt_changebgcolor30s, 1);
        int dark = color(R.color.bg_dark);

        clockAt(12);
        assertNotEquals(dark, bg(start(MainActivity.class), R.id.cnstrnt_main));
        assertNotEquals(dark, bg(start(OperaActivity.class), R.id.cnstrnt_opera));
        assertEquals(30, prefs().getInt("SECONDS", 0));
        assertTrue(MusicService.isColorChanging);

        clockAt(1);
        assertEquals(dark, bg(start(MainActivity.class), R.id.cnstrnt_main));
        assertEquals(450, prefs().getInt("SECONDS", 0));
        assertNull(MusicService.colorTimer);
        tap(s, R.id.txt_changebgcolor60s, 1);
        OperaActivity opera = start(OperaActivity.class);
        assertEquals(dark, bg(opera, R.id.cnstrnt_opera));
        assertNull(opera.findViewById(R.id.sc_nestedscrollview_opera).getBackground());
        assertEquals(450, prefs().getInt("SECONDS", 0));
        assertFalse(MusicService.isColorChanging);
    }
}
