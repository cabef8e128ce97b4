/*
 * Drives a screen of eighteen sound tiles, each paired by array position with a seek bar and with
 * the same index in MusicService's static players, volumes and ambientVariants arrays. Tapping a
 * tile toggles that sound through toggleInstrument, dragging its seek bar changes playback volume,
 * and three preset buttons replace the mix with a fixed volume array through selectComboButton and
 * then applyCombo. The current mix can be stored in Realm as a Combo: either a new named combo,
 * or, when the screen was opened with a DATA extra, an overwrite of the combo named by the NAME
 * extra. A lit tile has alpha exactly 1 and a dimmed one 0.5, and several methods read that alpha
 * as the on/off state, which onResume rebuilds from MusicService. A local "timeup" broadcast
 * receiver recolors the background and status bar for night mode and timed color steps.
 */
package jn.app.noisea;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.graphics.drawable.ArgbEvaluator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.transition.Fade;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.UUID;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.dialogs.BuyPremiumDialog;
import jn.app.noisea.model.Combo;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class OperaActivity extends DrawerActivity implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {

    /**
     * Tile ids in sound-index order: entry i is the tile for sound i in MusicService.
     * instrumentSeekBarIds must keep the same order and length, since every loop indexes both
     * arrays with one counter.
     */
    private int[] instrumentImageIds = {R.id.img_meditate_one, R.id.img_meditate_two,
            R.id.img_meditate_three, R.id.img_meditate_four, R.id.img_christmas_lullaby,
            R.id.img_jazz, R.id.img_guitar, R.id.img_bassGuitar, R.id.img_xylophone,
            R.id.img_tabla, R.id.img_violin, R.id.img_synth, R.id.img_sitar, R.id.img_piano,
            R.id.img_drums, R.id.img_harp, R.id.img_flute, R.id.img_cello};
    /**
     * Seek bar for tile i. onProgressChanged and onStopTrackingTouch find a sound's index by
     * searching this array for the bar's id.
     */
    private int[] instrumentSeekBarIds = {R.id.seekbar_meditate_one,
            R.id.seekbar_meditate_two, R.id.seekbar_meditate_three, R.id.seekbar_meditate_four,
            R.id.seekbar_christmas_lullaby, R.id.seekbar_jazz, R.id.seekbar_guitar,
            R.id.seekbar_bassGuitar, R.id.seekbar_xylophone, R.id.seekbar_tabla,
            R.id.seekbar_violin, R.id.seekbar_synth, R.id.seekbar_sitar,
            R.id.seekbar_piano, R.id.seekbar_drums, R.id.seekbar_harp, R.id.seekbar_flute,
            R.id.seekbar_cello};
    /**
     * Preset volumes hold one seek bar position (0 to 100) per sound index, and 0 leaves that
     * sound off. The count of nonzero entries (2, 3 and 1 for work, productivity and calm) is what
     * onClick writes to activeSoundCount.
     */
    private int[] workPresetVolumes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 47, 0, 0, 0, 50, 0, 0};
    private int[] productivityPresetVolumes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 18, 15, 0};
    private int[] calmPresetVolumes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0,};
    private Button calmComboButton, productivityComboButton, workComboButton;
    /**
     * Top of the seek bar scale. The curve is log(maxVolume + 1 - position) / log(maxVolume + 1),
     * so position 0 maps to 1.0 and position 100 maps to 0.
     */
    private int maxVolume = 100;
    /**
     * Name dialog built in saveCombo. The OK listener dismisses it after a new combo is stored.
     */
    AlertDialog dialog;
    /**
     * Opened with getDefaultInstance for each save and closed at the end of that save.
     */
    private Realm realm;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver timeupReceiver;
    /**
     * Name of the combo being edited, taken from the NAME extra. It stays null unless the screen
     * was opened with a DATA extra.
     */
    private String comboName;
    private Bundle transitionOptions;

    /**
     * Flips one sound on or off, using the tile's alpha as the current state. Turning off dims the
     * tile, hides its bar, pauses the sound and zeroes its stored volume. Turning on is refused
     * with the premium dialog for a free user when four sounds are already active or the index is
     * locked. Otherwise the sound starts at the DEFVOLUME preference (40 if unset), and the seek
     * bar is set to match.
     */
    @SuppressWarnings("deprecation")
    private void toggleInstrument(int index, View view) {
        if (view.getAlpha() == 1f) {
            view.setAlpha(0.5F);
            findViewById(instrumentSeekBarIds[index]).setVisibility(View.INVISIBLE);
            MusicService.pauseMeditation(index);
            MusicService.volumes[index] = 0;
            // Decrement first, then clamp, so the counter cannot stay below zero.
            if (--MusicService.activeSoundCount < 0) {
                MusicService.activeSoundCount = 0;
            }
        } else if (!MusicService.isInappPurchased()
                && (MusicService.activeSoundCount >= 4 || index == 1 || index == 2 || index == 3
                || index == 4 || index == 10 || index == 13 || index == 6)) {
            // free users are limited in count and in which sounds they may play
            BuyPremiumDialog dialog = new BuyPremiumDialog();
            Bundle bundle = new Bundle();
            bundle.putString("message", "Buy Premium");
            dialog.setArguments(bundle);
            dialog.show(getFragmentManager(), "TEST");
        } else {
            // Counted before playback starts. For free users, a fifth tap with four sounds active
            // is refused by the branch above.
            MusicService.activeSoundCount++;

            view.setAlpha(1f);
            findViewById(instrumentSeekBarIds[index]).setVisibility(View.VISIBLE);
            MusicService.meditationPlaying = true;
            // Both branches play the sound the same way. The service is started only when
            // ActivityManager does not list it as running.
            if (isServiceRunning(MusicService.class)) {
                int defaultVolume = NoiseApplication.getAppPreferences().getInt("DEFVOLUME", 40);
                // logarithmic curve over the seek bar position
                float volume = (float) (Math.log(maxVolume + 1 - defaultVolume) / Math.log(maxVolume + 1));
                // volumes keeps the seek bar position, not the float. With the default 40, the
                // value passed to playMeditation is log(61)/log(101) ≈ 0.89.
                MusicService.volumes[index] = defaultVolume;
                MusicService.playMeditation(index, volume);
                ((DiscreteSeekBar) findViewById(instrumentSeekBarIds[index])).setProgress(defaultVolume);
            } else {
                // startService is requested before playback, since the check above found no
                // running MusicService.
                startService(new Intent(getApplicationContext(), MusicService.class));
                int defaultVolume = NoiseApplication.getAppPreferences().getInt("DEFVOLUME", 40);
                float volume = (float) (Math.log(maxVolume + 1 - defaultVolume) / Math.log(maxVolume + 1));
                MusicService.volumes[index] = defaultVolume;
                MusicService.playMeditation(index, volume);
                ((DiscreteSeekBar) findViewById(instrumentSeekBarIds[index])).setProgress(defaultVolume);
            }
        }
    }

    /**
     * The label text decides the path. SAVE CHANGES, set in onCreate for edit mode, overwrites a
     * stored combo; any other label opens a dialog to name a new one.
     */
    private void saveCombo(View textView) {
        if (((TextView) textView).getText().toString().equals("SAVE CHANGES")) {
            Toast.makeText(this, "COMBO NAME", Toast.LENGTH_SHORT).show();
            // Both this update path and the new-combo path below store MusicService.volumes.
            RealmList<Integer> volumeList = new RealmList<>();
            // Snapshot of the current position for each sound. These are the values written by
            // onStopTrackingTouch, toggleInstrument and applyCombo, so a drag still in progress is
            // not included.
            for (int volume : MusicService.volumes) {
                volumeList.add(volume);
            }
            RealmList<Integer> variantList = new RealmList<>();
            for (int variant : MusicService.ambientVariants) {
                variantList.add(variant);
            }
            realm = Realm.getDefaultInstance();
            RealmResults<Combo> dbPlaylists = realm.where(Combo.class).findAll();
            // update the stored combo with this name, or a new one if none matches
            Combo currentCombo = new Combo();
            // A null comboName never equals a stored name, so it also takes the fresh-object path.
            for (Combo combo : dbPlaylists) {
                if (combo.getPlayListName().equals(comboName)) {
                    currentCombo = combo;
                    break;
                }
            }
            // Field writes on a managed combo must happen inside the transaction, which is why the
            // setters follow beginTransaction.
            realm.beginTransaction();
            currentCombo.setName(comboName);
            currentCombo.setIndices(variantList);
            currentCombo.setVolumes(volumeList);
            realm.copyToRealmOrUpdate(currentCombo);
            realm.commitTransaction();
            realm.close();
            // After saving, the screen moves on to CombosActivity.
            Intent intent = new Intent(this, CombosActivity.class);
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_playlist_name, null);
            TextInputEditText editText = (TextInputEditText) dialogView.findViewById(R.id.combo_dialog_playlistname);
            // Pre-filled default name that the user can overwrite.
            editText.setText("Music-25111213");
            dialogView.findViewById(R.id.combo_dialog_okaybutton)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            realm = Realm.getDefaultInstance();
                            String playlistName = ((TextInputEditText) dialogView.findViewById(R.id.combo_dialog_playlistname)).getText().toString();
                            // Counts the stored combos by iterating over the results.
                            RealmResults<Combo> realmPlaylists = realm.where(Combo.class).findAll();
                            int size = 0;
                            for (Combo combo : realmPlaylists) {
                                size++;
                            }
                            System.out.println("=======================SIZE======================" + size);
                            // Free users are stopped when exactly five combos are stored. The name
                            // dialog stays open, and the premium dialog is shown on top of it.
                            if (size == 5 && !MusicService.isInappPurchased()) {
                                BuyPremiumDialog premiumDialog = new BuyPremiumDialog();
                                premiumDialog.show(getFragmentManager(), "BUY");
                            } else {
                                for (Combo combo : realmPlaylists) {
                                    // Names are compared ignoring case, so "Rain" and "rain"
                                    // clash. The error appears on the field, the dialog stays
                                    // open, and the realm is closed before the early return.
                                    if (playlistName.equalsIgnoreCase(combo.getPlayListName())) {
                                        ((TextInputEditText) dialogView
                                                .findViewById(R.id.combo_dialog_playlistname)).setError("Playlist Already Exixts!!");
                                        realm.close();
                                        return;
                                    }
                                }
                                RealmList<Integer> volumeList = new RealmList<>();
                                for (int volume : MusicService.volumes) {
                                    volumeList.add(volume);
                                }
                                RealmList<Integer> variantList = new RealmList<>();
                                for (int variant : MusicService.ambientVariants) {
                                    variantList.add(variant);
                                }
                                realm.beginTransaction();
                                // createObject needs the primary key up front, and a random UUID
                                // string gives each new combo its own key.
                                Combo newCombo = realm.createObject(Combo.class, UUID.randomUUID().toString());
                                newCombo.setName(playlistName);
                                newCombo.setIndices(variantList);
                                newCombo.setVolumes(volumeList);
                                newCombo.setType(2);
                                realm.commitTransaction();
                                // dialog is assigned below before show, so it is already set by
                                // the time OK can be pressed.
                                dialog.dismiss();
                            }
                            realm.close();
                        }
                    });
            builder.setView(dialogView);
             dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Resets all three preset buttons to the plain style with white text. Given a button, it also
     * pauses every sound, highlights that button, dims every tile, hides every seek bar and hides
     * the save label, leaving a blank slate for applyCombo. Given null, it only clears the
     * highlight.
     */
    private void selectComboButton(Button comboButton) {
        calmComboButton.setBackground(getResources().getDrawable(R.drawable.buy_button_style));
        productivityComboButton.setBackground(getResources().getDrawable(R.drawable.buy_button_style));
        workComboButton.setBackground(getResources().getDrawable(R.drawable.buy_button_style));
        calmComboButton.setTextColor(getResources().getColor(R.color.white));
        productivityComboButton.setTextColor(getResources().getColor(R.color.white));
        workComboButton.setTextColor(getResources().getColor(R.color.white));
        if (comboButton != null) {
            MusicService.pauseAll();
            comboButton.setBackground(getResources().getDrawable(R.drawable.opaque_button_style));
            comboButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            for (int id = 0; id < instrumentImageIds.length; id++) {
                findViewById(instrumentImageIds[id]).setAlpha(0.5F);
                findViewById(instrumentSeekBarIds[id]).setVisibility(View.INVISIBLE);
            }
            findViewById(R.id.txt_save_combo_opera).setVisibility(View.GONE);
        }
    }

    /**
     * Plays a preset: each nonzero entry starts its sound at that position's curve value. Tiles
     * are then lit from what the players report, so only sounds actually playing after the calls
     * appear lit.
     */
    private void applyCombo(int[] comboArray) {
        // MusicService.volumes gets a copy of the preset, so later changes leave the preset as it
        // is; saveCombo reads the copy.
        MusicService.volumes = comboArray.clone();
        MusicService.isComboPlaying = true;
        // The notification is shown once. updateSaveStopButtons cancels it and clears the flag
        // when nothing is lit.
        if (!MusicService.notificationShown) {
            MusicService.showNotification(1);
        }
        for (int id = 0; id < comboArray.length; id++) {
            if (comboArray[id] != 0) {
                MusicService.volumes[id] = comboArray[id];
                // Same curve as the seek bars. Work preset: 47 gives log(54)/log(101) ≈ 0.86 and
                // 50 gives ≈ 0.85.
                MusicService.playMeditation(id, (float) (Math.log(maxVolume + 1 - MusicService.volumes[id]) / Math.log(maxVolume + 1)));
            }
        }
        // 17 is the last index of the 18-entry tile and seek bar arrays.
        for (int i = 0; i <= 17; i++) {
            // A null slot means that sound has no player yet, so it is skipped.
            if (MusicService.players[i] != null) {
                if (MusicService.players[i].isPlaying()) {
                    findViewById(instrumentImageIds[i]).setAlpha(1.0f);
                    findViewById(instrumentSeekBarIds[i]).setVisibility(View.VISIBLE);
                    ((DiscreteSeekBar) findViewById(instrumentSeekBarIds[i])).setProgress(MusicService.volumes[i]);
                }
            }
        }
        // Shows save and stop when any tile ended up lit, which also undoes the hiding done in
        // selectComboButton.
        updateSaveStopButtons();
    }

    /**
     * Scans every running service the system reports and compares class names. Returns false when
     * none matches.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts every tile dimmed with its seek bar gone, and wires tile clicks and seek bar changes
     * to this activity. onResume later lights the tiles for sounds already playing.
     */
    private void initViews() {
        findViewById(R.id.txt_save_combo_opera).setOnClickListener(this);
        findViewById(R.id.txt_stop_all_opera).setOnClickListener(this);
        calmComboButton = (Button) findViewById(R.id.btn_calmcombo_opera);
        productivityComboButton = (Button) findViewById(R.id.btn_productivitycombo_opera);
        workComboButton = (Button) findViewById(R.id.btn_workcombo_opera);
        workComboButton.setOnClickListener(this);
        productivityComboButton.setOnClickListener(this);
        calmComboButton.setOnClickListener(this);
        for (int id = 0; id < instrumentImageIds.length; id++) {
            findViewById(instrumentImageIds[id]).setAlpha(0.5F);
            findViewById(instrumentSeekBarIds[id]).setVisibility(View.GONE);
            findViewById(instrumentImageIds[id]).setOnClickListener(this);
            ((DiscreteSeekBar) findViewById(instrumentSeekBarIds[id])).setOnProgressChangeListener(this);
            findViewById(R.id.btn_workcombo_opera).setOnClickListener(this);
            findViewById(R.id.img_menu_opera).setOnClickListener(this);
        }
    }

    /**
     * Acts only when MusicService.isNightTime is true and the ISNIGHTMODEON preference is on. It
     * stops the color timer, broadcasts CODE 200, and stores 450 in SECONDS, so onCreate paints
     * the dark background instead of restarting the timer.
     */
    private void applyNightMode() {
        if (MusicService.isNightTime()) {
            if (NoiseApplication.getAppPreferences().getBoolean("ISNIGHTMODEON", false)) {
                // cancel followed by purge clears the timer's queue, and both references are then
                // nulled.
                if (MusicService.colorTimer != null) {
                    MusicService.colorTimer.cancel();
                    MusicService.colorTimer.purge();
                    MusicService.colorTimer = null;
                    MusicService.colorTimerTask = null;
                }
                Intent intentNight = new Intent("timeup");
                intentNight.putExtra("CODE", 200);
                LocalBroadcastManager.getInstance(NoiseApplication.getAppContext()).sendBroadcast(intentNight);
                NoiseApplication.getAppPreferences().edit().putInt("SECONDS", 450).apply();
                // Cleared so that onCreate does not repaint from the color-step arrays.
                MusicService.isColorChanging = false;
            }
        }
    }

    /**
     * Listens for local "timeup" broadcasts. CODE 500 dims lit tiles and hides save and stop; 300
     * fades to color step NUMBER; 200 paints the dark colors; and 100, also the default when CODE
     * is missing, paints the primary colors. Every broadcast then applies themes[NUMBER] to the
     * application, with NUMBER 0 when absent.
     */
    private void registerThemeReceiver() {
        timeupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = intent.getIntExtra("CODE", 100);

                // 500 is checked on its own, so the chain below still runs for it, though none of
                // 300, 200 or 100 matches.
                if (code == 500) {
                    System.out.println("----------------------------------CALLING BROADCAST");
                    for (int id = 0; id < instrumentImageIds.length; id++) {
                        if (findViewById(instrumentImageIds[id]).getAlpha() == 1f) {
                            findViewById(instrumentImageIds[id]).setAlpha(0.5F);
                            findViewById(instrumentSeekBarIds[id]).setVisibility(View.GONE);
                        }
                    }
                    findViewById(R.id.txt_save_combo_opera).setVisibility(View.GONE);
                    findViewById(R.id.txt_stop_all_opera).setVisibility(View.GONE);
                }
                if (code == 300) {
                    // fade from the previous color step to the current one
                    int index = intent.getIntExtra("NUMBER", 0);
                    int fromColor, toColor;
                    int statusFromColor, statusToColor;
                    // Index 0 wraps to entry 12, so backgroundColors and statusBarColors must hold
                    // at least 13 entries.
                    if (index - 1 < 0) {
                        fromColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.backgroundColors[12]);
                        statusFromColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.statusBarColors[12]);
                    } else {
                        // For NUMBER 5, the background fades from backgroundColors[4] to
                        // backgroundColors[5], and the status bar from statusBarColors[4] to
                        // statusBarColors[5].
                        fromColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.backgroundColors[index - 1]);
                        statusFromColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.statusBarColors[index - 1]);
                    }
                    toColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.backgroundColors[index]);
                    statusToColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.statusBarColors[index]);

                    // The background and status bar fades run side by side, each for 2500 ms, and
                    // each listener reads its own animator's current value.
                    final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
                    colorAnimation.setDuration(2500);
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            findViewById(R.id.cnstrnt_opera).setBackgroundColor((Integer) colorAnimation.getAnimatedValue());
                            findViewById(R.id.sc_nestedscrollview_opera).setBackgroundColor((Integer) colorAnimation.getAnimatedValue());
                        }
                    });
                    colorAnimation.start();

                    final ValueAnimator statusAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), statusFromColor, statusToColor);
                    statusAnimation.setDuration(2500);
                    statusAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            // setStatusBarColor exists only from Lollipop on, so older versions
                            // get only the background fade.
                            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
                                getWindow().setStatusBarColor((Integer) statusAnimation.getAnimatedValue());
                            }
                        }
                    });
                    statusAnimation.start();
                } else if (code == 200) {
                    findViewById(R.id.cnstrnt_opera).setBackgroundColor(getResources().getColor(R.color.bg_dark));
                    findViewById(R.id.sc_nestedscrollview_opera).setBackgroundColor(getResources().getColor(R.color.bg_dark));
                    if (VERSION.SDK_INT >= 21) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
                    }
                } else if (code == 100) {
                    findViewById(R.id.cnstrnt_opera).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    findViewById(R.id.sc_nestedscrollview_opera).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    if (VERSION.SDK_INT >= 21) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
                // Runs after every code, so themes must cover every NUMBER a sender uses.
                getApplication().setTheme(MusicService.themes[intent.getIntExtra("NUMBER", 0)]);
            }
        };
        // LocalBroadcastManager keeps delivery within this app's process.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(timeupReceiver, new IntentFilter("timeup"));
    }


    /**
     * Stops every sound and dims the lit tiles, their seek bars hidden.
     */
    private void stopAllSounds() {
        MusicService.stopAll();
        for (int id = 0; id < instrumentImageIds.length; id++) {
            // Only lit tiles are changed. Their bars go GONE here, while selectComboButton uses
            // INVISIBLE.
            if (findViewById(instrumentImageIds[id]).getAlpha() == 1f) {
                findViewById(instrumentImageIds[id]).setAlpha(0.5F);
                findViewById(instrumentSeekBarIds[id]).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps save and stop in step with the tiles: the first lit tile found shows both and returns.
     * With none lit, both are hidden, notification 123 is cancelled, and the shown and playing
     * flags are cleared, so the next combo shows the notification again.
     */
    private void updateSaveStopButtons() {
        for (int id = 0; id < instrumentImageIds.length; id++) {
            if (findViewById(instrumentImageIds[id]).getAlpha() == 1f) {
                findViewById(R.id.txt_save_combo_opera).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_stop_all_opera).setVisibility(View.VISIBLE);
                return;
            }
        }
        findViewById(R.id.txt_save_combo_opera).setVisibility(View.GONE);
        findViewById(R.id.txt_stop_all_opera).setVisibility(View.GONE);
        MusicService.notificationManager.cancel(123);
        MusicService.notificationShown = false;
        MusicService.meditationPlaying = false;

    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Progress is read from the bar rather than from value. Position 40 gives about 0.89, and
        // 100 gives 0.
        float volume = (float) (Math.log(maxVolume + 1 - seekBar.getProgress()) / Math.log(maxVolume + 1));
        // Hidden bars are ignored, so progress set on a bar that is not visible does not change
        // playback.
        if (seekBar.getVisibility() == View.VISIBLE) {
            // A linear search maps the bar's id back to its sound index.
            for (int id = 0; id < instrumentSeekBarIds.length; id++) {
                if (seekBar.getId() == instrumentSeekBarIds[id]) {
                    // Volume changes live while dragging, but volumes[] is written only on
                    // release, in onStopTrackingTouch.
                    MusicService.setMeditationVolume(id, volume);
                    break;
                }
            }
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        if (seekBar.getVisibility() == View.VISIBLE) {
            for (int id = 0; id < instrumentSeekBarIds.length; id++) {
                if (seekBar.getId() == instrumentSeekBarIds[id]) {
                    // Stores the position, not the curve value, so saved combos and onResume
                    // restore the bar as the user left it.
                    MusicService.volumes[id] = seekBar.getProgress();
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Save and stop react only while visible, since they are hidden rather than disabled when
        // nothing plays.
        if (view.getId() == R.id.img_menu_opera) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        } else if (view.getId() == R.id.txt_save_combo_opera && view.getVisibility() == View.VISIBLE) {
            saveCombo(view);
        } else if (view.getId() == R.id.txt_stop_all_opera && view.getVisibility() == View.VISIBLE) {
            stopAllSounds();
            updateSaveStopButtons();
            selectComboButton(null);
        } else if (view.getId() == R.id.btn_workcombo_opera) {
            // Set to the preset's count of nonzero entries: 47 and 50 make 2 for work.
            MusicService.activeSoundCount = 2;
            // selectComboButton must run before applyCombo, because it pauses all sounds and dims
            // every tile before applyCombo lights the preset's tiles. selectedCombo lets onResume
            // highlight the button again.
            selectComboButton(workComboButton);
            MusicService.playCounter = 0;
            MusicService.selectedCombo = 1;
            applyCombo(workPresetVolumes);
        } else if (view.getId() == R.id.btn_productivitycombo_opera) {
            MusicService.activeSoundCount = 3;
            selectComboButton(productivityComboButton);
            MusicService.playCounter = 0;
            MusicService.selectedCombo = 2;
            applyCombo(productivityPresetVolumes);
        } else if (view.getId() == R.id.btn_calmcombo_opera) {
            MusicService.activeSoundCount = 1;
            selectComboButton(calmComboButton);
            MusicService.playCounter = 0;
            MusicService.selectedCombo = 3;
            applyCombo(calmPresetVolumes);
        } else {
            // Otherwise the view is one of the tiles, and its position in instrumentImageIds is
            // the sound index.
            for (int id = 0; id < instrumentImageIds.length; id++) {
                if (instrumentImageIds[id] == view.getId()) {
                    // picking a single sound ends a running preset combo
                    if (MusicService.isComboPlaying) {
                        // stopAllSounds dims every lit tile first, so tapping a lit tile during a
                        // combo turns that sound on rather than off.
                        stopAllSounds();
                    }
                    MusicService.meditationPlaying = true;
                    toggleInstrument(id, view);
                    // Clears any preset highlight; the save and stop labels then follow the new
                    // set of lit tiles.
                    selectComboButton(null);
                    MusicService.playCounter = 0;
                    updateSaveStopButtons();
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fade enter and exit transitions use MusicService.transitionDuration, and window
        // transitions need Lollipop.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            Fade fade = new Fade(Fade.IN);
            fade.setDuration(MusicService.transitionDuration);
            getWindow().setEnterTransition(fade);
            fade = new Fade(Fade.OUT);
            fade.setDuration(MusicService.transitionDuration);
            getWindow().setExitTransition(fade);
        }

        // The activity's own layout is inflated into the drawer container that the parent activity
        // supplies.
        getLayoutInflater().inflate(R.layout.activity_opera, (ViewGroup) findViewById(R.id.cnstrnt_drawer));
        super.changeViewAlphas(findViewById(R.id.view_opera));
        findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);
        // initViews dims every tile first. onResume, which runs after onCreate, relights the ones
        // still playing.
        initViews();
        applyNightMode();
        registerThemeReceiver();
        Intent i = getIntent();
        // A DATA extra opens the screen in edit mode: comboName comes from NAME, and the SAVE
        // CHANGES label makes saveCombo overwrite that combo.
        if (i.getStringExtra("DATA") != null) {
            comboName = i.getStringExtra("NAME");
            ((TextView) findViewById(R.id.txt_save_combo_opera)).setText("SAVE CHANGES");
            findViewById(R.id.txt_save_combo_opera).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_stop_all_opera).setVisibility(View.VISIBLE);
            // onResume is called directly here to light the playing tiles at once; the system
            // calls it again later.
            onResume();
        } else {
            System.out.println("===================ITS NULL");
        }
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(this).toBundle();
        }
        // While colors are cycling, the current step is painted at once instead of waiting for the
        // next broadcast.
        if (MusicService.isColorChanging) {
            findViewById(R.id.cnstrnt_opera).setBackgroundColor(getResources().getColor(MusicService.backgroundColors[MusicService.colorIndex]));
            findViewById(R.id.sc_nestedscrollview_opera).setBackgroundColor(getResources().getColor(MusicService.backgroundColors[MusicService.colorIndex]));
            if (VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(MusicService.statusBarColors[MusicService.colorIndex]));
            }
        }

        int time = NoiseApplication.getAppPreferences().getInt("SECONDS", 0);
        // 450 is the marker written by applyNightMode. Any other value, including the default 0
        // when nothing is stored, is passed to startColorTimer.
        if (time == 450) {
            findViewById(R.id.cnstrnt_opera).setBackgroundColor(getResources().getColor(R.color.bg_dark));
            if (VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
            }
        } else {
            MusicService.startColorTimer(time);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MusicService.mode = 7;

        findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);
        // When meditationPlaying is set, tiles and bars are rebuilt from the service's players.
        // The loop bound is volumes.length, so volumes must not be longer than the 18 tile ids.
        if (MusicService.meditationPlaying) {
            for (int id = 0; id < MusicService.volumes.length; id++) {
                if (MusicService.players[id] != null) {
                    if (MusicService.players[id].isPlaying()) {
                        findViewById(instrumentImageIds[id]).setAlpha(1.0f);
                        findViewById(instrumentSeekBarIds[id]).setVisibility(View.VISIBLE);
                        ((DiscreteSeekBar) findViewById(instrumentSeekBarIds[id])).setProgress(MusicService.volumes[id]);
                    }
                    // Save and stop are shown once any player slot is non-null, whether or not it
                    // is playing.
                    if (findViewById(R.id.txt_save_combo_opera).getVisibility() == View.GONE
                            && findViewById(R.id.txt_stop_all_opera).getVisibility() == View.GONE) {
                        findViewById(R.id.txt_save_combo_opera).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_stop_all_opera).setVisibility(View.VISIBLE);
                    }
                }
            }
            // selectedCombo, set by the preset buttons in onClick, decides which button is
            // highlighted; any other value highlights none.
            if (MusicService.selectedCombo == 1) {
                findViewById(R.id.btn_workcombo_opera).setBackground(getResources().getDrawable(R.drawable.opaque_button_style));
                ((Button) findViewById(R.id.btn_workcombo_opera)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else if (MusicService.selectedCombo == 2) {
                findViewById(R.id.btn_productivitycombo_opera).setBackground(getResources().getDrawable(R.drawable.opaque_button_style));
                ((Button) findViewById(R.id.btn_productivitycombo_opera)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else if (MusicService.selectedCombo == 3) {
                findViewById(R.id.btn_calmcombo_opera).setBackground(getResources().getDrawable(R.drawable.opaque_button_style));
                ((Button) findViewById(R.id.btn_calmcombo_opera)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        } else {
            // With nothing playing, save and stop stay hidden.
            findViewById(R.id.txt_save_combo_opera).setVisibility(View.GONE);
            findViewById(R.id.txt_stop_all_opera).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in registerThemeReceiver, so the destroyed activity receives
        // no more broadcasts.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timeupReceiver);
        super.onDestroy();
    }
}
