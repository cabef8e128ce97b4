/*
 * Tests the premium screen and the buy-premium dialog against the simulated billing store in the
 * inherited store field. The items the store owns decide what buy and restore report. After each
 * billing action, idle(400) runs the store's replies so the resulting alert dialog exists before
 * its message is read. A restored purchase is recorded in MusicService, which changes the drawer
 * label and unlocks instruments. For a free user, a locked instrument instead adds the dialog
 * fragment tagged TEST.
 */
package jn.app.noisea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

/** Jobs 12 (get premium) and 13 (buy-premium dialog). */
public class PremiumTest extends AppTest {

    /**
     * The action the billing setup binds to. The setup test first maps it to a component with no
     * service behind it, then declares it unbindable.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(400);
    }

    /**
     * Reads the newest alert dialog, so each check sees only the reply to the last action.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * getChildAt takes a child view index, so this works only for rows that are laid out.
     */
    static String row(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.txt_feature)).getText().toString();
    }

    @Test
    public void freeUserSeesFeaturesAndBuyAndRestoreFindNothing() {
        GetPremiumActivity p = start(GetPremiumActivity.class);
        // Lets billing setup finish before any button is tapped.
        idle(400);
        RecyclerView features = p.findViewById(R.id.recycler_premium_details);
        assertEquals(6, features.getAdapter().getItemCount());
        assertEquals("No Advertisements", row(features, 0));
        assertEquals("Get more than 60 sounds", row(features, 2));

        // With nothing owned, buying fails, restore finds nothing, and the purchased flag stays
        // off.
        tap(p, R.id.txt_buy_premium_button);
        assertEquals("Cannot Complete Purchase. Please Try Again!!", alert());
        tap(p, R.id.btn_restore_premium);
        assertEquals("No Purchases to Restore!!", alert());
        assertFalse(MusicService.isInappPurchased());
    }

    @Test
    public void restoreRecordsOwnedPremiumAndLiftsTheLimits() {
        // Owning premium_noisea is what makes restore report success and set the purchased flag.
        store.addOwnedItem("premium_noisea");
        GetPremiumActivity p = start(GetPremiumActivity.class);
        idle(400);
        tap(p, R.id.btn_restore_premium);
        assertEquals("Purchases Restored!", alert());
        assertTrue(MusicService.isInappPurchased());

        MainActivity home = start(MainActivity.class);
        assertEquals("PREMIUM VERSION", ((TextView) home.findViewById(R.id.txt_drawer_versionIdentifier)).getText().toString());
        OperaActivity opera = start(OperaActivity.class);
        // Slot 1 is locked for free users; after restore it plays and no TEST fragment is added.
        tap(opera, R.id.img_meditate_two);
        assertTrue(MusicService.players[1].isPlaying());
        assertNull(opera.getFragmentManager().findFragmentByTag("TEST"));
    }

    @Test
    public void purchasesUpdatedBroadcastQueriesTheStoreAgain() {
        GetPremiumActivity p = start(GetPremiumActivity.class);
        idle(400);
        // The item is added after the screen has already queried the store. The broadcast is sent
        // so that the screen queries again before restore is tapped.
        store.addOwnedItem("premium_noisea");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle(400);
        tap(p, R.id.btn_restore_premium);
        assertEquals("Purchases Restored!", alert());
    }

    @Test
    public void setupFailsWithoutAStoreBehindTheBind() {
        // Both failing binds must give this same message.
        String expected = "Problem setting up in-app billing: Billing unavailable (response: 3)";
        // A bind that reaches nothing.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"), new ComponentName("com.android.vending", "None"), null);
        start(GetPremiumActivity.class);
        idle(400);
        assertEquals(expected, alert());
        // A bind that is refused (no store app).
        Dialog first = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        start(GetPremiumActivity.class);
        idle(400);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(expected, alert());
    }

    @Test
    public void buyPremiumDialogShowsFeaturesAndOpensTheShop() {
        OperaActivity opera = start(OperaActivity.class);
        tap(opera, R.id.img_meditate_two);
        // The free user's tap creates no player; the dialog fragment tagged TEST appears instead.
        assertNull(MusicService.players[1]);
        DialogFragment dialog = (DialogFragment) opera.getFragmentManager().findFragmentByTag("TEST");
        View view = dialog.getView();
        assertEquals("Buy Premium", ((TextView) view.findViewById(R.id.txt_buy_premium_message)).getText().toString());
        RecyclerView features = view.findViewById(R.id.recycler_buy_premium_features);
        assertEquals(6, features.getAdapter().getItemCount());
        // Row 4 of the dialog's six features names the instrumentals.
        assertEquals("Instrumentals", row(features, 4));

        // The buy button opens the premium screen and removes the dialog fragment.
        view.findViewById(R.id.btn_buy_premium_dialog).performClick();
        idle(400);
        assertEquals(GetPremiumActivity.class.getName(), shadowOf(opera).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isAdded());
    }
}
