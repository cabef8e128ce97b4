/*
 * Lists saved Combo records from the default Realm in a RecyclerView placed inside
 * DrawerActivity's drawer layout. It also recolors timer_combo and the status bar from
 * MusicService state and local "timeup" broadcasts. onCreate runs super.onCreate first, inflates
 * this screen into cnstrnt_drawer, opens the Realm, queries all combos, fills comboList, attaches
 * the adapter and registers the receiver. onDestroy unregisters that receiver and closes the Realm
 * before DrawerActivity's own cleanup. onResume sets MusicService.mode to 4, the value
 * DrawerActivity checks before navigating here.
 */
package jn.app.noisea;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.adapters.PlaylistAdapter;
import jn.app.noisea.model.Combo;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

public class CombosActivity extends DrawerActivity implements View.OnClickListener {

    /**
     * Set only on API 21 and later, when the add button is tapped.
     */
    private Bundle transitionOptions;
    ArrayList<Combo> comboList;
    /**
     * Live result of a findAll query on Combo. The adapter reads it directly, so it stays usable
     * only while realm is open.
     */
    RealmResults<Combo> comboResults;
    private Realm realm;
    private BroadcastReceiver timeupReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        // Mode 4 marks this screen, so DrawerActivity.onClickButton ignores taps on the combos
        // drawer item while this screen is showing.
        MusicService.mode = 4;
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the Realm closes and before super.onDestroy, which
        // removes DrawerActivity's own separate receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timeupReceiver);
        realm.close();
        super.onDestroy();
    }

    private void registerComboTimeupReceiver() {
        timeupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing CODE reads as 100, so such a broadcast lands in the primary-color
                // branch.
                int code = intent.getIntExtra("CODE", 100);
                if (code == 300) {
                    int lastIndex = intent.getIntExtra("NUMBER", 0);
                    // Code 300 passes NUMBER, default 0, to MusicService.animateTheme as its index
                    // argument, with timer_combo and the window as targets.
                    MusicService.animateTheme(findViewById(R.id.timer_combo), null, getWindow(), lastIndex);
                } else if (code == 200) {
                    findViewById(R.id.timer_combo).setBackgroundColor(getResources().getColor(R.color.bg_dark));
                    // setStatusBarColor exists only from API 21, so each branch guards it.
                    if (Build.VERSION.SDK_INT >= 21)
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
                } else if (code == 100) {
                    findViewById(R.id.timer_combo).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    if (Build.VERSION.SDK_INT >= 21)
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                // Runs for every code, including unknown ones. NUMBER defaults to 0 and must be a
                // valid index into themes.
                getApplication().setTheme(MusicService.themes[intent.getIntExtra("NUMBER", 0)]);
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timeupReceiver, new IntentFilter("timeup"));
    }

    public void loadComboList() {
        // Rebuilt from scratch on each call. It stays empty when comboResults is null or fails its
        // isValid() check. The adapter is given comboResults, not this list.
        comboList = new ArrayList<>();
        if (comboResults != null && comboResults.isValid()) {
            comboList.addAll(comboResults);
        }
    }

    @Override
    public void onBackPressed() {
        // The super call closes an open drawer instead of going back, but finish still runs
        // afterwards. Back therefore always ends this activity.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_menu_combos:
                ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
                break;
            case R.id.button_add_combo:
                // Pauses all sounds and opens SoundComboActivity, with a scene transition on API
                // 21 and later. It then finishes, so back from there does not return to this list.
                MusicService.pauseAll();
                if (Build.VERSION.SDK_INT >= 21) {
                    transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
                    startActivity(new Intent(this, SoundComboActivity.class), transitionOptions);
                } else {
                    startActivity(new Intent(this, SoundComboActivity.class));
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Fade(Fade.IN).setDuration(MusicService.transitionDuration));
            getWindow().setExitTransition(new Fade(Fade.OUT).setDuration(MusicService.transitionDuration));
        }
        // Depends on super.onCreate having already set activity_drawer, which contains
        // cnstrnt_drawer.
        getLayoutInflater().inflate(R.layout.activity_combos, (ViewGroup) findViewById(R.id.cnstrnt_drawer));
        // Highlights the combos item in the drawer.
        changeViewAlphas(findViewById(R.id.view_soundcombos));
        // Kept open for the list's live results and closed in onDestroy.
        realm = Realm.getDefaultInstance();
        comboResults = realm.where(Combo.class).findAll();
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.combo_recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Must follow the query above. If it ran earlier, comboResults would be null and comboList
        // would stay empty.
        loadComboList();
        findViewById(R.id.button_add_combo).setOnClickListener(this);
        findViewById(R.id.img_menu_combos).setOnClickListener(this);
        recyclerview.setAdapter(new PlaylistAdapter(comboResults, getApplicationContext()));
        if (MusicService.isColorChanging) {
            // colorIndex must be in range for both backgroundColors and statusBarColors.
            findViewById(R.id.timer_combo).setBackgroundColor(getResources().getColor(MusicService.backgroundColors[MusicService.colorIndex]));
            if (Build.VERSION.SDK_INT >= 21)
                getWindow().setStatusBarColor(getResources().getColor(MusicService.statusBarColors[MusicService.colorIndex]));
        }
        // Checked after the color-changing block, so a stored SECONDS value of 450 overrides those
        // colors with the dark ones.
        if (NoiseApplication.getAppPreferences().getInt("SECONDS", 0) == 450) {
            findViewById(R.id.timer_combo).setBackgroundColor(getResources().getColor(R.color.bg_dark));
            if (Build.VERSION.SDK_INT >= 21)
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
        }
        registerComboTimeupReceiver();
        // A banner is added only when the network is available and no in-app purchase exists.
        if (NoiseApplication.isNetworkAvailable(getApplicationContext()) && !MusicService.isInappPurchased()) {
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.cnstrnt_combos);
            NoiseApplication.addBannerToLayout(getApplicationContext(), constraintLayout);
        }
    }


}
