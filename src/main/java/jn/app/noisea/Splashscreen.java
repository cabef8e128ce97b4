/*
 * Shows the launch screen for 2000 ms, then opens MainActivity and finishes itself. Its colors
 * follow the saved SECONDS preference: 450 (night mode) gives a dark background, white text and a
 * dark status bar, and any other value gives a white status bar.
 */
package jn.app.noisea;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.widget.TextView;

import jn.app.noisili.R;

/**
 * Class that contains code for the splashscreen on application start showing the app name and details
 */
public class Splashscreen extends AppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // Defaults to 0 when no option has been saved, which leads to the light branch.
        int seconds = jn.app.noisea.Application.NoiseApplication.getAppPreferences().getInt("SECONDS", 0);

        if (seconds == 450)
        {
            findViewById(R.id.cnstrnt_splashscreen).setBackgroundColor(getResources().getColor(R.color.bg_dark));
            ((TextView) findViewById(R.id.appnameSplash)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) findViewById(R.id.appdetailsSplash)).setTextColor(getResources().getColor(R.color.white));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.white));
            }
        }

        // This Handler is created on the main thread, so the runnable runs there once the 2000 ms
        // delay has passed.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // From Lollipop on, MainActivity opens with a scene transition, and the
                    // window's fades use MusicService.transitionDuration.
                    Bundle options = ActivityOptions.makeSceneTransitionAnimation(Splashscreen.this).toBundle();
                    startActivity(new Intent(Splashscreen.this, MainActivity.class), options);

                    getWindow().setEnterTransition(new Fade(Fade.IN).setDuration(jn.app.noisea.services.MusicService.transitionDuration));
                    getWindow().setExitTransition(new Fade(Fade.OUT).setDuration(jn.app.noisea.services.MusicService.transitionDuration));
                }
                else
                {
                    startActivity(new Intent(Splashscreen.this, MainActivity.class));
                }
                // Finishing takes the splash off the back stack, so Back from MainActivity does
                // not return to it.
                finish();
            }
        }, 2000);
    }
}
