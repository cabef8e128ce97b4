/*
 * Runs the sleep-timer screen: the user sets hours (0 to 12) and minutes (0 to 59) with plus and
 * minus buttons, then starts or stops MusicService's static sleep timer. The start button's scale
 * doubles as its state: 0.7 means idle and 1.2 means ready, and a start tap only works at 1.2.
 * While a timer runs, the adjust buttons are hidden and the remaining time is worked out from the
 * STARTTIME and PLAYTIME preferences. A local "timeup" receiver updates the labels (400), resets
 * the screen (500) or repaints the theme (100, 200, 300). It is registered in onCreate and
 * unregistered in onDestroy.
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
import android.widget.Button;

import java.util.Calendar;

import jn.app.noisili.R;

/**
 * Activity that contains code for managing the Timer Activity including function drawer
 * and setting, starting and stopping the timer
 */
public class TimerActivity extends DrawerActivity implements View.OnClickListener
{
    /**
     * The chosen time. It is parsed from the button labels in onCreate and kept in range by
     * onClick.
     */
    private int hours;
    private int minutes;
    /**
     * Receiver registered in registerTimeUpReceiver. onDestroy must unregister it.
     */
    private BroadcastReceiver timeupReceiver;

    private void setClickListeners()
    {
        findViewById(R.id.img_hours_minus).setOnClickListener(this);
        findViewById(R.id.img_hours_plus).setOnClickListener(this);
        findViewById(R.id.img_minutes_minus).setOnClickListener(this);
        findViewById(R.id.img_minutes_plus).setOnClickListener(this);
        findViewById(R.id.txt_timer_start).setOnClickListener(this);
        findViewById(R.id.txt_timer_pause).setOnClickListener(this);
        findViewById(R.id.img_menu_timer).setOnClickListener(this);
    }

    /**
     * Rebuilds the running state when the activity is created while a timer is active. It hides
     * the adjusters, shows the remaining time, and sets start to 0.7 and pause to 1.2 directly,
     * without animation.
     */
    private void showRunningTimer()
    {
        hideAdjustButtons();

        // Get the current time, and the start and play time from shared prefs
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long startTime = jn.app.noisea.Application.NoiseApplication.getAppPreferences().getLong("STARTTIME", 0);
        long playTime = jn.app.noisea.Application.NoiseApplication.getAppPreferences().getLong("PLAYTIME", 0);

        // Calculate the remaining time and convert it to hours/mins
        long diff = (playTime) - (currentTime - startTime);
        // Remaining time is the play length minus the time elapsed since start. For example,
        // PLAYTIME 5400000 with 1200000 ms elapsed gives 4200000, so hours is 1 and minutes is 70
        // % 60 = 10. Integer division drops any partial minute.
        int hours = (int) (diff / (1000 * 60 * 60));
        int minutes = (int) (diff / (1000 * 60) % 60);

        ((Button) findViewById(R.id.btn_timer_hours)).setText(hours + "");
        ((Button) findViewById(R.id.btn_timer_minutes)).setText(minutes + "");

        // The scales are set immediately rather than animated, so the 0.7 and 1.2 state checks in
        // onClick see final values.
        findViewById(R.id.txt_timer_start).setScaleY(0.7f);
        findViewById(R.id.txt_timer_start).setScaleX(0.7f);

        findViewById(R.id.txt_timer_pause).setScaleY(1.2f);
        findViewById(R.id.txt_timer_pause).setScaleX(1.2f);
    }

    private void registerTimeUpReceiver()
    {
        timeupReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // CODE defaults to 100 when the extra is missing, which paints the primary colors.
                int code = intent.getIntExtra("CODE", 100);

                if (code == 500)
                {
                    System.out.println("----------------------------------CALLING BROADCAST");
                    // Code 500 resets the screen through resetTimer, which changes nothing unless
                    // MusicService.sleepTimer is still set.
                    resetTimer();
                }
                else if (code == 400)
                {
                    System.out.println("==================================" + intent.getIntExtra("HRS", 0));
                    System.out.println("==================================" + intent.getIntExtra("MINS", 0));
                    // Code 400 carries the remaining HRS and MINS (default 0) and only updates the
                    // two labels. The hours and minutes fields keep their values.
                    int hours = intent.getIntExtra("HRS", 0);
                    int minutes = intent.getIntExtra("MINS", 0);

                    ((Button) findViewById(R.id.btn_timer_hours)).setText(hours + "");
                    ((Button) findViewById(R.id.btn_timer_minutes)).setText(minutes + "");
                }
                else if (code == 300)
                {
                    int number = intent.getIntExtra("NUMBER", 0);
                    // Code 300 animates this screen's timer_background and window through
                    // MusicService.animateTheme, using the NUMBER extra.
                    jn.app.noisea.services.MusicService.animateTheme(findViewById(R.id.timer_background), null, getWindow(), number);
                }
                else if (code == 200)
                {
                    // Codes 200 and 100 set the fixed dark or primary colors, the same ones
                    // SettingsActivity's receiver uses.
                    findViewById(R.id.timer_background).setBackgroundColor(getResources().getColor(R.color.bg_dark));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
                    }
                }
                else if (code == 100)
                {
                    findViewById(R.id.timer_background).setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
            }
        };
        // Registered on the application context's LocalBroadcastManager, so only broadcasts sent
        // inside this app process arrive.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timeupReceiver, new IntentFilter("timeup"));
    }

    /**
     * Stops the sleep timer and returns the screen to idle: fields and labels go to zero, the
     * adjusters reappear and both buttons shrink to 0.7. When sleepTimer is null nothing changes,
     * so a pause tap with no timer is ignored.
     */
    private void resetTimer()
    {
        System.out.println("----------------------------------CALLING BROADCAST---" + jn.app.noisea.services.MusicService.sleepTimer);
        if (jn.app.noisea.services.MusicService.sleepTimer != null)
        {
            jn.app.noisea.services.MusicService.stopSleepTimer();
            hours = 0;
            minutes = 0;

            showAdjustButtons();

            ((Button) findViewById(R.id.btn_timer_hours)).setText("00");
            ((Button) findViewById(R.id.btn_timer_minutes)).setText("00");

            // Shrinking start to 0.7 means the user must change the time again before start grows
            // to 1.2 and accepts a tap.
            findViewById(R.id.txt_timer_start).animate().scaleX(0.7f).scaleY(0.7f).start();
            findViewById(R.id.txt_timer_pause).animate().scaleX(0.7f).scaleY(0.7f).start();
        }
    }

    private void hideAdjustButtons()
    {
        findViewById(R.id.img_minutes_plus).setVisibility(View.GONE);
        findViewById(R.id.img_hours_plus).setVisibility(View.GONE);
        findViewById(R.id.img_minutes_minus).setVisibility(View.GONE);
        findViewById(R.id.img_hours_minus).setVisibility(View.GONE);
    }

    private void showAdjustButtons()
    {
        findViewById(R.id.img_minutes_plus).setVisibility(View.VISIBLE);
        findViewById(R.id.img_hours_plus).setVisibility(View.VISIBLE);
        findViewById(R.id.img_minutes_minus).setVisibility(View.VISIBLE);
        findViewById(R.id.img_hours_minus).setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the start button's scale in step with the chosen time. A zero time shrinks it to 0.7.
     * A nonzero time grows it to 1.2 only when it reads exactly 0.7, so further increments do not
     * restart the grow animation.
     */
    private void updateStartButtonScale()
    {
        if (minutes == 0 && hours == 0)
        {
            // This check holds for both 0.7 and 1.2, so the button shrinks whenever the time
            // returns to zero.
            if (findViewById(R.id.txt_timer_start).getScaleX() >= 0.7f)
            {
                findViewById(R.id.txt_timer_start).animate().scaleX(0.7f).scaleY(0.7f).start();
            }
        }
        else if (minutes > 0 || hours > 0)
        {
            if (findViewById(R.id.txt_timer_start).getScaleX() == 0.7f)
            {
                findViewById(R.id.txt_timer_start).animate().scaleX(1.2f).scaleY(1.2f).start();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_menu_timer:
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
                break;

            case R.id.img_minutes_plus:
                // Minutes stay within 0 to 59 through this check and the one below, so taps never
                // push the field out of range.
                if (minutes < 59)
                {
                    minutes++;

                    ((Button) findViewById(R.id.btn_timer_minutes)).setText(minutes + "");
                    updateStartButtonScale();
                }
                break;

            case R.id.img_minutes_minus:
                if (minutes > 0)
                {
                    minutes--;

                    ((Button) findViewById(R.id.btn_timer_minutes)).setText(minutes + "");
                    updateStartButtonScale();
                }
                break;

            case R.id.img_hours_plus:
                // Hours stop at 12, so the longest timer that can be set is 12 hours 59 minutes.
                if (hours < 12)
                {
                    hours++;

                    ((Button) findViewById(R.id.btn_timer_hours)).setText(hours + "");
                    updateStartButtonScale();
                }
                break;

            case R.id.img_hours_minus:
                if (hours > 0)
                {
                    hours--;

                    ((Button) findViewById(R.id.btn_timer_hours)).setText(hours + "");
                    updateStartButtonScale();
                }
                break;

            case R.id.txt_timer_pause:
                resetTimer();
                break;

            case R.id.txt_timer_start:
                // Starting needs a nonzero time and a start scale of exactly 1.2, which
                // updateStartButtonScale sets once a time is chosen. A tap while the grow
                // animation is still running reads an in-between scale and does nothing.
                if ((minutes > 0 || hours > 0) && findViewById(R.id.txt_timer_start).getScaleX() == 1.2f)
                {
                    findViewById(R.id.txt_timer_start).animate().scaleX(0.7f).scaleY(0.7f).start();
                    findViewById(R.id.txt_timer_pause).animate().scaleX(1.2f).scaleY(1.2f).start();

                    // The arguments go in the order minutes, then hours.
                    jn.app.noisea.services.MusicService.startSleepTimer(minutes, hours);
                    hideAdjustButtons();
                }
                break;
        }
    }

    /**
     * The steps run in order: fade transitions, transparent status bar, layout inflated into
     * cnstrnt_drawer, listeners attached, fields parsed from the labels, receiver registered, then
     * the running-timer view, theme colors and banner.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setEnterTransition(new Fade(Fade.IN).setDuration(jn.app.noisea.services.MusicService.transitionDuration));
            getWindow().setExitTransition(new Fade(Fade.OUT).setDuration(jn.app.noisea.services.MusicService.transitionDuration));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Starts with a transparent status bar. The color branches below replace it when color
            // changing or night mode is active.
            getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }

        getLayoutInflater().inflate(R.layout.activity_timer, (ViewGroup) findViewById(R.id.cnstrnt_drawer));
        super.changeViewAlphas(findViewById(R.id.view_timer));

        setClickListeners();

        // Seeds the fields from the layout's initial label text, which must parse as integers or
        // parseInt throws NumberFormatException.
        hours = Integer.parseInt(((Button) findViewById(R.id.btn_timer_hours)).getText().toString());
        minutes = Integer.parseInt(((Button) findViewById(R.id.btn_timer_minutes)).getText().toString());

        registerTimeUpReceiver();

        // The fields were parsed before this call, so they keep the layout's values while the
        // labels show the remaining time.
        if (jn.app.noisea.services.MusicService.isTimerRunning)
        {
            showRunningTimer();
        }

        int seconds = jn.app.noisea.Application.NoiseApplication.getAppPreferences().getInt("SECONDS", 0);

        // While the color timer runs, the screen paints the entry at MusicService.colorIndex so it
        // matches the current cycle.
        if (jn.app.noisea.services.MusicService.isColorChanging)
        {
            findViewById(R.id.timer_background).setBackgroundColor(getResources().getColor(jn.app.noisea.services.MusicService.backgroundColors[jn.app.noisea.services.MusicService.colorIndex]));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(jn.app.noisea.services.MusicService.statusBarColors[jn.app.noisea.services.MusicService.colorIndex]));
            }
        }

        // Checked last, so night mode (450) overrides the colorIndex colors.
        if (seconds == 450)
        {
            findViewById(R.id.timer_background).setBackgroundColor(getResources().getColor(R.color.bg_dark));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
            }
        }

        if (jn.app.noisea.Application.NoiseApplication.isNetworkAvailable(getApplicationContext()) && !jn.app.noisea.services.MusicService.isInappPurchased())
        {
            ConstraintLayout cl = (ConstraintLayout) findViewById(R.id.cnstrnt_timers);
            jn.app.noisea.Application.NoiseApplication.addBannerToLayout(getApplicationContext(), cl);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Stores 3 in the shared MusicService.mode on every resume, so the value is set again
        // whenever the user comes back to this screen.
        jn.app.noisea.services.MusicService.mode = 3;
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering before super.onDestroy stops later broadcasts from reaching this finished
        // activity's views.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timeupReceiver);
        super.onDestroy();
    }
}
