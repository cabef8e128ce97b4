/*
 * Drives the app's screens under Robolectric and checks where each tap leads. A helper clicks a
 * view, runs the main looper for a set time and returns the next started intent. Timed behaviour
 * is checked by moving the clock with idle: the splash handoff, the drawer's slide and the sleep
 * timer's end. Other tests set shared state in MusicService or in the app preferences before
 * starting a screen. They then read the result from its views, the notification manager, the
 * permission requests, the package manager or the toast shadow.
 */
package jn.app.noisea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

/** Start, home, drawer, share, rate, notification, banner and the night switch. */
public class NavigationTest extends AppTest {

    /**
     * The running Robolectric application; it supplies strings, permissions, the package manager,
     * the connectivity service and the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * ms lets delayed click handling run before the intent is read. The returned intent is
     * consumed, so null means the click started nothing new.
     */
    private static Intent click(Activity a, int id, long ms) {
        a.findViewById(id).performClick();
        idle(ms);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Throws on a null intent, so callers pass only an intent they expect to exist.
     */
    private static String screen(Intent i) {
        return i.getComponent().getClassName();
    }

    @Test
    public void splashOpensHomeAfterTwoSecondsAndIsDarkAt450() {
        assertTrue(app instanceof NoiseApplication);
        Activity splash = start(Splashscreen.class);
        assertEquals(color(R.color.white), bg(splash, R.id.cnstrnt_splashscreen));
        // Nothing has started at 1900 ms but the home screen has at 2100 ms, so the splash hands
        // off between those two times and finishes itself.
        idle(1900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(200);
        assertEquals(MainActivity.class.getName(), screen(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());

        // With 450 stored under SECONDS, the next splash uses the dark background and white texts;
        // 450 is also the value the home screen writes at night.
        NoiseApplication.getAppPreferences().edit().putInt("SECONDS", 450).apply();
        Activity dark = start(Splashscreen.class);
        assertEquals(color(R.color.bg_dark), bg(dark, R.id.cnstrnt_splashscreen));
        assertEquals(color(R.color.white), ((TextView) dark.findViewById(R.id.appnameSplash)).getCurrentTextColor());
        assertEquals(color(R.color.white), ((TextView) dark.findViewById(R.id.appdetailsSplash)).getCurrentTextColor());
    }

    @Test
    public void homeSectionsOpenTheirScreens() {
        MainActivity home = start(MainActivity.class);
        assertEquals(SoundComboActivity.class.getName(), screen(click(home, R.id.sounds_icon, 300)));
        // Once sounds_icon has opened its screen, settings_text on that same home is disabled, so
        // a fresh home is started to click it.
        assertFalse(home.findViewById(R.id.settings_text).isEnabled());
        assertEquals(SettingsActivity.class.getName(), screen(click(start(MainActivity.class), R.id.settings_text, 300)));
    }

    /** Robolectric draws no frames: let the drawer's slide finish as the device's frames would. */
    private static boolean drawerOpen(Activity a) {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The first idle lets the open or close request start its slide.
        idle(500);
        // computeScroll moves the drawer's settle animation on, which a drawn frame would
        // otherwise do. The extra idle runs what that posts, so the open state is read after the
        // slide.
        drawer.computeScroll();
        idle(1);
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void menuOpensDrawerEntryOpensItsScreenCurrentOneNothingBackClosesDrawer() {
        MainActivity home = start(MainActivity.class);
        // Mode is 1 on the home screen and 3 once the timer screen has been opened from the
        // drawer. The home entry starts nothing because home is already showing.
        assertEquals(1, MusicService.mode);
        assertNull(click(home, R.id.view_home, 300));
        assertEquals(TimerActivity.class.getName(), screen(click(home, R.id.view_timer, 300)));
        assertEquals(3, MusicService.mode);

        home.findViewById(R.id.img_menu).performClick();
        assertTrue(drawerOpen(home));
        // The first back closes the open drawer and keeps the activity; only the second back, with
        // the drawer shut, finishes it.
        home.onBackPressed();
        assertFalse(drawerOpen(home));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawerStopButtonShowsWhilePlayingStopsAllAndHidesAtTimerEnd() {
        SoundComboActivity sounds = start(SoundComboActivity.class);
        // Six tiles are the most a free user may play, so several ambient players are running
        // before the stop button is checked.
        for (int i = 0; i < 6; i++) {
            sounds.findViewById(SoundsTest.TILES[i]).performClick();
        }
        // Posts the notification under id 123 that the stop button must cancel.
        MusicService.showNotification(1);
        MainActivity home = start(MainActivity.class);
        View stop = home.findViewById(R.id.btn_stop_all_music_drawerActi);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // One tap pauses the players, clears ambientPlaying, hides the button, cancels
        // notification 123, and resets the count and all fourteen volumes to zero.
        stop.performClick();
        assertFalse(MusicService.ambientPlayers[0].isPlaying());
        assertFalse(MusicService.ambientPlaying);
        assertEquals(View.GONE, stop.getVisibility());
        assertNull(shadowOf(MusicService.notificationManager).getNotification(123));
        assertEquals(0, MusicService.ambientCount);
        assertArrayEquals(new int[14], MusicService.ambientVolumes);

        // A single sound playing at volume 0f still counts as playing, so a freshly started home
        // shows the button again.
        MusicService.playAmbient(0, 0f);
        stop = start(MainActivity.class).findViewById(R.id.btn_stop_all_music_drawerActi);
        assertEquals(View.VISIBLE, stop.getVisibility());
        // After startSleepTimer(1, 0) and 61 seconds of idle time, the timer's end hides the
        // button on the home screen that is already open.
        MusicService.startSleepTimer(1, 0);
        idle(61000);
        assertEquals(View.GONE, stop.getVisibility());
    }

    /**
     * The share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND with the share text,
     * the store link and a content URI. The stream must also decode to a bitmap, so the shared
     * image has to be readable through the resolver.
     */
    private void assertChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_text_message_application)
                + "Download it here: https://play.google.com/store/apps/details?id=jn.app.noisili",
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try {
            assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream)));
        } catch (FileNotFoundException e) {
            // A missing stream turns into a test failure, so the test method needs no throws
            // clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void homeShareNeedsStorageGrant() {
        MainActivity home = start(MainActivity.class);
        // Without storage permission, the share icon only requests it under code 2500 and starts
        // nothing.
        click(home, R.id.share_icon, 300);
        assertEquals(2500, shadowOf(home).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Empty result arrays, which the platform gives when the request is interrupted, count as
        // a refusal and show the failure toast. An explicit denial shows it a second time.
        home.onRequestPermissionsResult(2500, new String[0], new int[0]);
        assertEquals("Sharing Failed! Allow Permission!", ShadowToast.getTextOfLatestToast());
        home.onRequestPermissionsResult(2500, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Only a granted result goes on to start the chooser.
        home.onRequestPermissionsResult(2500, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertChooser(shadowOf(home).getNextStartedActivity());

        // With both storage permissions granted beforehand, the home's share text starts the
        // chooser at once, without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertChooser(click(start(MainActivity.class), R.id.share_text, 300));
    }

    @Test
    public void drawerShareAsksForStorage() {
        MainActivity home = start(MainActivity.class);
        // The drawer's share entry takes the same permission path under code 2500, asking for
        // write access to storage.
        click(home, R.id.view_share, 0);
        assertEquals(2500, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void closedScreensStopListening() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SoundComboActivity.class, OperaActivity.class,
                CombosActivity.class, TimerActivity.class, SettingsActivity.class, GetPremiumActivity.class)) {
            // setup runs create, start and resume, then destroy tears each screen down, so each
            // one must unregister what it registered by then.
            Robolectric.buildActivity(screen).setup().destroy();
        }
        // LocalBroadcastManager keeps registrations in the private mReceivers map, which
        // reflection reads because no public method lists them. An empty map means none of the
        // seven screens left a receiver registered.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertEquals(Collections.emptyMap(), receivers.get(LocalBroadcastManager.getInstance(app)));
    }

    @Test
    public void rateOpensStoreElseWebElseToast() {
        MainActivity home = start(MainActivity.class);
        // By default Robolectric does not check that an intent resolves, so the market link is
        // started directly.
        assertEquals("market://details?id=jn.app.noisili", click(home, R.id.rate_icon, 300).getDataString());

        // With checkActivities(true), an intent that nothing resolves is not started. With neither
        // the store nor a browser available, the screen falls back to the toast.
        shadowOf(app).checkActivities(true);
        assertNull(click(home, R.id.rate_icon, 300));
        assertEquals("You don't have any app that can open this link", ShadowToast.getTextOfLatestToast());

        String web = "http://play.google.com/store/apps/details?id=jn.app.noisili";
        // Registering a browser for the web form of the store page makes only that intent
        // resolvable, so the second fallback is taken.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(web, click(home, R.id.rate_icon, 300).getDataString());
    }

    @Test
    public void playingPostsNotificationAndStoppingCancelsIt() {
        SoundComboActivity sounds = start(SoundComboActivity.class);
        sounds.findViewById(R.id.btn_workcombo).performClick();
        Notification n = shadowOf(MusicService.notificationManager).getNotification(123);
        // The notification is ongoing, so the user cannot swipe it away, and tapping it opens the
        // app through the splash screen.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Splashscreen.class.getName(), screen(shadowOf(n.contentIntent).getSavedIntent()));
        // Stop all cancels notification 123 again.
        sounds.findViewById(R.id.txt_stop_all).performClick();
        assertNull(shadowOf(MusicService.notificationManager).getNotification(123));
    }

    /**
     * Only the direct children of the given layout are checked; an AdView nested deeper would not
     * be found.
     */
    private static boolean banner(Class<? extends Activity> screen, int layout) {
        ViewGroup group = start(screen).findViewById(layout);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof AdView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bannerOnlyWithNetworkAndNoPurchase() {
        assertTrue(banner(SettingsActivity.class, R.id.cnstrnt_settings));
        assertTrue(banner(TimerActivity.class, R.id.cnstrnt_timers));
        assertTrue(banner(CombosActivity.class, R.id.cnstrnt_combos));
        // The sounds and variants screens' banners load with the stored id and the size, or are refused.
        assertEquals(View.VISIBLE, start(SoundComboActivity.class).findViewById(R.id.soundComboAdView).getVisibility());
        // The variants screen needs a position extra; 3 is the fire slot.
        assertEquals(View.VISIBLE, start(EditMusicActivity.class, new Intent().putExtra("position", 3))
                .findViewById(R.id.editSoundAdView).getVisibility());
        // A null active network means no connection, and the three screens then add no AdView.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(banner(SettingsActivity.class, R.id.cnstrnt_settings));
        assertFalse(banner(TimerActivity.class, R.id.cnstrnt_timers));
        assertFalse(banner(CombosActivity.class, R.id.cnstrnt_combos));
    }

    @Test
    public void noBannerAfterPurchase() {
        // The purchased flag alone removes the banners, with the network still present.
        MusicService.setInappPurchased();
        assertFalse(banner(SettingsActivity.class, R.id.cnstrnt_settings));
        assertFalse(banner(TimerActivity.class, R.id.cnstrnt_timers));
        assertFalse(banner(CombosActivity.class, R.id.cnstrnt_combos));
    }

    @Test
    public void homeTurnsDarkOnlyAtNightWithNightModeOn() {
        // Night mode is on and SECONDS starts at 30; at hour 12 it stays 30, the home keeps its
        // primary colour, and the colour change runs.
        NoiseApplication.getAppPreferences().edit().putInt("SECONDS", 30).putBoolean("ISNIGHTMODEON", true).apply();
        clockAt(12);
        MainActivity home = start(MainActivity.class);
        assertEquals(30, NoiseApplication.getAppPreferences().getInt("SECONDS", 0));
        assertEquals(color(R.color.colorPrimary), bg(home, R.id.cnstrnt_main));
        assertTrue(MusicService.isColorChanging);

        // At hour 23 the same settings write 450 to SECONDS, switch to the dark background, and
        // stop the colour change, clearing both colorTimer and isColorChanging.
        clockAt(23);
        home = start(MainActivity.class);
        assertEquals(450, NoiseApplication.getAppPreferences().getInt("SECONDS", 0));
        assertEquals(color(R.color.bg_dark), bg(home, R.id.cnstrnt_main));
        assertNull(MusicService.colorTimer);
        assertFalse(MusicService.isColorChanging);
    }

    @Test
    public void nightWithNightModeOffChangesNothing() {
        // ISNIGHTMODEON is not stored here, so at hour 2 SECONDS stays 30 and the colour stays
        // primary.
        NoiseApplication.getAppPreferences().edit().putInt("SECONDS", 30).apply();
        clockAt(2);
        MainActivity home = start(MainActivity.class);
        assertEquals(30, NoiseApplication.getAppPreferences().getInt("SECONDS", 0));
        assertEquals(color(R.color.colorPrimary), bg(home, R.id.cnstrnt_main));
    }
}
