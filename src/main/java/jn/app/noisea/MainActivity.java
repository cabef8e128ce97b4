/*
 * Runs the home screen. It places the section entries inside the drawer layout from
 * DrawerActivity, colors the background from shared MusicService state, and opens a section after
 * a short tap animation. onCreate first applies night mode, then inflates the layout. It wires the
 * menu image and the sixteen entry views in initViews, then registers a local "timeup" receiver
 * that recolors the screen while it lives. A tap goes through onClick to openSection, which
 * disables every entry and pulses a shared view. 200 ms later it starts the target activity, asks
 * for storage permission before sharing, or opens the store page. onResume re-enables the entries
 * when the user comes back.
 */
package jn.app.noisea;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.transition.Fade;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

public class MainActivity extends DrawerActivity implements View.OnClickListener
{
    private DrawerLayout drawerLayout;
    /**
     * Scene-transition bundle, rebuilt on each tap in openSection on API 21 and up. It is read
     * only under the same version check, so on older devices it stays null and is never used.
     */
    private Bundle transitionOptions;
    /**
     * Kept in a field so that onDestroy can unregister the exact instance that
     * registerTimeReceiver registered.
     */
    private BroadcastReceiver timeupReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window enter and exit transitions exist only from API 21. The fade length is read from
        // the shared MusicService.transitionDuration.
        if(Build.VERSION.SDK_INT >= 21)
        {
            getWindow().setEnterTransition(new Fade(Fade.IN).setDuration(MusicService.transitionDuration));
            getWindow().setExitTransition(new Fade(Fade.OUT).setDuration(MusicService.transitionDuration));
        }
        // This must run before initViews, because it may write SECONDS = 450, which
        // initViews reads to choose the dark background instead of restarting the color
        // timer. The receiver is registered later, so the code 200 broadcast sent here can't reach
        // this screen's receiver; the dark look comes from SECONDS.
        applyNightMode();
        LayoutInflater inflater = getLayoutInflater();
        // The home layout is inflated into the container that the DrawerActivity layout supplies.
        // super.onCreate must run first so that this container exists.
        inflater.inflate(R.layout.activity_main, (ViewGroup)findViewById(R.id.cnstrnt_drawer));
        super.changeViewAlphas(findViewById(R.id.view_home));
        initViews();
        // Registered after initViews, because every branch of the receiver looks up cnstrnt_main
        // and the window, which must already be set up.
        registerTimeReceiver();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Sets the shared MusicService.mode back to 1 each time this screen returns to the front.
        MusicService.mode = 1;
        // openSection disabled the entries when a section was opened. This call on resume is what
        // makes them tappable again after the user comes back.
        enableButtons();
    }

    @Override
    protected void onDestroy()
    {
        // The receiver was registered with the application context's local manager, which outlives
        // this activity. It must be removed here, or it would keep recoloring views of a destroyed
        // screen.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timeupReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // The menu image opens the drawer. Every other view registered in initViews is a
        // section entry.
        switch(v.getId())
        {
            case R.id.img_menu:
            {
                // Gravity.START opens the drawer on the layout-direction start side, so the same
                // call works in right-to-left layouts.
                drawerLayout.openDrawer(Gravity.START);
                break;
            }
            default:
            {
                openSection(v);
                break;
            }
        }
    }

    private void openSection(final View view)
    {
        // Blocks taps on all sixteen entries until onResume. A second tap inside the 200 ms delay
        // can't then queue a second destination.
        disableButtons();
        if(Build.VERSION.SDK_INT >= 21)
        {
            // Built before the delay, from this activity, so the bundle already exists when the
            // posted task starts the activity.
            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle();
        }
        // The icon and the text of one entry map to the same shared view; for example, sounds_icon
        // and sounds_text both pulse R.id.sounds.
        switch(view.getId())
        {
            case R.id.sounds_text:
            case R.id.sounds_icon:
            {
                animateThenOpen(findViewById(R.id.sounds));
                break;
            }
            case R.id.combos_text:
            case R.id.combos_icon:
            {
                animateThenOpen(findViewById(R.id.combos));
                break;
            }
            case R.id.timer_text:
            case R.id.timer_icon:
            {
                animateThenOpen(findViewById(R.id.timer));
                break;
            }
            case R.id.opera_text:
            case R.id.opera_icon:
            {
                animateThenOpen(findViewById(R.id.opera));
                break;
            }
            case R.id.settings_text:
            case R.id.settings_icon:
            {
                animateThenOpen(findViewById(R.id.settings));
                break;
            }
            case R.id.shop_text:
            case R.id.shop_icon:
            {
                animateThenOpen(findViewById(R.id.shop));
                break;
            }
            case R.id.share_text:
            case R.id.share_icon:
            {
                animateThenOpen(findViewById(R.id.share));
                break;
            }
            case R.id.rate_text:
            case R.id.rate_icon:
            {
                animateThenOpen(findViewById(R.id.rate));
                break;
            }
        }
        // Opens the chosen section once the tap animation has played
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Switches on the tapped view's id a second time, so the icon and the text of an
                // entry start the same destination.
                switch(view.getId())
                {
                    case R.id.sounds_text:
                    case R.id.sounds_icon:
                    {
                        if(Build.VERSION.SDK_INT >= 21)
                        {
                            // Passing the bundle built earlier makes the fade transitions set in
                            // onCreate play between the two screens.
                            startActivity(new Intent(MainActivity.this, SoundComboActivity.class), transitionOptions);
                        }
                        else
                        {
                            startActivity(new Intent(MainActivity.this, SoundComboActivity.class));
                        }
                        break;
                    }
                    case R.id.combos_text:
                    case R.id.combos_icon:
                    {
                        if(Build.VERSION.SDK_INT >= 21)
                        {
                            startActivity(new Intent(MainActivity.this, CombosActivity.class), transitionOptions);
                        }
                        else
                        {
                            startActivity(new Intent(MainActivity.this, CombosActivity.class));
                        }
                        break;
                    }
                    case R.id.timer_text:
                    case R.id.timer_icon:
                    {
                        if(Build.VERSION.SDK_INT >= 21)
                        {
                            startActivity(new Intent(MainActivity.this, TimerActivity.class), transitionOptions);
                        }
                        else
                        {
                            startActivity(new Intent(MainActivity.this, TimerActivity.class));
                        }
                        break;
                    }
                    case R.id.opera_text:
                    case R.id.opera_icon:
                    {
                        if(Build.VERSION.SDK_INT >= 21)
                        {
                            startActivity(new Intent(MainActivity.this, OperaActivity.class), transitionOptions);
                        }
                        else
                        {
                            startActivity(new Intent(MainActivity.this, OperaActivity.class));
                        }
                        break;
                    }
                    case R.id.settings_text:
                    case R.id.settings_icon:
                    {
                        if(Build.VERSION.SDK_INT >= 21)
                        {
                            startActivity(new Intent(getApplicationContext(), SettingsActivity.class), transitionOptions);
                        }
                        else
                        {
                            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                        }
                        break;
                    }
                    case R.id.shop_text:
                    case R.id.shop_icon:
                    {
                        if(Build.VERSION.SDK_INT >= 21)
                        {
                            startActivity(new Intent(MainActivity.this, GetPremiumActivity.class), transitionOptions);
                        }
                        else
                        {
                            startActivity(new Intent(MainActivity.this, GetPremiumActivity.class));
                        }
                        break;
                    }
                    case R.id.share_text:
                    case R.id.share_icon:
                    {
                        // Runtime permissions exist only from API 23. Below that the storage
                        // permission is granted at install, so sharing goes ahead directly.
                        if(Build.VERSION.SDK_INT >= 23)
                        {
                            if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                            {
                                shareApp();
                            }
                            else
                            {
                                String[] permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                // Asks for both write and read storage under request code 2500.
                                // shareApp is not called on this path, so sharing waits for the
                                // permission result.
                                android.support.v4.app.ActivityCompat.requestPermissions(MainActivity.this, permissions, 2500);
                            }
                        }
                        else
                        {
                            shareApp();
                        }
                        break;
                    }
                    case R.id.rate_text:
                    case R.id.rate_icon:
                    {
                        // Needs no version split, because it starts a plain view intent without
                        // transition options.
                        openStorePage();
                        break;
                    }
                }
            }
        }, 200);
    }

    private void animateThenOpen(final View target)
    {
        // The alpha of the shared view is driven from fully opaque (1.0) to fully transparent
        // (0.0).
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // For an animator built with ofFloat, getAnimatedValue returns a boxed Float, and
                // the cast unboxes it.
                target.setAlpha((float)(animation.getAnimatedValue()));
            }
        });
        animator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        // With one repeat in REVERSE mode, the alpha goes from 1 to 0 over 150 ms and back to 1
        // over the next 150 ms, 300 ms in all. openSection's 200 ms delay starts the section while
        // the view is still fading back in.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        openSection(target);
    }

    private void applyNightMode()
    {
        // Stops the color timer and switches to the dark background when night mode is on
        if(MusicService.isNightTime())
        {
            // Both checks must pass: the night-time test and the ISNIGHTMODEON preference, which
            // counts as false when it has never been stored.
            if(NoiseApplication.getAppPreferences().getBoolean("ISNIGHTMODEON", false))
            {
                // The timer may already be null if it never started or was stopped before. cancel
                // stops any further runs and purge drops the cancelled tasks from its queue. Both
                // fields are then cleared, so the shared state shows no running timer.
                if(MusicService.colorTimer != null)
                {
                    MusicService.colorTimer.cancel();
                    MusicService.colorTimer.purge();
                    MusicService.colorTimer = null;
                    MusicService.colorTimerTask = null;
                }
                // Sends code 200 on the local "timeup" action, the code that registerTimeReceiver
                // handles by switching to the dark colors.
                Intent intent = new Intent("timeup");
                intent.putExtra("CODE", 200);
                LocalBroadcastManager.getInstance(NoiseApplication.getAppContext()).sendBroadcast(intent);
                // apply() updates the in-memory preferences at once, so initViews reads 450
                // later in the same onCreate.
                NoiseApplication.getAppPreferences().edit().putInt("SECONDS", 450).apply();
                // Clearing this flag makes initViews skip the cycling-color branch, so it doesn't
                // paint over the dark background.
                MusicService.isColorChanging = false;
            }
        }
    }

    private void initViews()
    {
        // The stop-all button is shown only while ambient or meditation playback is flagged in
        // MusicService. Otherwise GONE removes it from the layout entirely.
        if(MusicService.ambientPlaying || MusicService.meditationPlaying)
        {
            findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);
        }
        // Kept in a field because onClick needs it to open the drawer.
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // All these views share this activity as their listener. onClick sends img_menu to the
        // drawer and every other view to openSection.
        findViewById(R.id.img_menu).setOnClickListener(this);
        findViewById(R.id.sounds_icon).setOnClickListener(this);
        findViewById(R.id.combos_icon).setOnClickListener(this);
        findViewById(R.id.timer_icon).setOnClickListener(this);
        findViewById(R.id.opera_icon).setOnClickListener(this);
        findViewById(R.id.settings_icon).setOnClickListener(this);
        findViewById(R.id.shop_icon).setOnClickListener(this);
        findViewById(R.id.share_icon).setOnClickListener(this);
        findViewById(R.id.rate_icon).setOnClickListener(this);
        findViewById(R.id.sounds_text).setOnClickListener(this);
        findViewById(R.id.combos_text).setOnClickListener(this);
        findViewById(R.id.timer_text).setOnClickListener(this);
        findViewById(R.id.opera_text).setOnClickListener(this);
        findViewById(R.id.settings_text).setOnClickListener(this);
        findViewById(R.id.shop_text).setOnClickListener(this);
        findViewById(R.id.share_text).setOnClickListener(this);
        findViewById(R.id.rate_text).setOnClickListener(this);
        // Both colors are looked up by the shared colorIndex, so colorIndex must be a valid index
        // in both backgroundColors and statusBarColors.
        if(MusicService.isColorChanging)
        {
            findViewById(R.id.cnstrnt_main).setBackgroundColor(getResources().getColor(MusicService.backgroundColors[MusicService.colorIndex]));
            if(Build.VERSION.SDK_INT >= 21)
            {
                getWindow().setStatusBarColor(getResources().getColor(MusicService.statusBarColors[MusicService.colorIndex]));
            }
        }
        // 450 marks the dark night background
        int seconds = NoiseApplication.getAppPreferences().getInt("SECONDS", 0);
        // This check runs after the cycling-color branch. When both apply, the dark colors
        // overwrite the ones just set.
        if(seconds == 450)
        {
            findViewById(R.id.cnstrnt_main).setBackgroundColor(getResources().getColor(R.color.bg_dark));
            if(Build.VERSION.SDK_INT >= 21)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
            }
        }
        else
        {
            // Any other value, including the default 0 when SECONDS has never been stored, is
            // passed to startColorTimer.
            MusicService.startColorTimer(seconds);
        }
    }

    private void registerTimeReceiver()
    {
        timeupReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A broadcast without CODE counts as 100, which restores the primary colors. Codes
                // other than 100, 200 and 300 change no colors here.
                int code = intent.getIntExtra("CODE", 100);
                if(code == 300)
                {
                    // NUMBER defaults to 0 when absent. It goes to animateTheme together with the
                    // main view, a null second argument and this window.
                    int number = intent.getIntExtra("NUMBER", 0);
                    MusicService.animateTheme(MainActivity.this.findViewById(R.id.cnstrnt_main), null, MainActivity.this.getWindow(), number);
                }
                else if(code == 200)
                {
                    findViewById(R.id.cnstrnt_main).setBackgroundColor(getResources().getColor(R.color.bg_dark));
                    if(Build.VERSION.SDK_INT >= 21)
                    {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
                    }
                }
                else if(code == 100)
                {
                    findViewById(R.id.cnstrnt_main).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    if(Build.VERSION.SDK_INT >= 21)
                    {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
                // This runs after every code, even those no branch above matches. NUMBER must be a
                // valid index into MusicService.themes; a missing extra selects themes[0].
                int theme = intent.getIntExtra("NUMBER", 0);
                getApplication().setTheme(MusicService.themes[theme]);
            }
        };
        // Registered only for the "timeup" action on the local manager, so it gets only broadcasts
        // sent inside this app.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timeupReceiver, new IntentFilter("timeup"));
    }

    private void openStorePage()
    {
        try
        {
            // Tries the store app first, through the market scheme with this app's package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }
        catch(ActivityNotFoundException anfe)
        {
            try
            {
                // Falls back to the store's web page when no installed activity handles the market
                // scheme.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            catch(ActivityNotFoundException anfe2)
            {
                // Shown only when neither intent finds an activity, so the tap always gets some
                // visible response.
                Toast.makeText(this, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Must cover the same sixteen views that initViews wires and enableButtons re-enables. A
     * new section entry has to be added to all three.
     */
    private void disableButtons()
    {
        findViewById(R.id.sounds_icon).setEnabled(false);
        findViewById(R.id.combos_icon).setEnabled(false);
        findViewById(R.id.timer_icon).setEnabled(false);
        findViewById(R.id.opera_icon).setEnabled(false);
        findViewById(R.id.settings_icon).setEnabled(false);
        findViewById(R.id.shop_icon).setEnabled(false);
        findViewById(R.id.share_icon).setEnabled(false);
        findViewById(R.id.rate_icon).setEnabled(false);
        findViewById(R.id.sounds_text).setEnabled(false);
        findViewById(R.id.combos_text).setEnabled(false);
        findViewById(R.id.timer_text).setEnabled(false);
        findViewById(R.id.opera_text).setEnabled(false);
        findViewById(R.id.settings_text).setEnabled(false);
        findViewById(R.id.shop_text).setEnabled(false);
        findViewById(R.id.share_text).setEnabled(false);
        findViewById(R.id.rate_text).setEnabled(false);
    }

    private void enableButtons()
    {
        // Runs on every onResume, including the first one after onCreate, once initViews has
        // already attached the listeners.
        findViewById(R.id.sounds_icon).setEnabled(true);
        findViewById(R.id.combos_icon).setEnabled(true);
        findViewById(R.id.timer_icon).setEnabled(true);
        findViewById(R.id.opera_icon).setEnabled(true);
        findViewById(R.id.settings_icon).setEnabled(true);
        findViewById(R.id.shop_icon).setEnabled(true);
        findViewById(R.id.share_icon).setEnabled(true);
        findViewById(R.id.rate_icon).setEnabled(true);
        findViewById(R.id.sounds_text).setEnabled(true);
        findViewById(R.id.combos_text).setEnabled(true);
        findViewById(R.id.timer_text).setEnabled(true);
        findViewById(R.id.opera_text).setEnabled(true);
        findViewById(R.id.settings_text).setEnabled(true);
        findViewById(R.id.shop_text).setEnabled(true);
        findViewById(R.id.share_text).setEnabled(true);
        findViewById(R.id.rate_text).setEnabled(true);
    }
}
