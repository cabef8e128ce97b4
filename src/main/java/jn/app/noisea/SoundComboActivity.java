/*
 * Mixes fourteen looping ambient sounds on one screen. Each slot index ties together a tile image,
 * a volume slider and a settings icon through three parallel id arrays. Tapping a tile turns its
 * slot on or off through toggleSound. Sliders change the live volume through MusicService and
 * store the final value when the drag ends, and the three preset buttons replace the whole mix
 * through selectComboButton and playCombo. All playback state is shared through static fields of
 * MusicService, which onResume reads back to light the tiles again. The current mix can be stored
 * as a Realm Combo, and a local "timeup" broadcast can switch the tiles off or recolour the
 * background.
 */
package jn.app.noisea;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.graphics.drawable.ArgbEvaluator;
import android.support.design.widget.TextInputEditText;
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

import com.google.android.gms.ads.AdView;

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

/**
 * The activity is its own click and slider listener, so onClick and the DiscreteSeekBar callbacks
 * tell views apart only by view id.
 */
public class SoundComboActivity extends DrawerActivity implements View.OnClickListener, DiscreteSeekBar.OnProgressChangeListener {

    /**
     * Slot order shared by all three id arrays and by every volume array: index i in imageIds,
     * seekBarIds and settingIconIds names the same sound, and the same index is used into
     * MusicService's arrays. Each array holds 14 entries, matching the loops bounded by 13 and 14
     * below.
     */
    private int[] imageIds = {R.id.img_beach, R.id.img_buildings, R.id.img_fan, R.id.img_fire, R.id.img_forest, R.id.img_rain, R.id.img_night, R.id.img_river, R.id.img_water, R.id.img_thundher, R.id.img_train, R.id.img_wind, R.id.img_waterfall, R.id.img_windchimes};
    private int[] seekBarIds = {R.id.seekbarBeach, R.id.seekbarbuildings, R.id.seekbarfan, R.id.seekbarfire, R.id.seekbarforest, R.id.seekbarrain, R.id.seekbarnight, R.id.seekbarriver, R.id.seekbarwater, R.id.seekbarthundher, R.id.seekbartrain, R.id.seekbarwind, R.id.seekbarwaterfall, R.id.seekbarwindchimes};
    private int[] settingIconIds = {R.id.img_setting_beach, R.id.img_setting_building, R.id.img_setting_fan, R.id.img_setting_fire, R.id.img_setting_forest, R.id.img_setting_rain, R.id.img_setting_night, R.id.img_setting_river, R.id.img_setting_water, R.id.img_setting_thundher, R.id.img_setting_train, R.id.img_setting_wind, R.id.img_setting_waterfall, R.id.img_setting_windchimes};
    /**
     * Preset volumes on the 0 to 100 slider scale, one per slot. Each preset has exactly two
     * non-zero slots, which is why onClick sets ambientCount to 2 when one is chosen.
     */
    private int[] workVolumes = {0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 100, 0, 0};
    /**
     * Same 14-slot order as imageIds. The non-zero entries are slots 1 and 3.
     */
    private int[] productivityVolumes = {0, 75, 0, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Same 14-slot order. The non-zero entries are slots 6 and 13.
     */
    private int[] calmVolumes = {0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 0, 25};
    private Button workButton;
    private Button productivityButton;
    private Button calmButton;
    /**
     * Top of the slider scale. It is used as the log base in attenuation = log(maxVolume + 1 - v) /
     * log(maxVolume + 1). For example, v = 40 gives log 61 / log 101 ≈ 0.89, v = 0 gives exactly
     * 1 and v = 100 gives 0.
     */
    int maxVolume = 100;
    /**
     * Opened with Realm.getDefaultInstance at the start of each save path and closed at the end of
     * that path, so no instance is held open between saves.
     */
    private Realm realm;
    /**
     * Stored in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private BroadcastReceiver timeupReceiver;
    /**
     * Set from the NAME extra only when the launching intent carries DATA; otherwise it stays
     * null. The SAVE CHANGES branch of saveCombo compares it with getPlayListName to find the
     * combo to update.
     */
    private String comboName;
    /**
     * Kept in a field so the dialog's own OK listener can dismiss it after a new combo is written.
     */
    AlertDialog playlistDialog;

    /**
     * Turns one slot on or off based on its tile alpha, and keeps ambientCount as the count of
     * slots the user has switched on. Starting any ambient sound first stops meditation playback
     * if it is running.
     */
    private void toggleSound(int position, View view) {
        if (MusicService.meditationPlaying) {
            MusicService.meditationPlaying = false;
            MusicService.pauseAll();
        }
        // Alpha 1 marks a slot as on and 0.5 as off. onClick, updateSaveButtons and the timeup
        // receiver all compare against exactly 1f, so these two values must stay exact.
        if (view.getAlpha() == 1f) {

            view.setAlpha(0.5f);
            System.out.println("-------------------NUMBERMINUS-------------------" + MusicService.ambientCount);
            MusicService.ambientCount = MusicService.ambientCount - 1;
            // Clamped so that repeated decrements never leave a negative count, which would let
            // the free limit below admit more than six slots.
            if (MusicService.ambientCount < 0) {
                MusicService.ambientCount = 0;
            }
            System.out.println("-------------------NUMBERMINUS-------------------" + MusicService.ambientCount);
            findViewById(seekBarIds[position]).setVisibility(View.INVISIBLE);
            findViewById(settingIconIds[position]).setVisibility(View.INVISIBLE);
            MusicService.pauseAmbient(position);
            // Zeroing the stored volume keeps a switched-off slot out of any combo saved later,
            // because saveCombo copies ambientVolumes unchanged.
            MusicService.ambientVolumes[position] = 0;
        } else {
            // Without the in-app purchase at most six slots may be on. The count is checked before
            // it is incremented, so counts 0 to 5 allow one more slot, and 6 shows
            // BuyPremiumDialog while the tile stays off.
            if (!MusicService.isInappPurchased()) {
                if (MusicService.ambientCount < 6) {
                    System.out.println("-------------------NUMBERPLUS-------------------" + MusicService.ambientCount);
                    MusicService.ambientCount = MusicService.ambientCount + 1;
                    System.out.println("-------------------NUMBERPLUS-------------------" + MusicService.ambientCount);
                    view.setAlpha(1f);
                    findViewById(seekBarIds[position]).setVisibility(View.VISIBLE);
                    findViewById(settingIconIds[position]).setVisibility(View.VISIBLE);

                    // Both branches do the same work, but the else branch starts MusicService
                    // first. startService returns without waiting for the service to be created,
                    // so the static playAmbient call that follows does not wait for it.
                    if (isServiceRunning(MusicService.class)) {
                        // The starting volume comes from the DEFVOLUME preference, default 40. It
                        // is written to ambientVolumes before playback so that a save right
                        // afterwards stores it.
                        int def_vol = NoiseApplication.getAppPreferences().getInt("DEFVOLUME", 40);
                        // With the default 40 the attenuation is log 61 / log 101 ≈ 0.89.
                        // playAmbient receives the attenuation itself, while playCombo applies 1 -
                        // attenuation to its players directly.
                        float attenuation = (float) (Math.log(maxVolume + 1 - def_vol) / Math.log(maxVolume + 1));
                        MusicService.ambientVolumes[position] = def_vol;
                        MusicService.playAmbient(position, attenuation);
                        ((DiscreteSeekBar) findViewById(seekBarIds[position])).setProgress(def_vol);
                    } else {
                        startService(new Intent(getApplicationContext(), MusicService.class));
                        int def_vol = NoiseApplication.getAppPreferences().getInt("DEFVOLUME", 40);
                        MusicService.ambientVolumes[position] = def_vol;
                        float attenuation = (float) (Math.log(maxVolume + 1 - def_vol) / Math.log(maxVolume + 1));
                        MusicService.playAmbient(position, attenuation);
                        ((DiscreteSeekBar) findViewById(seekBarIds[position])).setProgress(def_vol);
                    }
                } else {
                    // Only this path passes a message argument. The premium dialog shown by
                    // saveCombo gets no arguments.
                    BuyPremiumDialog dialog = new BuyPremiumDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("message", "Buy Premium");
                    dialog.setArguments(bundle);
                    dialog.show(getFragmentManager(), "TEST");
                }
            } else {
                System.out.println("--------------------YAHA KYA KAR RHA HAI TU-------------------");

                // Purchased users skip the six-slot limit, and ambientCount is not incremented on
                // this path.
                view.setAlpha(1f);
                findViewById(seekBarIds[position]).setVisibility(View.VISIBLE);
                findViewById(settingIconIds[position]).setVisibility(View.VISIBLE);
                if (isServiceRunning(MusicService.class)) {
                    int def_vol = NoiseApplication.getAppPreferences().getInt("DEFVOLUME", 40);
                    float attenuation = (float) (Math.log(maxVolume + 1 - def_vol) / Math.log(maxVolume + 1));
                    MusicService.ambientVolumes[position] = def_vol;
                    MusicService.playAmbient(position, attenuation);
                    ((DiscreteSeekBar) findViewById(seekBarIds[position])).setProgress(def_vol);
                } else {
                    startService(new Intent(getApplicationContext(), MusicService.class));
                    int def_vol = NoiseApplication.getAppPreferences().getInt("DEFVOLUME", 40);
                    MusicService.ambientVolumes[position] = def_vol;
                    float attenuation = (float) (Math.log(maxVolume + 1 - def_vol) / Math.log(maxVolume + 1));
                    MusicService.playAmbient(position, attenuation);
                    ((DiscreteSeekBar) findViewById(seekBarIds[position])).setProgress(def_vol);
                }
            }
        }

    }

    /**
     * Chooses its path by the label text. SAVE CHANGES, which onCreate sets when the screen was
     * opened for an existing combo, overwrites that combo and then opens CombosActivity. Any other
     * label opens a naming dialog that creates a new combo.
     */
    private void saveCombo(View v) {
        final TextView saveAs = (TextView) v;
        if (saveAs.getText().toString().equals("SAVE CHANGES")) {
            Toast.makeText(this, "COMBO NAME", Toast.LENGTH_SHORT).show();
            // Volumes and variants are copied element by element into RealmLists in MusicService's
            // slot order, so a stored combo lines up with the id arrays here.
            RealmList<Integer> volumeList = new RealmList<>();
            for (int prog : MusicService.ambientVolumes)
                volumeList.add(prog);

            RealmList<Integer> variantList = new RealmList<>();
            for (int prog : MusicService.ambientVariants)
                variantList.add(prog);
            realm = Realm.getDefaultInstance();
            // If no stored combo has getPlayListName equal to comboName, this new unmanaged Combo
            // is filled and passed to copyToRealmOrUpdate. With a null comboName no match is
            // found, so this default is used.
            Combo comb = new Combo();
            for (Combo c : realm.where(Combo.class).findAll()) {
                if (c.getPlayListName().equals(comboName)) {
                    comb = c;
                    break;
                }
            }
            // The setters run inside the transaction because a combo found by the query is a
            // managed Realm object, and Realm only allows managed objects to be changed inside a
            // write transaction.
            realm.beginTransaction();
            comb.setName(comboName);
            comb.setIndices(variantList);
            comb.setVolumes(volumeList);
            realm.copyToRealmOrUpdate(comb);
            realm.commitTransaction();
            // The instance is closed before startActivity, and comb is not touched after this
            // point.
            realm.close();
            startActivity(new Intent(SoundComboActivity.this, CombosActivity.class));
        } else {
            //Build The Save As Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Inflated with a null parent because the builder attaches the view through setView
            // below.
            final View dialogView = getLayoutInflater().inflate(R.layout.dialog_playlist_name, null);
            TextInputEditText playlistName = (TextInputEditText) dialogView.findViewById(R.id.combo_dialog_playlistname);
            // The field is prefilled with a fixed default name that the user can replace.
            playlistName.setText("Combo-25111213");
            // Runs each time OK is pressed. When the name already exists the dialog stays open, so
            // the user can edit the name and press OK again.
            dialogView.findViewById(R.id.combo_dialog_okaybutton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    realm = Realm.getDefaultInstance();
                    TextInputEditText playlistName = (TextInputEditText) dialogView.findViewById(R.id.combo_dialog_playlistname);
                    String name = playlistName.getText().toString();
                    RealmResults<Combo> combos = realm.where(Combo.class).findAll();
                    // Counts by iterating the results, which gives the number of stored Combo rows
                    // of every type.
                    int size = 0;
                    for (Combo c : combos) {
                        size++;
                    }
                    System.out.println("=======================SIZE======================" + size);

                    // Only a count of exactly 5 blocks an unpurchased save. Counts 0 to 4 go on to
                    // the name check, and purchased users always do.
                    if (size != 5 || MusicService.isInappPurchased()) {
                        boolean nameExists = false;
                        for (Combo combo : combos) {
                            // Names are compared without regard to case, so an existing "Rain"
                            // blocks "rain". The error is shown on the field and nothing is
                            // written.
                            if (name.equalsIgnoreCase(combo.getPlayListName())) {
                                TextInputEditText nameEditText = (TextInputEditText) dialogView.findViewById(R.id.combo_dialog_playlistname);
                                nameEditText.setError("Playlist Already Exixts!!");
                                nameExists = true;
                                break;
                            }
                        }

                        if (!nameExists) {
                            RealmList<Integer> volumeList = new RealmList<>();
                            for (int prog : MusicService.ambientVolumes)
                                volumeList.add(prog);

                            RealmList<Integer> variantList = new RealmList<>();
                            for (int prog : MusicService.ambientVariants)
                                variantList.add(prog);
                            realm.beginTransaction();
                            // createObject with a random UUID as the primary key makes a managed
                            // object inside the open transaction, so the setters that follow are
                            // stored on commit.
                            Combo comb = realm.createObject(Combo.class, UUID.randomUUID().toString());
                            comb.setName(name);
                            comb.setIndices(variantList);
                            comb.setVolumes(volumeList);
                            // Type is set to 1 only on this creation path. The SAVE CHANGES path
                            // leaves the type of a found combo as it is.
                            comb.setType(1);
                            realm.commitTransaction();
                            playlistDialog.dismiss();
                        }
                    } else {
                        BuyPremiumDialog dialog = new BuyPremiumDialog();
                        dialog.show(getFragmentManager(), "BUY");
                    }
                    // Reached after each of the three outcomes: saved, duplicate name, or premium
                    // prompt. The instance is always closed here.
                    realm.close();
                }
            });

            builder.setView(dialogView);
            // Assigned only after the OK listener is attached. The listener reads playlistDialog
            // only when OK is pressed, and by then it is set.
            playlistDialog = builder.create();
            playlistDialog.show();
        }
    }

    /**
     * Resets all three preset buttons to the unselected style. Given a button, it also pauses all
     * playback, marks that button as selected, switches every tile off and hides the save label,
     * so playCombo starts from a clean screen. Given null, only the button styles are reset, which
     * is how manual toggles and stop-all clear the preset highlight.
     */
    private void selectComboButton(Button btn) {
        calmButton.setBackground(getResources().getDrawable(R.drawable.buy_button_style));
        productivityButton.setBackground(getResources().getDrawable(R.drawable.buy_button_style));
        workButton.setBackground(getResources().getDrawable(R.drawable.buy_button_style));
        calmButton.setTextColor(getResources().getColor(R.color.white));
        productivityButton.setTextColor(getResources().getColor(R.color.white));
        workButton.setTextColor(getResources().getColor(R.color.white));

        if (btn != null) {
            MusicService.pauseAll();
            btn.setBackground(getResources().getDrawable(R.drawable.opaque_button_style));
            btn.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            // Only the views are reset here. ambientVolumes is replaced afterwards by playCombo.
            for (int i = 0; i < imageIds.length; i++) {
                findViewById(imageIds[i]).setAlpha(0.5f);
                findViewById(seekBarIds[i]).setVisibility(View.INVISIBLE);
                findViewById(settingIconIds[i]).setVisibility(View.INVISIBLE);
            }
            // Stays hidden until updateSaveButtons, called at the end of playCombo, finds a lit
            // tile.
            findViewById(R.id.txt_save_combo).setVisibility(View.GONE);
        }
    }

    /**
     * Starts every non-zero slot of a preset. MusicService.ambientVolumes gets a copy of the
     * preset, so later writes to ambientVolumes leave the preset as it is.
     */
    private void playCombo(int[] savedProgress) {
        MusicService.ambientVolumes = savedProgress.clone();
        MusicService.ambientPlaying = true;
        // The notification is shown only while notificationShown is false. updateSaveButtons
        // cancels it and clears the flag once no tile is lit.
        if (!MusicService.notificationShown)
            MusicService.showNotification(1);
        for (int i = 0; i < savedProgress.length; i++) {
            if (savedProgress[i] != 0) {
                // Each non-zero slot gets a new player built from the first entry of that sound's
                // resource array, replacing whatever player the slot held before. The branch order
                // matches the slot order of imageIds.
                if (i == 0)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.beachSounds[0]);
                else if (i == 1)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.crowdSounds[0]);
                else if (i == 2)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.fanSounds[0]);
                else if (i == 3)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.fireSounds[0]);
                else if (i == 4)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.forestSounds[0]);
                else if (i == 5)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.rainSounds[0]);
                else if (i == 6)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.nightSounds[0]);
                else if (i == 7)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.riverSounds[0]);
                else if (i == 8)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.waterSounds[0]);
                else if (i == 9)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.thunderSounds[0]);
                else if (i == 10)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.trainSounds[0]);
                else if (i == 11)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.windSounds[0]);
                else if (i == 12)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.waterfallSounds[0]);
                else if (i == 13)
                    MusicService.ambientPlayers[i] = android.media.MediaPlayer.create(getApplicationContext(), MusicService.windchimeSounds[0]);

                MusicService.ambientVolumes[i] = savedProgress[i];

                // The variant for each started slot is reset to 0.
                MusicService.ambientVariants[i] = 0;
                // Looping is set before start, so the preset keeps playing until it is paused or
                // stopped.
                MusicService.ambientPlayers[i].setLooping(true);

                // The volume is 1 - attenuation. For example, 50 gives 1 - log 51 / log 101 ≈
                // 0.15, 75 gives ≈ 0.29 and 100 gives 1.
                final float attenuation = (float) (Math.log(maxVolume + 1 - MusicService.ambientVolumes[i]) / Math.log(maxVolume + 1));
                MusicService.ambientPlayers[i].setVolume(1 - attenuation, 1 - attenuation);
                MusicService.ambientPlayers[i].start();

            }
        }
        // Tiles are lit from what is actually playing, not from the preset. A slot whose older
        // player was paused by selectComboButton stays off.
        for (int i = 0; i <= 13; i++) {
            if (MusicService.ambientPlayers[i] != null) {
                if (MusicService.ambientPlayers[i].isPlaying()) {
                    findViewById(imageIds[i]).setAlpha(1f);
                    findViewById(settingIconIds[i]).setVisibility(View.VISIBLE);
                    findViewById(seekBarIds[i]).setVisibility(View.VISIBLE);
                    ((DiscreteSeekBar) findViewById(seekBarIds[i])).setProgress(MusicService.ambientVolumes[i]);
                }
            }
        }
        // At least one preset slot is now playing, so this shows the save and stop labels.
        updateSaveButtons();
    }

    /**
     * Scans the services that ActivityManager.getRunningServices reports and matches on the full
     * class name. Returns false when none match.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the slot index as the position extra, then finishes this screen so it is no longer on
     * the back stack.
     */
    private void openEditMusic(int position) {
        startActivity(new Intent(SoundComboActivity.this, EditMusicActivity.class).putExtra("position", position));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

        // The save and stop labels are also checked for visibility, so only a label that is shown
        // acts on a click.
        if (v.getId() == R.id.txt_save_combo && v.getVisibility() == View.VISIBLE) {
            saveCombo(v);
        } else if (v.getId() == R.id.txt_stop_all && v.getVisibility() == View.VISIBLE) {
            // After stopAll, each lit tile is switched off. Its slider and icon become GONE here,
            // whereas toggleSound uses INVISIBLE; both hide them. updateSaveButtons then finds no
            // lit tile and clears the notification and ambientPlaying.
            MusicService.stopAll();
            for (int i = 0; i < imageIds.length; i++) {
                if (findViewById(imageIds[i]).getAlpha() == 1f) {
                    findViewById(imageIds[i]).setAlpha(0.5f);
                    findViewById(settingIconIds[i]).setVisibility(View.GONE);
                    findViewById(seekBarIds[i]).setVisibility(View.GONE);
                }
            }
            updateSaveButtons();
            // Clears only the preset highlight. selectedAmbientCombo is not changed here.
            selectComboButton(null);
        } else if (v.getId() == R.id.img_menu_sc) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        } else if (v.getId() == R.id.btn_workcombo) {
            // Every preset has exactly two non-zero slots, so ambientCount is set straight to 2
            // instead of being counted.
            System.out.println("-------------------NUMBER-------------------" + MusicService.ambientCount);
            MusicService.ambientCount = 2;
            System.out.println("-------------------NUMBER-------------------" + MusicService.ambientCount);
            selectComboButton(workButton);
            // selectedAmbientCombo records which preset is active (1 work, 2 productivity, 3 calm,
            // 0 none). onResume reads it to highlight the matching button again.
            MusicService.selectedAmbientCombo = 1;
            playCombo(workVolumes);
        } else if (v.getId() == R.id.btn_productivitycombo) {
            System.out.println("-------------------NUMBER-------------------" + MusicService.ambientCount);
            MusicService.ambientCount = 2;
            System.out.println("-------------------NUMBER-------------------" + MusicService.ambientCount);
            selectComboButton(productivityButton);
            MusicService.selectedAmbientCombo = 2;
            playCombo(productivityVolumes);
        } else if (v.getId() == R.id.btn_calmcombo) {
            System.out.println("-------------------NUMBER-------------------" + MusicService.ambientCount);
            MusicService.ambientCount = 2;
            System.out.println("-------------------NUMBER-------------------" + MusicService.ambientCount);
            selectComboButton(calmButton);
            MusicService.selectedAmbientCombo = 3;
            playCombo(calmVolumes);
        } else {

            // Any other id is matched against the tiles first and then against the settings icons.
            // A tile tap clears the preset selection, because the mix no longer equals a preset.
            for (int i = 0; i < imageIds.length; i++) {
                if (imageIds[i] == v.getId()) {
                    toggleSound(i, v);
                    selectComboButton(null);
                    MusicService.selectedAmbientCombo = 0;
                    updateSaveButtons();
                    break;
                }
            }

            // A settings-icon match opens the editor for that slot index and finishes this
            // activity.
            for (int i = 0; i < settingIconIds.length; i++) {
                if (settingIconIds[i] == v.getId()) {
                    openEditMusic(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window fade transitions exist only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            getWindow().setEnterTransition(new Fade(Fade.IN).setDuration(MusicService.transitionDuration));
            getWindow().setExitTransition(new Fade(Fade.OUT).setDuration(MusicService.transitionDuration));
        }
        LayoutInflater inflater = getLayoutInflater();
        // The screen layout is inflated into the drawer container provided by DrawerActivity. This
        // must happen before initViews, which looks up views from this layout.
        inflater.inflate(R.layout.activity_sound_combo, (ViewGroup) findViewById(R.id.cnstrnt_drawer));
        super.changeViewAlphas(findViewById(R.id.view_sound));
        initViews();

        // This control belongs to the drawer container and is hidden on this screen, here and
        // again in onResume.
        findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);

        Intent intent = getIntent();
        // Only the presence of DATA is checked; its value is not read. The combo name comes from
        // NAME, and the label set here switches saveCombo to its update path.
        if (intent.getStringExtra("DATA") != null) {
            comboName = intent.getStringExtra("NAME");
            ((TextView) findViewById(R.id.txt_save_combo)).setText("SAVE CHANGES");
            findViewById(R.id.txt_save_combo).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_stop_all).setVisibility(View.VISIBLE);
            // onResume is called directly to light the slots that are already playing. Android
            // calls onResume again after onCreate, and repeating it sets the same state.
            onResume();
        } else {
            System.out.println("===================ITS NULL");
        }
        // Starts MusicService only if ActivityManager does not list it as running.
        if (!isServiceRunning(MusicService.class)) {
            System.out.println("=========================STARTING SERVICE");
            startService(new Intent(getApplicationContext(), MusicService.class));
        }

        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity.
        registerTimeupReceiver();

        // When colour cycling is on, the background and status bar start at the current
        // colorIndex, so the screen matches the cycle before the next code 300 broadcast animates
        // it.
        if (MusicService.isColorChanging) {
            findViewById(R.id.timer_soundCombo).setBackgroundColor(getResources().getColor(MusicService.backgroundColors[MusicService.colorIndex]));
            findViewById(R.id.sc_nestedscrollview).setBackgroundColor(getResources().getColor(MusicService.backgroundColors[MusicService.colorIndex]));
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(MusicService.statusBarColors[MusicService.colorIndex]));
            }
        }
        // A SECONDS preference of 450 selects the dark background, the same colours that the
        // receiver applies for code 200. It is checked after the cycling colours, so it wins when
        // both apply.
        if (NoiseApplication.getAppPreferences().getInt("SECONDS", 0) == 450) {
            findViewById(R.id.timer_soundCombo).setBackgroundColor(getResources().getColor(R.color.bg_dark));
            findViewById(R.id.sc_nestedscrollview).setBackgroundColor(getResources().getColor(R.color.bg_dark));
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
            }
        }
        // A banner ad loads only when the network is available and the in-app purchase is missing.
        if (NoiseApplication.isNetworkAvailable(getApplicationContext()) && !MusicService.isInappPurchased()) {
            AdView adView = (AdView) findViewById(R.id.soundComboAdView);
            NoiseApplication.loadBannerAd(getApplicationContext(), adView);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timeupReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MusicService.mode is set on every resume, including the direct call from onCreate.
        MusicService.mode = 2;
        findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);
        // While ambient playback is flagged, each slot with a playing player is lit with its
        // stored volume. Otherwise both labels are hidden.
        if (MusicService.ambientPlaying) {
            for (int i = 0; i <= 13; i++) {
                if (MusicService.ambientPlayers[i] != null) {
                    if (MusicService.ambientPlayers[i].isPlaying()) {
                        findViewById(imageIds[i]).setAlpha(1f);
                        findViewById(settingIconIds[i]).setVisibility(View.VISIBLE);
                        findViewById(seekBarIds[i]).setVisibility(View.VISIBLE);
                        ((DiscreteSeekBar) findViewById(seekBarIds[i])).setProgress(MusicService.ambientVolumes[i]);

                    }
                    // This runs for any slot that has a player, even a paused one. The labels are
                    // shown only when both are currently GONE.
                    if (findViewById(R.id.txt_save_combo).getVisibility() == View.GONE && findViewById(R.id.txt_stop_all).getVisibility() == View.GONE) {
                        findViewById(R.id.txt_save_combo).setVisibility(View.VISIBLE);
                        findViewById(R.id.txt_stop_all).setVisibility(View.VISIBLE);
                    }
                }
            }
            // Brings back the preset highlight recorded in selectedAmbientCombo. A value of 0
            // leaves every button in the style set by the layout.
            if (MusicService.selectedAmbientCombo == 1) {
                findViewById(R.id.btn_workcombo).setBackground(getResources().getDrawable(R.drawable.opaque_button_style));
                ((Button) findViewById(R.id.btn_workcombo)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else if (MusicService.selectedAmbientCombo == 2) {
                findViewById(R.id.btn_productivitycombo).setBackground(getResources().getDrawable(R.drawable.opaque_button_style));
                ((Button) findViewById(R.id.btn_productivitycombo)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            } else if (MusicService.selectedAmbientCombo == 3) {
                findViewById(R.id.btn_calmcombo).setBackground(getResources().getDrawable(R.drawable.opaque_button_style));
                ((Button) findViewById(R.id.btn_calmcombo)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            }
        } else {
            findViewById(R.id.txt_save_combo).setVisibility(View.GONE);
            findViewById(R.id.txt_stop_all).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Attenuation is recomputed on every slider move. The value is applied live, but it is
        // only stored in ambientVolumes when the drag ends.
        float attenuation = (float) (Math.log(maxVolume + 1 - value) / Math.log(maxVolume + 1));
        // Hidden sliders are ignored, so a slider whose slot is off never changes a player's
        // volume.
        if (seekBar.getVisibility() == View.VISIBLE) {
            // Maps slider id to slot index in the same order as seekBarIds.
            switch (seekBar.getId()) {
                case R.id.seekbarBeach:
                    MusicService.setAmbientVolume(0, attenuation);
                    break;
                case R.id.seekbarbuildings:
                    MusicService.setAmbientVolume(1, attenuation);
                    break;
                case R.id.seekbarfan:
                    MusicService.setAmbientVolume(2, attenuation);
                    break;
                case R.id.seekbarfire:
                    MusicService.setAmbientVolume(3, attenuation);
                    break;
                case R.id.seekbarforest:
                    MusicService.setAmbientVolume(4, attenuation);
                    break;
                case R.id.seekbarrain:
                    MusicService.setAmbientVolume(5, attenuation);
                    break;
                case R.id.seekbarnight:
                    MusicService.setAmbientVolume(6, attenuation);
                    break;
                case R.id.seekbarriver:
                    MusicService.setAmbientVolume(7, attenuation);
                    break;
                case R.id.seekbarwater:
                    MusicService.setAmbientVolume(8, attenuation);
                    break;
                case R.id.seekbarthundher:
                    MusicService.setAmbientVolume(9, attenuation);
                    break;
                case R.id.seekbartrain:
                    MusicService.setAmbientVolume(10, attenuation);
                    break;
                case R.id.seekbarwind:
                    MusicService.setAmbientVolume(11, attenuation);
                    break;
                case R.id.seekbarwaterfall:
                    MusicService.setAmbientVolume(12, attenuation);
                    break;
                case R.id.seekbarwindchimes:
                    MusicService.setAmbientVolume(13, attenuation);
                    break;
            }
        }
    }

    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Only the progress at release is stored, so saveCombo and onResume see the last value the
        // user let go at.
        if (seekBar.getVisibility() == View.VISIBLE) {
            switch (seekBar.getId()) {
                case R.id.seekbarBeach:
                    MusicService.ambientVolumes[0] = seekBar.getProgress();
                    break;
                case R.id.seekbarbuildings:
                    MusicService.ambientVolumes[1] = seekBar.getProgress();
                    break;
                case R.id.seekbarfan:
                    MusicService.ambientVolumes[2] = seekBar.getProgress();
                    break;
                case R.id.seekbarfire:
                    MusicService.ambientVolumes[3] = seekBar.getProgress();
                    break;
                case R.id.seekbarforest:
                    MusicService.ambientVolumes[4] = seekBar.getProgress();
                    break;
                case R.id.seekbarrain:
                    MusicService.ambientVolumes[5] = seekBar.getProgress();
                    break;
                case R.id.seekbarnight:
                    MusicService.ambientVolumes[6] = seekBar.getProgress();
                    break;
                case R.id.seekbarriver:
                    MusicService.ambientVolumes[7] = seekBar.getProgress();
                    break;
                case R.id.seekbarwater:
                    MusicService.ambientVolumes[8] = seekBar.getProgress();
                    break;
                case R.id.seekbarthundher:
                    MusicService.ambientVolumes[9] = seekBar.getProgress();
                    break;
                case R.id.seekbartrain:
                    MusicService.ambientVolumes[10] = seekBar.getProgress();
                    break;
                case R.id.seekbarwind:
                    MusicService.ambientVolumes[11] = seekBar.getProgress();
                    break;
                case R.id.seekbarwaterfall:
                    MusicService.ambientVolumes[12] = seekBar.getProgress();
                    break;
                case R.id.seekbarwindchimes:
                    MusicService.ambientVolumes[13] = seekBar.getProgress();
                    break;
            }
        }
    }

    /**
     * Handles local broadcasts with the action timeup and branches on the CODE extra. A missing
     * CODE defaults to 100, the primary-colour case. Code 500 switches the tiles off, 300 animates
     * to the next cycle colour, and 200 and 100 set fixed colours.
     */
    private void registerTimeupReceiver() {
        timeupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = intent.getIntExtra("CODE", 100);
                if (code == 500) {
                    System.out.println("----------------------------------CALLING BROADCAST");

                    // Same reset as stop-all, but MusicService is not called from here.
                    for (int i = 0; i < imageIds.length; i++) {
                        if (findViewById(imageIds[i]).getAlpha() == 1f) {
                            findViewById(imageIds[i]).setAlpha(0.5f);
                            findViewById(settingIconIds[i]).setVisibility(View.GONE);
                            findViewById(seekBarIds[i]).setVisibility(View.GONE);
                        }
                    }

                    findViewById(R.id.txt_save_combo).setVisibility(View.GONE);
                    findViewById(R.id.txt_stop_all).setVisibility(View.GONE);
                } else if (code == 300) {
                    // NUMBER indexes both colour arrays and the fade starts at the previous index,
                    // wrapping to 12 when NUMBER is 0. For example, NUMBER 0 fades from index 12
                    // to 0, and NUMBER 5 fades from 4 to 5.
                    int number = intent.getIntExtra("NUMBER", 0);
                    int startColor;
                    int startColorDark;
                    if ((number - 1) < 0) {
                        startColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.backgroundColors[12]);
                        startColorDark = NoiseApplication.getAppContext().getResources().getColor(MusicService.statusBarColors[12]);
                    } else {
                        startColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.backgroundColors[number - 1]);
                        startColorDark = NoiseApplication.getAppContext().getResources().getColor(MusicService.statusBarColors[number - 1]);
                    }
                    int endColor = NoiseApplication.getAppContext().getResources().getColor(MusicService.backgroundColors[number]);
                    int endColorDark = NoiseApplication.getAppContext().getResources().getColor(MusicService.statusBarColors[number]);

                    // The background and the status bar fade over the same 2500 ms through two
                    // animators that are started one after the other.
                    final ValueAnimator bgAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
                    bgAnimator.setDuration(2500);
                    bgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            findViewById(R.id.timer_soundCombo).setBackgroundColor((int) bgAnimator.getAnimatedValue());
                            findViewById(R.id.sc_nestedscrollview).setBackgroundColor((int) bgAnimator.getAnimatedValue());
                        }
                    });
                    bgAnimator.start();

                    ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColorDark, endColorDark);
                    animator.setDuration(2500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            // setStatusBarColor exists only from API 21. The animator still runs
                            // on older versions but changes nothing there.
                            if (Build.VERSION.SDK_INT >= 21) {
                                getWindow().setStatusBarColor((int) animator.getAnimatedValue());
                            }
                        }
                    });
                    animator.start();
                } else if (code == 200) {
                    // Code 200 sets the same dark colours that onCreate uses when SECONDS is 450.
                    findViewById(R.id.timer_soundCombo).setBackgroundColor(getResources().getColor(R.color.bg_dark));
                    findViewById(R.id.sc_nestedscrollview).setBackgroundColor(getResources().getColor(R.color.bg_dark));
                    if (Build.VERSION.SDK_INT >= 21) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
                    }
                } else if (code == 100) {
                    // Code 100, which is also what a broadcast without CODE gets, sets the primary
                    // colours.
                    findViewById(R.id.timer_soundCombo).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    findViewById(R.id.sc_nestedscrollview).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    if (Build.VERSION.SDK_INT >= 21) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timeupReceiver, new IntentFilter("timeup"));
    }

    /**
     * Wires every listener and puts every slot in the off state: tile alpha 0.5, slider and icon
     * INVISIBLE. onCreate runs this before onResume lights the slots that are playing.
     */
    private void initViews() {
        findViewById(R.id.img_menu_sc).setOnClickListener(this);
        findViewById(R.id.txt_save_combo).setOnClickListener(this);
        findViewById(R.id.txt_stop_all).setOnClickListener(this);
        findViewById(R.id.btn_workcombo).setOnClickListener(this);
        findViewById(R.id.btn_productivitycombo).setOnClickListener(this);
        findViewById(R.id.btn_calmcombo).setOnClickListener(this);
        // These fields are read by selectComboButton, so they must be assigned before any preset
        // or tile click reaches it.
        workButton = (Button) findViewById(R.id.btn_workcombo);
        productivityButton = (Button) findViewById(R.id.btn_productivitycombo);
        calmButton = (Button) findViewById(R.id.btn_calmcombo);

        // 14 matches the length of each id array.
        for (int i = 0; i < 14; i++) {
            findViewById(imageIds[i]).setAlpha(0.5f);
            findViewById(imageIds[i]).setOnClickListener(this);
            findViewById(seekBarIds[i]).setVisibility(View.INVISIBLE);
            ((DiscreteSeekBar) findViewById(seekBarIds[i])).setOnProgressChangeListener(this);
            findViewById(settingIconIds[i]).setVisibility(View.INVISIBLE);
            findViewById(settingIconIds[i]).setOnClickListener(this);
            findViewById(R.id.btn_workcombo).setOnClickListener(this);
        }
    }

    /**
     * Shows save and stop and returns as soon as one lit tile is found. Only when no tile is lit
     * does it hide both labels, cancel notification 123 and clear notificationShown and
     * ambientPlaying. The next onResume then hides the labels, and the next playCombo shows the
     * notification again.
     */
    private void updateSaveButtons() {
        for (int i = 0; i < imageIds.length; i++) {
            if (findViewById(imageIds[i]).getAlpha() == 1f) {
                findViewById(R.id.txt_save_combo).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_stop_all).setVisibility(View.VISIBLE);
                return;
            }
        }
        findViewById(R.id.txt_save_combo).setVisibility(View.GONE);
        findViewById(R.id.txt_stop_all).setVisibility(View.GONE);
        MusicService.notificationManager.cancel(123);
        MusicService.notificationShown = false;
        MusicService.ambientPlaying = false;
    }

}
