/*
 * Sets up process-wide state when the app starts and offers static helpers that other classes call
 * without an instance. onCreate stores the application context, gives MusicService the
 * notification service and makes a Realm database the default, so getAppContext and
 * getAppPreferences return usable values only after it has run. The ad helpers build a smart
 * banner whose unit id comes from SecureEnvironment, and addBannerToLayout pins one along the
 * bottom of a ConstraintLayout. isNetworkAvailable reports whether a connection is up or coming
 * up.
 */
package jn.app.noisea.Application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.u.securekeys.SecureEnvironment;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import jn.app.noisea.services.MusicService;

public class NoiseApplication extends Application {

    public static String encodedKey = "YOUR_PLAY_LICENSE_KEY";

    private static Context appContext;
    /**
     * Set to this object in onCreate and null before then.
     */
    private static NoiseApplication instance;

    /**
     * Depends on appContext, which is only set in onCreate, so it cannot be used before the
     * Application is created. Every caller shares the NOISILI file.
     */
    public static SharedPreferences getAppPreferences(){
        return getAppContext().getSharedPreferences("NOISILI", Context.MODE_PRIVATE);
    }

    /**
     * Configures the caller's AdView and starts loading it, returning the same view at once while
     * the load runs asynchronously. Only onAdLoaded makes the view visible, so a banner that fails
     * to load keeps whatever visibility it had.
     */
    public static AdView loadBannerAd(Context context, final AdView adview){
        adview.setAdUnitId(getSecureValue("banner_ad_id"));
        adview.setAdSize(AdSize.SMART_BANNER);
        final AdRequest adRequest = createAdRequestBuilder().build();
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
        });
        adview.loadAd(adRequest);
        return adview;
    }

    public static String getSecureValue(String key){
        return SecureEnvironment.getString(key);
    }

    /**
     * Creates a banner with createBannerAd and anchors it to the bottom, left and right edges of
     * layout. The set is cloned first so it carries the layout's existing constraints. applyTo
     * runs last so that all of the new connections take effect together.
     */
    public static void addBannerToLayout(Context context, ConstraintLayout layout){
        AdView adView = createBannerAd(context);
        // The constraints below name the banner by its id, so it needs one of its own.
        adView.setId(ViewCompat.generateViewId());
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);
        layout.addView(adView);
        // pin the banner to the bottom, right and left edges of the parent
        constraintSet.connect(adView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(adView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(adView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.constrainHeight(adView.getId(), AdSize.SMART_BANNER.getHeight());

        constraintSet.applyTo(layout);
        // Elevation and Z of 5 draw the banner above sibling views that have a lower elevation.
        adView.setElevation(5);
        adView.setZ(5);
        adView.setVisibility(View.VISIBLE);

    }

    /**
     * Returns false when there is no active network. Returns true while a network is connected or
     * still connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Builds a new banner and starts loading it. Unlike loadBannerAd, its listener never changes
     * the view's visibility.
     */
    public static AdView createBannerAd(Context context){
        final AdView adview = new AdView(context);
        adview.setAdUnitId(getSecureValue("banner_ad_id"));
        adview.setAdSize(AdSize.SMART_BANNER);
        final AdRequest adRequest = createAdRequestBuilder().build();
        adview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }
        });
        adview.loadAd(adRequest);
        return adview;
    }


    public static AdRequest.Builder createAdRequestBuilder(){
        return new AdRequest.Builder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, because getAppPreferences and every getAppContext caller depend on it.
        appContext = getApplicationContext();
        instance = this;
        MusicService.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Realm.init must run before a RealmConfiguration is built. Every later
        // Realm.getDefaultInstance call, such as the one in PlaylistAdapter, then opens
        // default0.realm at schema version 0.
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("default0.realm")
                .schemaVersion(0)
                .build();
        Realm.setDefaultConfiguration(config);
    }
}
