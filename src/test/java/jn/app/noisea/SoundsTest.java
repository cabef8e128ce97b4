/*
 * Tests the ambient sound screen, its variant picker and the instrumental screen through the
 * static state of MusicService. Fourteen ambient slots use ambientPlayers, ambientVolumes,
 * ambientVariants and ambientCount; eighteen instrumentals use players and volumes. TILES and
 * INSTRUMENTS list tile view ids in slot order, so TILES[i] drives ambientPlayers[i]. Helpers
 * click with a zero idle, drag a slider with real touch events, save a combo through the alert
 * dialog and read stored rows from the default Realm; the other test classes reuse several of
 * them. Free-user limits show up as the dialog fragments tagged TEST and BUY.
 */
package jn.app.noisea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import io.realm.Realm;
import jn.app.noisea.model.Combo;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

/** Ambient sounds, their variants and the instrumentals. */
public class SoundsTest extends AppTest {

    /**
     * Index i is ambient slot i: index 3 is fire and 11 is wind, the slots the combo tests store
     * volumes in.
     */
    static final int[] TILES = {R.id.img_beach, R.id.img_buildings, R.id.img_fan, R.id.img_fire, R.id.img_forest,
            R.id.img_rain, R.id.img_night, R.id.img_river, R.id.img_water, R.id.img_thundher, R.id.img_train,
            R.id.img_wind, R.id.img_waterfall, R.id.img_windchimes};
    /**
     * Index i is instrumental slot i. Slots 1, 2, 3, 4, 6, 10 and 13 are locked for a free user,
     * as freeUserIsRefusedLockedInstrumentsAndAFifth checks.
     */
    static final int[] INSTRUMENTS = {R.id.img_meditate_one, R.id.img_meditate_two, R.id.img_meditate_three,
            R.id.img_meditate_four, R.id.img_christmas_lullaby, R.id.img_jazz, R.id.img_guitar, R.id.img_bassGuitar,
            R.id.img_xylophone, R.id.img_tabla, R.id.img_violin, R.id.img_synth, R.id.img_sitar, R.id.img_piano,
            R.id.img_drums, R.id.img_harp, R.id.img_flute, R.id.img_cello};

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle(0) runs tasks already posted without moving the clock, so the click's effects are
        // in place when this returns.
        idle(0);
    }

    static boolean playing(MediaPlayer p) {
        // A slot that was never played has a null player, which counts as not playing.
        return p != null && p.isPlaying();
    }

    /** Drags a visible slider to value and lets go, as a finger does. */
    static void drag(DiscreteSeekBar bar, int value) {
        // Maps value 0 to 100 onto the padded track. Example: width 300 with padding 10 on each
        // side and value 75 give 10 + 280 * 0.75 = 220. An unlaid bar has width 0, and its padding
        // arithmetic lands every value off the track.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / 100f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same x form a tap with no move, and the screen reacts when the
        // finger is released.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** Saves the playing sounds as a combo through the save dialog; returns the name field. */
    static TextView saveAs(Activity a, int saveId, String name) {
        click(a, saveId);
        // Assumes the save button has just opened the name dialog as the newest alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView field = dialog.findViewById(R.id.combo_dialog_playlistname);
        field.setText(name);
        dialog.findViewById(R.id.combo_dialog_okaybutton).performClick();
        idle(0);
        // The field is returned so a caller can read the error set on a refused name.
        return field;
    }

    static List<Combo> combos() {
        // Queries again on each call, so counts reflect every save made before it.
        return Realm.getDefaultInstance().where(Combo.class).findAll();
    }

    static boolean buyDialog(Activity a, String tag) {
        // Fragment commits run later, so pending transactions are executed first; without this, a
        // dialog shown a moment ago would not be found.
        a.getFragmentManager().executePendingTransactions();
        return a.getFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void tilePlaysAtDefaultVolumeAndSecondTapPauses() {
        SoundComboActivity a = start(SoundComboActivity.class);
        click(a, R.id.img_beach);
        MediaPlayer beach = MusicService.ambientPlayers[0];
        assertTrue(beach.isPlaying());
        assertEquals(40, MusicService.ambientVolumes[0]);
        // Volume 40 becomes gain 1 - ln(101 - 40) / ln(101) ≈ 1 - 4.111 / 4.615 ≈ 0.109; volume
        // 100 gives 1 - ln 1 / ln 101 = 1.
        assertEquals(1 - Math.log(61) / Math.log(101), shadowOf(beach).getLeftVolume(), 1e-4);
        assertEquals(40, ((DiscreteSeekBar) a.findViewById(R.id.seekbarBeach)).getProgress());
        // The save button shows only while a sound plays and hides again once the last one pauses.
        assertEquals(View.VISIBLE, a.findViewById(R.id.txt_save_combo).getVisibility());
        click(a, R.id.img_beach);
        assertFalse(beach.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.txt_save_combo).getVisibility());
    }

    @Test
    public void workPresetPlaysSlotsFourAndElevenAndStaysTheSame() {
        SoundComboActivity a = start(SoundComboActivity.class);
        // Beach plays first, and the preset must replace it so only slots 4 and 11 play. The loop
        // runs twice to show that a second use gives the same result.
        click(a, R.id.img_beach);
        for (int round = 0; round < 2; round++) {
            click(a, R.id.btn_workcombo);
            for (int i = 0; i < 14; i++) {
                assertEquals("slot " + i, i == 4 || i == 11, playing(MusicService.ambientPlayers[i]));
            }
            assertEquals(50, MusicService.ambientVolumes[4]);
            assertEquals(100, MusicService.ambientVolumes[11]);
            // Volume 100 maps to full gain 1.
            assertEquals(1, shadowOf(MusicService.ambientPlayers[11]).getLeftVolume(), 1e-4);
            assertEquals(2, MusicService.ambientCount);
            // A tile tapped while the preset plays is not part of the preset.
            click(a, R.id.img_beach);
            // Stop all clears everything before the next round.
            click(a, R.id.txt_stop_all);
        }
    }

    @Test
    public void sliderSetsVolumeAndStoresItOnRelease() {
        SoundComboActivity a = start(SoundComboActivity.class);
        click(a, R.id.img_rain);
        drag(a.findViewById(R.id.seekbarrain), 75);
        // Volume 75 gives gain 1 - ln 26 / ln 101 ≈ 1 - 3.258 / 4.615 ≈ 0.294.
        assertEquals(75, MusicService.ambientVolumes[5]);
        assertEquals(1 - Math.log(26) / Math.log(101), shadowOf(MusicService.ambientPlayers[5]).getLeftVolume(), 1e-4);
        drag(a.findViewById(R.id.seekbarrain), 100);
        assertEquals(1, shadowOf(MusicService.ambientPlayers[5]).getLeftVolume(), 1e-4);
    }

    @Test
    public void stopAllPausesEverySoundAndFreesTheLimit() {
        SoundComboActivity a = start(SoundComboActivity.class);
        // Six tiles reach the free limit before stop all is tested.
        for (int i = 0; i < 6; i++) {
            click(a, TILES[i]);
        }
        click(a, R.id.txt_stop_all);
        assertFalse(playing(MusicService.ambientPlayers[0]) || playing(MusicService.ambientPlayers[3]));
        // Alpha 0.5 marks an inactive tile.
        assertEquals(0.5f, a.findViewById(R.id.img_fire).getAlpha(), 0);
        assertEquals(View.GONE, a.findViewById(R.id.txt_stop_all).getVisibility());
        assertFalse(MusicService.ambientPlaying);
        assertArrayEquals(new int[14], MusicService.ambientVolumes);
        // After stop all a seventh tile plays without the buy dialog, so the limit counts only
        // sounds that are playing.
        click(a, R.id.img_train);
        assertTrue(playing(MusicService.ambientPlayers[10]));
        assertFalse(buyDialog(a, "TEST"));
    }

    @Test
    public void savedComboHoldsTypeVolumesAndVariants() {
        SoundComboActivity a = start(SoundComboActivity.class);
        click(a, R.id.img_fire);
        // Fire's settings icon opens the variant picker. There, row 2 selects variant 2, and
        // fab_save returns to the sounds screen through an intent that is started as a new screen.
        click(a, R.id.img_setting_fire);
        EditMusicActivity edit = start(EditMusicActivity.class, shadowOf(a).getNextStartedActivity());
        ((RecyclerView) edit.findViewById(R.id.recycler_musicTypes)).findViewHolderForAdapterPosition(2).itemView.performClick();
        click(edit, R.id.fab_save);
        a = start(SoundComboActivity.class, shadowOf(edit).getNextStartedActivity());
        drag(a.findViewById(R.id.seekbarfire), 70);
        // Beach is played and paused, so its stored volume is 0: only sounds that are playing keep
        // a volume in the combo.
        click(a, R.id.img_beach);
        click(a, R.id.img_beach);
        saveAs(a, R.id.txt_save_combo, "Evening");
        assertEquals(1, combos().size());
        Combo c = combos().get(0);
        assertEquals("Evening", c.getPlayListName());
        assertEquals(1, c.getPlaylistType());
        assertEquals(70, (int) c.getVolumes().get(3));
        assertEquals(2, (int) c.getIndices().get(3));
        assertEquals(0, (int) c.getVolumes().get(0));
        // A successful save dismisses the dialog.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void sameNameInOtherCaseIsRefused() {
        SoundComboActivity a = start(SoundComboActivity.class);
        click(a, R.id.img_fire);
        saveAs(a, R.id.txt_save_combo, "Evening");
        // The name check ignores case: eVENING matches Evening, so the field gets an error, the
        // dialog stays open, and no second row is written.
        TextView field = saveAs(a, R.id.txt_save_combo, "eVENING");
        assertEquals("Playlist Already Exixts!!", field.getError().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, combos().size());
    }

    @Test
    public void freeUserGetsSixSoundsAndFiveCombos() {
        SoundComboActivity a = start(SoundComboActivity.class);
        for (int i = 0; i < 6; i++) {
            click(a, TILES[i]);
        }
        assertTrue(playing(MusicService.ambientPlayers[5]));
        assertFalse(buyDialog(a, "TEST"));
        // The seventh tile adds the TEST fragment and creates no player for slot 6.
        click(a, TILES[6]);
        assertTrue(buyDialog(a, "TEST"));
        assertNull(MusicService.ambientPlayers[6]);
        // Five saves succeed while the sounds keep playing; the sixth adds BUY and writes nothing.
        for (int i = 1; i <= 5; i++) {
            saveAs(a, R.id.txt_save_combo, "c" + i);
        }
        assertEquals(5, combos().size());
        assertFalse(buyDialog(a, "BUY"));
        saveAs(a, R.id.txt_save_combo, "c6");
        assertTrue(buyDialog(a, "BUY"));
        assertEquals(5, combos().size());
    }

    @Test
    public void premiumUserHasNoLimits() {
        MusicService.setInappPurchased();
        SoundComboActivity a = start(SoundComboActivity.class);
        // A premium user plays all fourteen tiles and saves six combos with neither dialog
        // appearing.
        for (int tile : TILES) {
            click(a, tile);
        }
        for (int i = 1; i <= 6; i++) {
            saveAs(a, R.id.txt_save_combo, "c" + i);
        }
        assertTrue(playing(MusicService.ambientPlayers[13]));
        assertEquals(6, combos().size());
        assertFalse(buyDialog(a, "TEST") || buyDialog(a, "BUY"));
    }

    @Test
    public void variantScreenPlaysAndMarksTheChosenVariant() {
        SoundComboActivity sounds = start(SoundComboActivity.class);
        click(sounds, R.id.img_fire);
        MediaPlayer first = MusicService.ambientPlayers[3];
        click(sounds, R.id.img_setting_fire);
        Intent next = shadowOf(sounds).getNextStartedActivity();
        // The picker is told which slot to edit through the position extra.
        assertEquals(3, next.getIntExtra("position", -1));
        EditMusicActivity a = start(EditMusicActivity.class, next);
        RecyclerView list = a.findViewById(R.id.recycler_musicTypes);
        String[] names = {"CALM", "CAMP", "OUT", "ROOM"};
        assertEquals(4, list.getAdapter().getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], title(list, i).getText().toString());
        }
        // Choosing row 1 releases the old player, which ends in state END, and plays a new one
        // from fireSounds[1]. The chosen row's title turns white while the others do not.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(0);
        assertNotSame(first, MusicService.ambientPlayers[3]);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(MusicService.ambientPlayers[3].isPlaying());
        assertEquals(MusicService.fireSounds[1], shadowOf(MusicService.ambientPlayers[3]).getSourceResId());
        assertEquals(1, MusicService.ambientVariants[3]);
        assertEquals(a.getResources().getColor(R.color.white), title(list, 1).getCurrentTextColor());
        assertNotEquals(a.getResources().getColor(R.color.white), title(list, 0).getCurrentTextColor());
    }

    static TextView title(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txt_musicName);
    }

    @Test
    public void variantSliderStoresVolumeAndSaveGoesBack() {
        SoundComboActivity sounds = start(SoundComboActivity.class);
        click(sounds, R.id.img_fire);
        // Starts the variant screen for slot 3 while fire plays, so the bar opens at fire's volume
        // of 40.
        EditMusicActivity a = start(EditMusicActivity.class, new Intent().putExtra("position", 3));
        SeekBar bar = a.findViewById(R.id.seekbar_edit_volume);
        assertEquals(40, bar.getProgress());
        // setProgress does not call onStopTrackingTouch, where the volume is stored, so that
        // callback is called by hand. Volume 65 gives gain 1 - ln 36 / ln 101 ≈ 1 - 3.584 / 4.615
        // ≈ 0.224.
        bar.setProgress(65);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(65, MusicService.ambientVolumes[3]);
        assertEquals(1 - Math.log(36) / Math.log(101), shadowOf(MusicService.ambientPlayers[3]).getLeftVolume(), 1e-4);
        // A progress change alone already sets the gain, as the jump to 100 and gain 1 shows.
        bar.setProgress(100);
        assertEquals(1, shadowOf(MusicService.ambientPlayers[3]).getLeftVolume(), 1e-4);
        // fab_save starts the sounds screen and finishes the picker.
        click(a, R.id.fab_save);
        assertEquals(SoundComboActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void instrumentTilePlaysAndPauses() {
        OperaActivity a = start(OperaActivity.class);
        click(a, R.id.img_meditate_one);
        assertTrue(MusicService.players[0].isPlaying());
        // An instrument starts at volume 40, like an ambient tile.
        assertEquals(40, MusicService.volumes[0]);
        drag(a.findViewById(R.id.seekbar_meditate_one), 100);
        assertEquals(1, shadowOf(MusicService.players[0]).getLeftVolume(), 1e-4);
        click(a, R.id.img_meditate_one);
        assertFalse(MusicService.players[0].isPlaying());
    }

    @Test
    public void instrumentWorkPresetPlaysItsSoundsStaysTheSameAndATapEndsIt() {
        OperaActivity a = start(OperaActivity.class);
        for (int round = 0; round < 2; round++) {
            // The preset plays only instruments 11 and 15, with the synth at 47. Dragging the
            // synth to 80 between rounds shows that the second use resets it to the preset volume.
            click(a, R.id.btn_workcombo_opera);
            for (int i = 0; i < 18; i++) {
                assertEquals("sound " + i, i == 11 || i == 15, playing(MusicService.players[i]));
            }
            assertEquals(47, MusicService.volumes[11]);
            drag(a.findViewById(R.id.seekbar_synth), 80);
        }
        // A tap on another instrument ends the preset: 11 and 15 stop, dim to alpha 0.5 and lose
        // their volume, and the synth slider no longer shows.
        click(a, R.id.img_meditate_one);
        assertTrue(playing(MusicService.players[0]));
        for (int i : new int[]{11, 15}) {
            assertFalse(playing(MusicService.players[i]));
            assertEquals(0.5f, a.findViewById(INSTRUMENTS[i]).getAlpha(), 0);
            assertEquals(0, MusicService.volumes[i]);
        }
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.seekbar_synth).getVisibility());
    }

    @Test
    public void freeUserIsRefusedLockedInstrumentsAndAFifth() {
        OperaActivity a = start(OperaActivity.class);
        for (int locked : new int[]{1, 2, 3, 4, 6, 10, 13}) {
            // Each locked tap adds the TEST fragment; it is removed at once with commitNow so the
            // next check starts without one.
            click(a, INSTRUMENTS[locked]);
            assertTrue("sound " + locked, buyDialog(a, "TEST"));
            a.getFragmentManager().beginTransaction().remove(a.getFragmentManager().findFragmentByTag("TEST")).commitNow();
            assertNull(MusicService.players[locked]);
        }
        // Four open instruments fill the free limit, so a fifth open one, 9, is refused until stop
        // all frees it.
        for (int open : new int[]{0, 5, 7, 8}) {
            click(a, INSTRUMENTS[open]);
        }
        assertTrue(playing(MusicService.players[8]));
        assertFalse(buyDialog(a, "TEST"));
        click(a, INSTRUMENTS[9]);
        assertTrue(buyDialog(a, "TEST"));
        assertNull(MusicService.players[9]);
        click(a, R.id.txt_stop_all_opera);
        click(a, INSTRUMENTS[9]);
        assertTrue(playing(MusicService.players[9]));
    }

    @Test
    public void premiumUserPlaysLockedInstruments() {
        MusicService.setInappPurchased();
        OperaActivity a = start(OperaActivity.class);
        // With the purchase flag set, locked slots 1 and 13 play along with open ones.
        for (int i : new int[]{0, 1, 5, 7, 13}) {
            click(a, INSTRUMENTS[i]);
            assertTrue("sound " + i, playing(MusicService.players[i]));
        }
        assertFalse(buyDialog(a, "TEST"));
    }

    @Test
    public void savedInstrumentalComboIsTypeTwo() {
        OperaActivity a = start(OperaActivity.class);
        click(a, R.id.img_jazz);
        // Tabla is tapped twice, so it is paused when the combo is saved.
        click(a, R.id.img_tabla);
        click(a, R.id.img_tabla);
        saveAs(a, R.id.txt_save_combo_opera, "Jazz");
        Combo c = combos().get(0);
        assertEquals("Jazz", c.getPlayListName());
        // The instrumental screen saves with type 2, keeping jazz's 40 at slot 5 and 0 at tabla's
        // slot 9.
        assertEquals(2, c.getPlaylistType());
        assertEquals(40, (int) c.getVolumes().get(5));
        assertEquals(0, (int) c.getVolumes().get(9));
    }
}
