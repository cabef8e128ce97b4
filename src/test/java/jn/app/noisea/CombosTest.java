/*
 * Tests the saved-combo list against a Realm store seeded directly. The helpers build volume and
 * variant lists, write Combo rows inside a transaction, and read the RecyclerView rows and the
 * next started intent. Each test seeds its combos before starting CombosActivity, then acts
 * through the row views. Results are read from MusicService's static arrays or from the Realm rows
 * that SoundsTest.combos returns. The last test checks how Realm's query builder treats bad field
 * names on Combo.
 */
package jn.app.noisea;

import static jn.app.noisea.SoundsTest.click;
import static jn.app.noisea.SoundsTest.combos;
import static jn.app.noisea.SoundsTest.playing;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import io.realm.Realm;
import io.realm.RealmList;
import jn.app.noisea.model.Combo;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

/** The saved combos: their list, playing, editing, deleting, keeping, and the store's field lookup. */
public class CombosTest extends AppTest {

    /** A list of size zeros with the given slot, value pairs set. */
    static RealmList<Integer> list(int size, int... pairs) {
        // set only replaces an existing slot, so the list is first padded with size zeros; a pair
        // whose slot is not below size throws.
        RealmList<Integer> list = new RealmList<>();
        for (int i = 0; i < size; i++) {
            list.add(0);
        }
        // Pairs are read two at a time as slot and value; an odd count makes the last pairs[i + 1]
        // read out of range. Example: list(14, 3, 60, 11, 30) gives fourteen zeros with 60 at slot
        // 3 and 30 at slot 11.
        for (int i = 0; i < pairs.length; i += 2) {
            list.set(pairs[i], pairs[i + 1]);
        }
        return list;
    }

    /** Stores a combo as the sound screens do. */
    static void store(String name, int type, RealmList<Integer> volumes, RealmList<Integer> levels) {
        // createObject must run inside an open write transaction, so one is begun first. The
        // random UUID is passed as the primary key, so two combos with the same name still get
        // distinct keys.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Combo c = realm.createObject(Combo.class, UUID.randomUUID().toString());
        c.setName(name);
        c.setType(type);
        c.setVolumes(volumes);
        // The levels go into the indices field, which the tests read back with getIndices and
        // which a row tap copies into ambientVariants.
        c.setIndices(levels);
        realm.commitTransaction();
    }

    /** Fire at 60 in its third variant and wind at 30 in its fourth. */
    static void storeNight() {
        // Type 1 is the type the ambient sound screen saves with, as
        // savedComboHoldsTypeVolumesAndVariants checks. The variant indices 2 and 3 are
        // zero-based.
        store("Night", 1, list(14, 3, 60, 11, 30), list(14, 3, 2, 11, 3));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, so this
     * throws NullPointerException for a row that is not laid out.
     */
    static View row(CombosActivity a, int position) {
        return ((RecyclerView) a.findViewById(R.id.combo_recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Counts adapter items rather than child views, so the count follows the data even for rows
     * that are not on screen.
     */
    static int rows(CombosActivity a) {
        return ((RecyclerView) a.findViewById(R.id.combo_recyclerview)).getAdapter().getItemCount();
    }

    /**
     * Robolectric removes the intent it returns, so a second call yields the next started intent,
     * or null if none was started.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String name(CombosActivity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.txt_playlist_name)).getText().toString();
    }

    @Test
    public void listShowsTheSavedCombos() {
        // The asserts expect rows in storing order: Night is stored first, so it is row 0.
        storeNight();
        // Focus is an instrumental combo of type 2 with eighteen volumes, so the list is shown to
        // hold both types side by side.
        store("Focus", 2, list(18, 5, 50), list(14));
        CombosActivity a = start(CombosActivity.class);
        assertEquals(2, rows(a));
        assertEquals("Night", name(a, 0));
        assertEquals("Focus", name(a, 1));
    }

    @Test
    public void rowTapPlaysTheComboWithItsVariants() {
        storeNight();
        CombosActivity a = start(CombosActivity.class);
        // A row tap plays the combo in place; the null nextStarted below checks that it opens no
        // screen. idle(0) runs the posted work before the players are read.
        row(a, 0).performClick();
        idle(0);
        assertTrue(playing(MusicService.ambientPlayers[3]) && playing(MusicService.ambientPlayers[11]));
        // Variant index 2 stored at slot 3 selects fireSounds[2] as that player's source.
        assertEquals(MusicService.fireSounds[2], shadowOf(MusicService.ambientPlayers[3]).getSourceResId());
        // The stored indices are copied into ambientVariants whole, zeros included.
        assertArrayEquals(list(14, 3, 2, 11, 3).stream().mapToInt(i -> i).toArray(), MusicService.ambientVariants);
        assertEquals(60, MusicService.ambientVolumes[3]);
        assertNull(nextStarted());
    }

    @Test
    public void editOpensTheSoundsInEditModeAndSaveChangesKeepsTheCombo() {
        storeNight();
        CombosActivity a = start(CombosActivity.class);
        row(a, 0).findViewById(R.id.imgbtn_edit).performClick();
        Intent edit = nextStarted();
        assertEquals(SoundComboActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Night", edit.getStringExtra("NAME"));
        // The captured intent carries the NAME extra, so the new sounds screen opens on Night in
        // edit mode and labels its button SAVE CHANGES.
        SoundComboActivity sounds = start(SoundComboActivity.class, edit);
        TextView save = sounds.findViewById(R.id.txt_save_combo);
        assertEquals("SAVE CHANGES", save.getText().toString());
        // Full alpha on the fire tile shows that the combo's fire sound was restored as active.
        assertEquals(1f, sounds.findViewById(R.id.img_fire).getAlpha(), 0);
        // Only slot 3 changes, from 60 to 80; wind keeps 30 and both variants stay as stored.
        SoundsTest.drag(sounds.findViewById(R.id.seekbarfire), 80);
        click(sounds, R.id.txt_save_combo);
        // Saving changes rewrites the existing row instead of adding a new one, so there is still
        // exactly one combo and its type stays 1.
        assertEquals(1, combos().size());
        Combo c = combos().get(0);
        assertEquals(list(14, 3, 80, 11, 30), c.getVolumes());
        assertEquals(list(14, 3, 2, 11, 3), c.getIndices());
        assertEquals(1, c.getPlaylistType());
        // After the save, the sounds screen returns to the combo list.
        assertEquals(CombosActivity.class.getName(), shadowOf(sounds).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editOfAnInstrumentalComboOpensTheInstrumentals() {
        // A type 2 combo with one volume at slot 5; its indices list stays all zeros.
        store("Jazz", 2, list(18, 5, 50), list(14));
        CombosActivity a = start(CombosActivity.class);
        row(a, 0).findViewById(R.id.imgbtn_edit).performClick();
        // Type 2 sends the edit to OperaActivity instead of the sounds screen, and the stored
        // volume starts players[5] there.
        OperaActivity opera = start(OperaActivity.class, nextStarted());
        assertEquals("SAVE CHANGES", ((TextView) opera.findViewById(R.id.txt_save_combo_opera)).getText().toString());
        assertTrue(playing(MusicService.players[5]));
        click(opera, R.id.txt_save_combo_opera);
        // Saving from the instrumentals keeps the eighteen volumes and type 2 of the edited row.
        assertEquals(list(18, 5, 50), combos().get(0).getVolumes());
        assertEquals(2, combos().get(0).getPlaylistType());
    }

    @Test
    public void deleteRemovesTheCombo() {
        storeNight();
        store("Focus", 1, list(14, 0, 50), list(14));
        CombosActivity a = start(CombosActivity.class);
        // Deleting row 0 removes Night from both the adapter and Realm, so Focus is the only
        // stored combo left.
        row(a, 0).findViewById(R.id.imgbtn_delete).performClick();
        assertEquals(1, rows(a));
        assertEquals("Focus", combos().get(0).getPlayListName());
    }

    @Test
    public void addOpensTheSounds() {
        CombosActivity a = start(CombosActivity.class);
        // The add button opens the sounds screen and finishes the list screen, so back does not
        // return to it.
        click(a, R.id.button_add_combo);
        assertEquals(SoundComboActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void combosAreThereAfterARestart() {
        SoundComboActivity sounds = start(SoundComboActivity.class);
        click(sounds, R.id.img_beach);
        // The combo is saved through the real dialog, not through store, so this checks the path
        // the screens use.
        SoundsTest.saveAs(sounds, R.id.txt_save_combo, "Beach");
        // Calling onCreate on the application again reruns its setup; the combo saved before it
        // must still be listed afterwards.
        RuntimeEnvironment.getApplication().onCreate();
        CombosActivity a = start(CombosActivity.class);
        assertEquals(1, rows(a));
        assertEquals("Beach", name(a, 0));
    }

    @Test
    public void fieldLookupRefusesEmptyUnknownAndNonLinkFields() {
        storeNight();
        // The cases are an empty name, a name Combo lacks, and a dotted path through playListName,
        // which is not a link field. Realm rejects each one with IllegalArgumentException when the
        // query is built.
        for (String field : new String[]{"", "nope", "playListName.x"}) {
            assertThrows(field, IllegalArgumentException.class,
                    () -> Realm.getDefaultInstance().where(Combo.class).equalTo(field, "Night"));
        }
        // The real field name matches the stored Night row exactly once.
        assertEquals(1, Realm.getDefaultInstance().where(Combo.class).equalTo("playListName", "Night").findAll().size());
    }
}
