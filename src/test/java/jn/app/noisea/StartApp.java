/*
 * Runs the app under Robolectric from its launch screen to the main screen and prints each
 * screen's visible texts. startDevice is called before any activity is built: it sets the media
 * info every shadow MediaPlayer reports, and it binds the billing intent to a StandInStore. The
 * tests reuse it for the same setup. The splash screen is built first, and the main looper is then
 * advanced so it can start its successor. The intent it started is used to build MainActivity.
 */
package jn.app.noisea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StandInStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the app as Android does and prints each
 * screen that shows with its texts. It does only the device's part: MediaPlayer's media info and
 * the store behind the billing bind.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The device's part, shared with the tests. */
    static StandInStore startDevice() {
        // Every data source reports a 60000 ms duration and no preparation delay, so players can
        // prepare without real media files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        StandInStore store = new StandInStore();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding with exactly this action and package now connects to the store object, which
        // IInAppBillingService.Stub.asInterface hands back as a local service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "StandInStore"), store);
        return store;
    }

    @Test
    public void start() {
        startDevice();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        print(splash);
        // Runs what the splash posted to the main looper for up to 2000 ms of fake time; the next
        // line reads the activity it started in that window.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        print(Robolectric.buildActivity(MainActivity.class, next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. An INVISIBLE or GONE view hides its whole subtree, and
     * TextView subclasses such as buttons print too.
     */
    private static void texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
