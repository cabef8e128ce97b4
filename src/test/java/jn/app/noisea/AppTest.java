package jn.app.noisea;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.billing.StandInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jn.app.noisea.services.MusicService;

/**
 * Base of the screen tests: the device's part before each test (as the start command does), and
 * MusicService's statics, the broadcast singleton and the time zone put back after it, since they outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInStore store;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startDevice() {
        store = StartApp.startDevice();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** A view's background colour, and a colour resource's value, to compare them. */
    protected static int bg(Activity screen, int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    protected static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /** The app reads the hour through Calendar: the default zone is chosen to make the local hour now this one. */
    protected static void clockAt(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (hour - utc + 24) % 24));
    }

    @After
    public void resetStatics() throws Exception {
        TimeZone.setDefault(zone);
        if (MusicService.colorTimer != null) {
            MusicService.colorTimer.cancel();
        }
        MusicService.stopSleepTimer();
        MusicService.mode = 1;
        MusicService.ambientPlayers = new MediaPlayer[14];
        MusicService.ambientVolumes = new int[14];
        MusicService.ambientVariants = new int[14];
        MusicService.players = new MediaPlayer[18];
        MusicService.volumes = new int[18];
        MusicService.ambientPlaying = MusicService.meditationPlaying = MusicService.isComboPlaying = false;
        MusicService.notificationShown = MusicService.isColorChanging = false;
        MusicService.ambientCount = MusicService.activeSoundCount = MusicService.selectedCombo = 0;
        MusicService.selectedAmbientCombo = MusicService.playCounter = MusicService.colorIndex = 0;
        MusicService.colorTimer = null;
        MusicService.colorTimerTask = null;
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
