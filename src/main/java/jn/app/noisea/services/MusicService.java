/*
 * Keeps the shared playback and screen state in static fields, not in the service instance; onBind
 * returns null, so nothing binds to it. Screens call the static methods to start, pause and
 * re-level looping MediaPlayers per slot, to run a Timer that steps colorIndex, to fade a screen
 * to a color step, and to run a CountDownTimer sleep timer. Timer steps, ticks and the finish go
 * out as local "timeup" broadcasts with CODE 300, 400 or 500. notificationManager must be set
 * before showNotification or the sleep timer's finish runs. The purchase flag lives in the app
 * preferences, not in a field.
 */
package jn.app.noisea.services;

import android.animation.ValueAnimator;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.graphics.drawable.ArgbEvaluator;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.Splashscreen;
import jn.app.noisili.R;

/**
 * Holds the playback, color cycle, sleep timer and purchase state that every screen shares. The
 * screens start this service and then work through its static members.
 */
public class MusicService extends Service {

    /**
     * The screen in front: 1 home, 2 sounds, 3 timer, 4 combos, 5 settings, 6 shop, 7
     * instrumentals.
     */
    public static int mode = 1;
    public static long transitionDuration = 500;

    // Ambient sounds: one slot per sound, slider positions 0 to 100 and the chosen variant.
    public static MediaPlayer[] ambientPlayers = new MediaPlayer[14];
    /**
     * Indexed by the same slot as ambientPlayers and ambientSounds. ambientVariants[slot] picks an
     * entry of ambientSounds[slot], so it must stay below that row's length: 0 to 1 for slot 0
     * (beach), 0 to 3 for slot 3 (fire).
     */
    public static int[] ambientVolumes = new int[14];
    public static int[] ambientVariants = new int[14];
    public static boolean ambientPlaying;

    // Instrumentals: one player and slider position per sound.
    public static MediaPlayer[] players = new MediaPlayer[18];
    /**
     * 18 matches instrumentalSounds.length, one entry per index of players.
     */
    public static int[] volumes = new int[18];
    public static boolean meditationPlaying;
    public static int ambientCount;
    public static int activeSoundCount;
    public static boolean isComboPlaying;
    public static int selectedCombo;
    public static int selectedAmbientCombo;
    public static int playCounter;

    /**
     * showNotification and the sleep timer's onFinish call it directly, so it must be assigned
     * before either runs.
     */
    public static NotificationManager notificationManager;
    public static boolean notificationShown;

    public static Timer colorTimer;
    public static TimerTask colorTimerTask;
    public static boolean isColorChanging;
    /**
     * Runs from 0 to 12. The color timer's thread advances it, and animateTheme is handed it as
     * index.
     */
    public static int colorIndex;
    /**
     * One colorIndex picks from all three arrays, and the step wraps at backgroundColors.length,
     * so statusBarColors and themes need at least as many entries.
     */
    public static int[] backgroundColors = {R.color.cycle_0, R.color.cycle_1, R.color.cycle_2, R.color.cycle_3, R.color.cycle_4, R.color.cycle_5, R.color.cycle_6, R.color.cycle_7, R.color.cycle_8, R.color.cycle_9, R.color.cycle_10, R.color.cycle_11, R.color.cycle_12};
    public static int[] statusBarColors = {R.color.cycle_dark_0, R.color.cycle_dark_1, R.color.cycle_dark_2, R.color.cycle_dark_3, R.color.cycle_dark_4, R.color.cycle_dark_5, R.color.cycle_dark_6, R.color.cycle_dark_7, R.color.cycle_dark_8, R.color.cycle_dark_9, R.color.cycle_dark_10, R.color.cycle_dark_11, R.color.cycle_dark_12};
    public static int[] themes = {R.style.CycleTheme0, R.style.CycleTheme1, R.style.CycleTheme2, R.style.CycleTheme3, R.style.CycleTheme4, R.style.CycleTheme5, R.style.CycleTheme6, R.style.CycleTheme7, R.style.CycleTheme8, R.style.CycleTheme9, R.style.CycleTheme10, R.style.CycleTheme11, R.style.CycleTheme12};

    public static CountDownTimer sleepTimer;
    public static boolean isTimerRunning;

    // Raw sounds, one per variant, in EditMusicActivity's order.
    public static int[] beachSounds = {R.raw.beach_0, R.raw.beach_1};
    public static int[] crowdSounds = {R.raw.crowd_0, R.raw.crowd_1};
    public static int[] fanSounds = {R.raw.fan_0, R.raw.fan_1, R.raw.fan_2};
    public static int[] fireSounds = {R.raw.fire_0, R.raw.fire_1, R.raw.fire_2, R.raw.fire_3};
    public static int[] forestSounds = {R.raw.forest_0, R.raw.forest_1, R.raw.forest_2, R.raw.forest_3};
    public static int[] rainSounds = {R.raw.rain_0, R.raw.rain_1, R.raw.rain_2};
    public static int[] nightSounds = {R.raw.night_0, R.raw.night_1};
    public static int[] riverSounds = {R.raw.river_0, R.raw.river_1};
    public static int[] waterSounds = {R.raw.water_0, R.raw.water_1};
    public static int[] thunderSounds = {R.raw.thunder_0, R.raw.thunder_1};
    public static int[] trainSounds = {R.raw.train_0, R.raw.train_1};
    public static int[] windSounds = {R.raw.wind_0, R.raw.wind_1, R.raw.wind_2, R.raw.wind_3};
    public static int[] waterfallSounds = {R.raw.waterfall_0, R.raw.waterfall_1};
    public static int[] windchimeSounds = {R.raw.windchime_0, R.raw.windchime_1, R.raw.windchime_2};
    /**
     * Row order fixes the slot numbers, from 0 (beach) to 13 (windchime). The 14 rows match the
     * 14-entry ambient arrays.
     */
    private static int[][] ambientSounds = {beachSounds, crowdSounds, fanSounds, fireSounds, forestSounds, rainSounds, nightSounds, riverSounds, waterSounds, thunderSounds, trainSounds, windSounds, waterfallSounds, windchimeSounds};
    // The instrumentals, in OperaActivity's order.
    public static int[] instrumentalSounds = {R.raw.meditate_one, R.raw.meditate_two, R.raw.meditate_three, R.raw.meditate_four, R.raw.christmas_lullaby, R.raw.jazz, R.raw.guitar, R.raw.bass_guitar, R.raw.xylophone, R.raw.tabla, R.raw.violin, R.raw.synth, R.raw.sitar, R.raw.piano, R.raw.drums, R.raw.harp, R.raw.flute, R.raw.cello};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts a looping player at volume 1 - attenuation, creating it from soundId when the slot
     * has none.
     */
    private static MediaPlayer play(MediaPlayer player, int soundId, float attenuation) {
        // A player is created only for an empty slot and reused after that, so the sound id
        // matters only the first time a slot plays.
        if (player == null) {
            player = MediaPlayer.create(NoiseApplication.getAppContext(), soundId);
        }
        player.setLooping(true);
        // Volume is 1 - attenuation on both channels: 0 gives full volume, 1 gives silence, and
        // 0.25 gives 0.75.
        player.setVolume(1 - attenuation, 1 - attenuation);
        player.start();
        return player;
    }

    public static void playAmbient(int slot, float attenuation) {
        // Example: slot 3 with ambientVariants[3] = 2 plays fire_2.
        ambientPlayers[slot] = play(ambientPlayers[slot], ambientSounds[slot][ambientVariants[slot]], attenuation);
        ambientPlaying = true;
    }

    public static void playMeditation(int index, float attenuation) {
        players[index] = play(players[index], instrumentalSounds[index], attenuation);
        meditationPlaying = true;
    }

    private static void pause(MediaPlayer player) {
        // Null slots and players that are not playing are skipped, so any slot can be passed.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void pauseAmbient(int slot) {
        pause(ambientPlayers[slot]);
    }

    public static void pauseMeditation(int index) {
        pause(players[index]);
    }

    public static void setAmbientVolume(int slot, float attenuation) {
        if (ambientPlayers[slot] != null) {
            ambientPlayers[slot].setVolume(1 - attenuation, 1 - attenuation);
        }
    }

    public static void setMeditationVolume(int index, float attenuation) {
        if (players[index] != null) {
            players[index].setVolume(1 - attenuation, 1 - attenuation);
        }
    }

    public static void pauseAll() {
        // Players are only paused and stay in their slots, so a later play resumes the same player
        // where it stopped.
        for (MediaPlayer player : ambientPlayers) {
            pause(player);
        }
        for (MediaPlayer player : players) {
            pause(player);
        }
        ambientPlaying = false;
        meditationPlaying = false;
    }

    /**
     * Pauses every player and clears what was switched on: the volumes, the free-limit counts and
     * the preset flag.
     */
    public static void stopAll() {
        pauseAll();
        // Fresh zeroed arrays replace the old ones, so any reference taken to the old arrays keeps
        // its values.
        ambientVolumes = new int[14];
        volumes = new int[18];
        ambientCount = 0;
        activeSoundCount = 0;
        isComboPlaying = false;
    }

    /**
     * Posts the ongoing notification 123, which opens the app.
     */
    public static void showNotification(int type) {
        Context context = NoiseApplication.getAppContext();
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call on Android O and later; creating a channel with
            // an existing id again does not add a second one.
            notificationManager.createNotificationChannel(new NotificationChannel("playback", "Playback", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, "playback");
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, Splashscreen.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_artificial_intelligence)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Playing")
                .setContentIntent(open)
                .setOngoing(true);
        // A fixed id, so repeated calls replace the notification, and the sleep timer's finish
        // cancels it by this id.
        notificationManager.notify(123, builder.build());
        notificationShown = true;
    }

    private static void sendTimeup(Intent intent) {
        LocalBroadcastManager.getInstance(NoiseApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * 0 means "never" and starts nothing. Any other value restarts the cycle: every seconds it
     * steps colorIndex and sends "timeup" with CODE 300 and the new index as NUMBER.
     */
    public static void startColorTimer(int seconds) {
        // Returns before the cancel below, so a cycle already running keeps going when 0 is
        // passed.
        if (seconds == 0) {
            return;
        }
        if (colorTimer != null) {
            colorTimer.cancel();
        }
        colorTimer = new Timer();
        colorTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not on the main thread. The index wraps from 12
                // back to 0.
                colorIndex = (colorIndex + 1) % backgroundColors.length;
                sendTimeup(new Intent("timeup").putExtra("CODE", 300).putExtra("NUMBER", colorIndex));
            }
        };
        // The first step comes one full period after the start; 30 seconds gives 30000 ms. The
        // long multiply avoids int overflow.
        colorTimer.schedule(colorTimerTask, seconds * 1000L, seconds * 1000L);
        isColorChanging = true;
    }

    /**
     * Fades the view's background, the text's color when one is given, and the status bar from
     * the previous step's colors to those at index. Index 0 comes from entry 12.
     */
    public static void animateTheme(final View view, final TextView text, final Window window, int index) {
        // Index 5 fades from step 4, and index 0 from step 12.
        int previous = index == 0 ? backgroundColors.length - 1 : index - 1;
        Resources res = NoiseApplication.getAppContext().getResources();
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), res.getColor(backgroundColors[previous]), res.getColor(backgroundColors[index]));
        colorAnimation.setDuration(2500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((Integer) animator.getAnimatedValue());
                if (text != null) {
                    text.setTextColor((Integer) animator.getAnimatedValue());
                }
            }
        });
        colorAnimation.start();
        final ValueAnimator statusAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), res.getColor(statusBarColors[previous]), res.getColor(statusBarColors[index]));
        statusAnimation.setDuration(2500);
        statusAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The status bar color can only be set from Lollipop on; below that the animator
                // runs without effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor((Integer) animator.getAnimatedValue());
                }
            }
        });
        statusAnimation.start();
    }

    /**
     * Night runs from 21:00 to 06:00 by the device's clock.
     */
    public static boolean isNightTime() {
        // Hours 21 to 23 and 0 to 5 return true, while 6 and 20 return false.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= 21 || hour < 6;
    }

    /**
     * Stores STARTTIME and PLAYTIME, then counts down, sending "timeup" CODE 400 with the hours
     * and minutes left each second. At the end it stops all playback, cancels notification 123
     * and sends CODE 500; sleepTimer stays set so that the timer screen's reset still acts.
     */
    public static void startSleepTimer(int minutes, int hours) {
        // Computed in long: 1 hour and 30 minutes gives 90 minutes, which is 5,400,000 ms.
        long playTime = (hours * 60L + minutes) * 60 * 1000;
        NoiseApplication.getAppPreferences().edit().putLong("STARTTIME", Calendar.getInstance().getTimeInMillis()).putLong("PLAYTIME", playTime).apply();
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        sleepTimer = new CountDownTimer(playTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // HRS is whole hours and MINS the minutes within that hour: 5,399,000 ms left
                // gives 1 and 29.
                sendTimeup(new Intent("timeup").putExtra("CODE", 400)
                        .putExtra("HRS", (int) (millisUntilFinished / (1000 * 60 * 60)))
                        .putExtra("MINS", (int) (millisUntilFinished / (1000 * 60) % 60)));
            }

            @Override
            public void onFinish() {
                // Playback is stopped and the flags cleared before CODE 500 is sent, so receivers
                // already see the stopped state.
                stopAll();
                notificationManager.cancel(123);
                notificationShown = false;
                isTimerRunning = false;
                sendTimeup(new Intent("timeup").putExtra("CODE", 500));
            }
        };
        sleepTimer.start();
        isTimerRunning = true;
    }

    public static void stopSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
        }
        // Unlike onFinish, this clears sleepTimer. STARTTIME and PLAYTIME stay in the preferences.
        sleepTimer = null;
        isTimerRunning = false;
    }

    /**
     * The purchase record, kept in the app preferences.
     */
    public static boolean isInappPurchased() {
        // false when the key was never written; setInappPurchased only ever writes true.
        return NoiseApplication.getAppPreferences().getBoolean("INAPPPURCHASED", false);
    }

    public static void setInappPurchased() {
        NoiseApplication.getAppPreferences().edit().putBoolean("INAPPPURCHASED", true).apply();
    }
}
