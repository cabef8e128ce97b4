/*
 * Provides a settings screen for three things: how often MusicService's shared color timer
 * recolors the background (30, 60, 120 or 360 seconds, never, or night mode), automatic night mode
 * on or off, and the default volume. Each choice is written straight to the app preferences under
 * "SECONDS", "ISNIGHTMODEON" or "DEFVOLUME". The color options also act on MusicService's static
 * colorTimer, colorTimerTask and isColorChanging. A local "timeup" receiver repaints this screen
 * whenever a theme change is broadcast. onCreate restores the saved choices and registers that
 * receiver, and onDestroy unregisters it.
 */
package jn.app.noisea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.transition.Fade;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import jn.app.noisili.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * File that contains all the code to configure the Settings Activity
 * including background color change interval, default volume, night mode
 */
public class SettingsActivity extends DrawerActivity implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener
{
    /**
     * Receiver for local "timeup" broadcasts. It is created in registerTimeupReceiver and must be
     * unregistered in onDestroy from the same LocalBroadcastManager instance.
     */
    private BroadcastReceiver timeupReceiver;

    /**
     * Applies one of the four interval options. Alpha 0.99f marks an unselected button (see
     * highlightTimerButton), so tapping the option that is already selected, which has alpha 1,
     * does nothing.
     */
    private void selectTimer(View v, int seconds)
    {
        if (v.getAlpha() == 0.99f)
        {
            // A running timer is cancelled, purged and cleared before the new one starts, so only
            // one color timer schedules tasks at a time. Both branches then start the timer with
            // the new interval.
            if (jn.app.noisea.services.MusicService.colorTimer != null)
            {
                jn.app.noisea.services.MusicService.colorTimer.cancel();
                jn.app.noisea.services.MusicService.colorTimer.purge();
                jn.app.noisea.services.MusicService.colorTimer = null;
                jn.app.noisea.services.MusicService.colorTimerTask = null;

                jn.app.noisea.services.MusicService.startColorTimer(seconds);
            }
            else
            {
                jn.app.noisea.services.MusicService.startColorTimer(seconds);
            }

            // Clear all elements & highlight specified item so that user knows which is selected
            highlightTimerButton(seconds);

            // SECONDS holds the current option. SECONDS_BACKUP is written only here, so it keeps
            // the last real interval after the user picks never (0) or night mode (450).
            jn.app.noisea.Application.NoiseApplication.getAppPreferences().edit().putInt("SECONDS", seconds).putInt("SECONDS_BACKUP", seconds).apply();

            // This screen and TimerActivity read this flag in onCreate to paint the color at
            // MusicService.colorIndex.
            jn.app.noisea.services.MusicService.isColorChanging = true;
        }
    }

    /**
     * Resets all six option buttons to the plain background with alpha 0.99f, then gives the one
     * matching seconds the highlighted style and alpha 1. The switch maps 0 to never and 450 to
     * night mode. Any other value, such as 90, matches no case and leaves every button unselected
     * and clickable.
     */
    private void highlightTimerButton(int seconds)
    {
        // Clear all elements & highlight specified item so that user knows which is selected
        findViewById(R.id.txt_changebgcolor30s).setBackground(getResources().getDrawable(R.drawable.transparent_button));
        findViewById(R.id.txt_changebgcolor60s).setBackground(getResources().getDrawable(R.drawable.transparent_button));
        findViewById(R.id.txt_changebgcolor120s).setBackground(getResources().getDrawable(R.drawable.transparent_button));
        findViewById(R.id.txt_changebgcolor360s).setBackground(getResources().getDrawable(R.drawable.transparent_button));
        findViewById(R.id.txt_changebgcolorNightMode).setBackground(getResources().getDrawable(R.drawable.transparent_button));
        findViewById(R.id.txt_changebgcolornever).setBackground(getResources().getDrawable(R.drawable.transparent_button));

        // Alpha 0.99f looks almost the same as 1 but doubles as the unselected flag that
        // selectTimer and onClick test. The exact float comparison holds because the same literal
        // is stored and read back.
        findViewById(R.id.txt_changebgcolor30s).setAlpha(0.99f);
        findViewById(R.id.txt_changebgcolor60s).setAlpha(0.99f);
        findViewById(R.id.txt_changebgcolor120s).setAlpha(0.99f);
        findViewById(R.id.txt_changebgcolor360s).setAlpha(0.99f);
        findViewById(R.id.txt_changebgcolorNightMode).setAlpha(0.99f);
        findViewById(R.id.txt_changebgcolornever).setAlpha(0.99f);


        switch (seconds)
        {
            case 0:
                findViewById(R.id.txt_changebgcolornever).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
                findViewById(R.id.txt_changebgcolornever).setAlpha(1);
                break;

            case 30:
                findViewById(R.id.txt_changebgcolor30s).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
                findViewById(R.id.txt_changebgcolor30s).setAlpha(1);
                break;

            case 60:
                findViewById(R.id.txt_changebgcolor60s).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
                findViewById(R.id.txt_changebgcolor60s).setAlpha(1);
                break;

            case 120:
                findViewById(R.id.txt_changebgcolor120s).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
                findViewById(R.id.txt_changebgcolor120s).setAlpha(1);
                break;

            case 360:
                findViewById(R.id.txt_changebgcolor360s).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
                findViewById(R.id.txt_changebgcolor360s).setAlpha(1);
                break;

            case 450:
                findViewById(R.id.txt_changebgcolorNightMode).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
                findViewById(R.id.txt_changebgcolorNightMode).setAlpha(1);
                break;
        }
    }

    /**
     * Builds and registers the receiver for "timeup" intents. The CODE extra chooses how to
     * repaint and defaults to 100 when it is absent.
     */
    private void registerTimeupReceiver()
    {
        timeupReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                int code = intent.getIntExtra("CODE", 100);

                // Code 300 passes the NUMBER extra (default 0) to MusicService.animateTheme along
                // with this screen's timer_settings view and window.
                if (code == 300)
                {
                    int number = intent.getIntExtra("NUMBER", 0);
                    jn.app.noisea.services.MusicService.animateTheme(findViewById(R.id.timer_settings), null, getWindow(), number);
                }
                else if (code == 200)
                {
                    // Code 200 paints the fixed dark colors, the same ones onCreate applies when
                    // SECONDS is 450.
                    findViewById(R.id.timer_settings).setBackgroundColor(getResources().getColor(R.color.bg_dark));

                    // The status bar color can only be set from Lollipop on. Older versions change
                    // only the background.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
                    }
                }
                else if (code == 100)
                {
                    // Code 100, which is also the default, restores the primary colors that are
                    // shown when color changing is off.
                    findViewById(R.id.timer_settings).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
            }
        };
        // Registered on the application context's LocalBroadcastManager, so only broadcasts sent
        // inside this app process reach it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timeupReceiver, new IntentFilter("timeup"));
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar)
    {

    }

    /**
     * Left empty because the default volume is written only in onStopTrackingTouch, not on each
     * progress change.
     */
    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser)
    {

    }

    /**
     * The volume is saved once, when the user releases the thumb, as the final progress under
     * DEFVOLUME. onCreate reads it back with 40 as the default.
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar)
    {
        jn.app.noisea.Application.NoiseApplication.getAppPreferences().edit().putInt("DEFVOLUME", seekBar.getProgress()).apply();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles every view given this listener in onCreate. The interval buttons go through
     * selectTimer, and never and night mode handle the timer inline. The two auto-night buttons
     * only swap their highlight and store ISNIGHTMODEON. The menu icon opens the drawer from the
     * start edge.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.txt_changebgcolornever:
                // Same alpha 0.99f guard as selectTimer, so nothing happens if never is already
                // selected.
                if (v.getAlpha() == 0.99f)
                {
                    // Stops the color timer without starting another, so the backgrounds keep
                    // whatever the broadcast below paints.
                    if (jn.app.noisea.services.MusicService.colorTimer != null)
                    {
                        jn.app.noisea.services.MusicService.colorTimer.cancel();
                        jn.app.noisea.services.MusicService.colorTimer.purge();
                        jn.app.noisea.services.MusicService.colorTimer = null;
                        jn.app.noisea.services.MusicService.colorTimerTask = null;
                    }

                    // CODE 100 tells every registered "timeup" receiver, including this activity's
                    // and TimerActivity's, to go back to the primary colors.
                    Intent broadcastIntent = new Intent("timeup");
                    broadcastIntent.putExtra("CODE", 100);
                    LocalBroadcastManager.getInstance(jn.app.noisea.Application.NoiseApplication.getAppContext()).sendBroadcast(broadcastIntent);

                    highlightTimerButton(0);

                    // Only SECONDS is set to 0. SECONDS_BACKUP keeps the last interval that was
                    // chosen.
                    jn.app.noisea.Application.NoiseApplication.getAppPreferences().edit().putInt("SECONDS", 0).apply();

                    // Cleared so that screens created later skip painting from colorIndex.
                    jn.app.noisea.services.MusicService.isColorChanging = false;
                }
                break;

            case R.id.txt_changebgcolor30s:
                selectTimer(v, 30);
                break;

            case R.id.txt_changebgcolor60s:
                selectTimer(v, 60);
                break;

            case R.id.txt_changebgcolor120s:
                selectTimer(v, 120);
                break;

            case R.id.txt_changebgcolor360s:
                selectTimer(v, 360);
                break;

            // The auto night mode buttons leave the color timer alone. They only swap which of the
            // pair has the highlighted style and store the choice.
            case R.id.txt_changeautoNightModeOFF:
                findViewById(R.id.txt_changeautoNightModeON).setBackground(getResources().getDrawable(R.drawable.transparent_button));
                findViewById(R.id.txt_changeautoNightModeOFF).setBackground(getResources().getDrawable(R.drawable.buy_button_style));

                jn.app.noisea.Application.NoiseApplication.getAppPreferences().edit().putBoolean("ISNIGHTMODEON", false).apply();
                break;

            case R.id.txt_changeautoNightModeON:
                findViewById(R.id.txt_changeautoNightModeON).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
                findViewById(R.id.txt_changeautoNightModeOFF).setBackground(getResources().getDrawable(R.drawable.transparent_button));

                jn.app.noisea.Application.NoiseApplication.getAppPreferences().edit().putBoolean("ISNIGHTMODEON", true).apply();
                break;

            case R.id.txt_changebgcolorNightMode:
                if (v.getAlpha() == 0.99f)
                {
                    // Cancels the color timer in the same way as the never option, so the dark
                    // colors are not replaced by the next timer tick.
                    if (jn.app.noisea.services.MusicService.colorTimer != null)
                    {
                        jn.app.noisea.services.MusicService.colorTimer.cancel();
                        jn.app.noisea.services.MusicService.colorTimer.purge();
                        jn.app.noisea.services.MusicService.colorTimer = null;
                        jn.app.noisea.services.MusicService.colorTimerTask = null;
                    }

                    // CODE 200 makes every registered receiver switch to the dark colors at once.
                    Intent broadcastIntent = new Intent("timeup");
                    broadcastIntent.putExtra("CODE", 200);
                    LocalBroadcastManager.getInstance(jn.app.noisea.Application.NoiseApplication.getAppContext()).sendBroadcast(broadcastIntent);

                    highlightTimerButton(450);

                    // 450 is the value that onCreate here, TimerActivity and Splashscreen compare
                    // against to apply the dark theme when they start.
                    jn.app.noisea.Application.NoiseApplication.getAppPreferences().edit().putInt("SECONDS", 450).apply();

                    jn.app.noisea.services.MusicService.isColorChanging = false;
                }
                break;

            case R.id.img_menu_settings:
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
                break;
        }
    }

    /**
     * The steps run in a fixed order: the settings layout is inflated into the cnstrnt_drawer
     * container before any findViewById on its children, then listeners are attached, saved values
     * restored, the receiver registered and the saved option highlighted.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Fade transitions use MusicService.transitionDuration, the same duration that
            // Splashscreen and TimerActivity use.
            getWindow().setEnterTransition(new Fade(Fade.IN).setDuration(jn.app.noisea.services.MusicService.transitionDuration));
            getWindow().setExitTransition(new Fade(Fade.OUT).setDuration(jn.app.noisea.services.MusicService.transitionDuration));
        }

        getLayoutInflater().inflate(R.layout.activity_settings, (ViewGroup) findViewById(R.id.cnstrnt_drawer));
        super.changeViewAlphas(findViewById(R.id.view_settings));

        findViewById(R.id.txt_changebgcolor30s).setOnClickListener(this);
        findViewById(R.id.txt_changebgcolor60s).setOnClickListener(this);
        findViewById(R.id.txt_changebgcolor120s).setOnClickListener(this);
        findViewById(R.id.txt_changebgcolor360s).setOnClickListener(this);
        findViewById(R.id.txt_changebgcolornever).setOnClickListener(this);
        findViewById(R.id.txt_changebgcolorNightMode).setOnClickListener(this);
        findViewById(R.id.img_menu_settings).setOnClickListener(this);
        findViewById(R.id.txt_changeautoNightModeOFF).setOnClickListener(this);
        findViewById(R.id.txt_changeautoNightModeON).setOnClickListener(this);

        ((DiscreteSeekBar) findViewById(R.id.seekbarDefVolume)).setOnProgressChangeListener(this);
        ((DiscreteSeekBar) (findViewById(R.id.seekbarDefVolume))).setProgress(jn.app.noisea.Application.NoiseApplication.getAppPreferences().getInt("DEFVOLUME", 40));

        // Restores which auto-night button is highlighted. It defaults to OFF when the preference
        // has never been written.
        if (jn.app.noisea.Application.NoiseApplication.getAppPreferences().getBoolean("ISNIGHTMODEON", false))
        {
            findViewById(R.id.txt_changeautoNightModeON).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
            findViewById(R.id.txt_changeautoNightModeOFF).setBackground(getResources().getDrawable(R.drawable.transparent_button));
        }
        else
        {
            findViewById(R.id.txt_changeautoNightModeON).setBackground(getResources().getDrawable(R.drawable.transparent_button));
            findViewById(R.id.txt_changeautoNightModeOFF).setBackground(getResources().getDrawable(R.drawable.buy_button_style));
        }

        // Defaults to 0 (never) when no option has been saved yet.
        int seconds = jn.app.noisea.Application.NoiseApplication.getAppPreferences().getInt("SECONDS", 0);

        // While the color timer is active, the screen starts with the entry at
        // MusicService.colorIndex from the parallel backgroundColors and statusBarColors arrays.
        if (jn.app.noisea.services.MusicService.isColorChanging)
        {
            findViewById(R.id.timer_settings).setBackgroundColor(getResources().getColor(jn.app.noisea.services.MusicService.backgroundColors[jn.app.noisea.services.MusicService.colorIndex]));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(jn.app.noisea.services.MusicService.statusBarColors[jn.app.noisea.services.MusicService.colorIndex]));
            }
        }

        // Checked after the colorIndex branch, so night mode (450) wins when both apply.
        if (seconds == 450)
        {
            findViewById(R.id.timer_settings).setBackgroundColor(getResources().getColor(R.color.bg_dark));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
            }
        }

        // From here on, color changes sent by the timer or by other screens reach this activity.
        registerTimeupReceiver();

        // Marks the saved option and sets the 0.99f and 1 alphas that the click handlers test. It
        // runs before any click can be handled.
        highlightTimerButton(seconds);

        // The banner is shown only when isNetworkAvailable allows it and the user is not premium.
        if (jn.app.noisea.Application.NoiseApplication.isNetworkAvailable(getApplicationContext()) && !jn.app.noisea.services.MusicService.isInappPurchased())
        {
            ConstraintLayout cl = (ConstraintLayout) findViewById(R.id.cnstrnt_settings);
            jn.app.noisea.Application.NoiseApplication.addBannerToLayout(getApplicationContext(), cl);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Stores 5 in the shared MusicService.mode on every resume, not only on creation, so the
        // value is set again whenever the user comes back to this screen.
        jn.app.noisea.services.MusicService.mode = 5;
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops later broadcasts from touching this finished
        // activity's views and lets it be released.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timeupReceiver);
        super.onDestroy();
    }
}
