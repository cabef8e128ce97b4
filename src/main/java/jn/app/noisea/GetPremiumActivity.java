/*
 * Shows the list of premium features and runs the single premium purchase through BillingHelper.
 * onCreate builds the views, then setupBilling creates the two result listeners and starts billing
 * setup. Once setup succeeds, it registers for purchase-update broadcasts and queries the
 * inventory, which is kept for the restore button. A purchase starts from the buy button, comes
 * back through onActivityResult into the helper, and ends in purchaseListener, which marks premium
 * in MusicService and relabels the drawer. Alongside this, a local "timeup" receiver recolors the
 * screen and is unregistered in onDestroy.
 */
package jn.app.noisea;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.adapters.PremiumFeatureAdapter;
import jn.app.noisea.data.BillingHelper;
import jn.app.noisea.data.BillingResult;
import jn.app.noisea.data.PurchaseUpdateReceiver;
import jn.app.noisea.data.Purchase;
import jn.app.noisea.data.SoundRegistry;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

public class GetPremiumActivity extends DrawerActivity implements View.OnClickListener, PurchaseUpdateReceiver.PurchaseUpdateListener {

	private ArrayList<String> detailList;
	/**
	 * Public and static so the same feature strings can be read without an instance;
	 * loadFeatureList copies them into a fresh list for the adapter.
	 */
	public static String[] premiumFeatures = {"No Advertisements", "Play all sounds at once", "Get more than 60 sounds", "Make unlimited Combos", "Instrumentals", "Adjustments"};
	private BillingHelper billingHelper;
	private PurchaseUpdateReceiver purchaseReceiver;
	/**
	 * The same product id is used both to launch the purchase and to look up an owned purchase in
	 * the queried inventory.
	 */
	private final String productSku = "premium_noisea";
	private SoundRegistry inventory;
	private BroadcastReceiver timeupReceiver;

	/**
	 * Logs the message and shows it in a dialog whose OK button has no listener, so pressing it
	 * only closes the dialog.
	 */
	private void showAlert(String msg) {
		Log.e("NumeroGame", "**** TrivialDrive Error: " + msg);
		android.app.AlertDialog.Builder bld = new android.app.AlertDialog.Builder(this);
		bld.setMessage(msg);
		bld.setNeutralButton("OK", null);
		Log.d("NumeroGame", "Showing alert dialog: " + msg);
		bld.create().show();
	}
	private void setupBilling() {

		// Both listeners are assigned before startSetup, so queryListener is already set when the
		// setup callback and onPurchasesUpdated pass it to queryInventoryAsync.
		queryListener = new BillingHelper.QueryInventoryFinishedListener() {
			@Override public void onQueryInventoryFinished(BillingResult result, SoundRegistry inv) {
				if (billingHelper == null){
					return;
				}

				// Is it a failure?
				if (result.isFailure()) {
					showAlert("Failed to query inventory: " + result);
					return;
				}

				// Kept for restorePurchases; until a query succeeds this stays null.
				inventory = inv;
			}
		};
		purchaseListener = new BillingHelper.PurchaseFinishedListener() {
			@Override public void onPurchaseFinished(BillingResult result, Purchase info) {
				if (result.isFailure()) {
					showAlert("Cannot Complete Purchase. Please Try Again!!");
				}
				else{
					// On success, premium is recorded in the service and the drawer's icon and
					// version label switch to the premium look.
					MusicService.setInappPurchased();
					(((ImageView) findViewById(R.id.img_drawer_meditate))).setImageDrawable(getResources().getDrawable(R.drawable.ic_artificial_intelligence));
					((TextView) findViewById(R.id.txt_drawer_versionIdentifier)).setText("PREMIUM VERSION");
				}
			}
		};

		billingHelper = new BillingHelper(this, NoiseApplication.encodedKey);

		billingHelper.enableDebugLogging(true);

		// On setup failure it shows an alert and returns, so no receiver is registered and no
		// inventory is queried.
		billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					showAlert("Problem setting up in-app billing: " + result);
					return;
				}
				if (billingHelper == null){
					return;
				}

				// Listens for the Play Store purchases-updated action; each broadcast leads to
				// onPurchasesUpdated, which re-queries the inventory.
				purchaseReceiver = new PurchaseUpdateReceiver(GetPremiumActivity.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(purchaseReceiver, broadcastFilter);

				try {
					billingHelper.queryInventoryAsync(queryListener);

				} catch (BillingHelper.AsyncInProgressException e) {
					showAlert("Error querying inventory. Another async operation in progress.");
				}
			}
		});
	}

	/**
	 * Fills the feature list, attaches the three click handlers and the theme receiver, then sets
	 * the starting colors.
	 */
	private void setupViews() {
		RecyclerView premiumRV = (RecyclerView) findViewById(R.id.recycler_premium_details);
		LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
		premiumRV.setLayoutManager(llm);
		loadFeatureList();
		PremiumFeatureAdapter cardAdapter = new PremiumFeatureAdapter(detailList, getApplicationContext());
		premiumRV.setAdapter(cardAdapter);
		findViewById(R.id.img_menu_GetPremium).setOnClickListener(this);
		findViewById(R.id.btn_restore_premium).setOnClickListener(this);
		findViewById(R.id.txt_buy_premium_button).setOnClickListener(this);
		registerThemeReceiver();
		if(MusicService.isColorChanging){
			findViewById(R.id.timer_getpremium).setBackgroundColor(getResources().getColor(MusicService.backgroundColors[MusicService.colorIndex]));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(getResources().getColor(MusicService.statusBarColors[MusicService.colorIndex]));
			}
		}

		// This check runs after the color-cycling branch, so a stored SECONDS value of exactly 450
		// replaces those colors with the dark ones.
		if(NoiseApplication.getAppPreferences().getInt("SECONDS", 0) == 450){
			findViewById(R.id.timer_getpremium).setBackgroundColor(getResources().getColor(R.color.bg_dark));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark));
			}
		}

	}

	private void registerThemeReceiver() {

		// CODE defaults to 100 and NUMBER to 0: 300 animates toward theme NUMBER, 200 sets the
		// dark colors, and 100, also used when CODE is missing, sets the primary colors; any other
		// code leaves the colors as they are.
		timeupReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				int code = intent.getIntExtra("CODE", 100);

				if(code == 300){
					int pos = intent.getIntExtra("NUMBER", 0);
					MusicService.animateTheme(
							findViewById(R.id.timer_getpremium), 
							(TextView)findViewById(R.id.txt_buy_premium_button),
							getWindow(), 
							pos);
				}
				else if(code == 200){
					findViewById(R.id.timer_getpremium).setBackgroundColor(getResources().getColor(R.color.bg_dark));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						getWindow().setStatusBarColor(getResources().getColor(R.color.bg_dark_dark) );
					}
				}
				else if(code == 100){
					findViewById(R.id.timer_getpremium).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark ) );
					}

				}
				
				// Runs for every code, so the application theme always follows the broadcast's
				// NUMBER, which is theme 0 when it is absent.
				getApplication().setTheme(MusicService.themes[intent.getIntExtra("NUMBER", 0)]);

			}
		};
		// Registered on the local broadcast manager, so only in-app "timeup" broadcasts arrive;
		// onDestroy unregisters it through the same manager.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(timeupReceiver, new IntentFilter("timeup"));
	}

	private void launchPurchase() {

		// the package name is sent as developer payload
		String payload = getPackageName();

		try {
			billingHelper.launchPurchaseFlow(this, productSku, 4500, purchaseListener, payload);

		} catch (BillingHelper.AsyncInProgressException e) {
			showAlert("Error launching purchase flow. Please Try Again or Try Restoring Purchase!");
			// If another async operation is running, the helper is disposed after the alert.
			billingHelper.dispose();

		}

	}

	private void restorePurchases() {
		// Restoring succeeds only after an inventory query has finished and reports a purchase for
		// productSku; before that, or after a failed query, the "nothing to restore" alert is
		// shown.
		if(inventory != null && inventory.getPurchase(productSku) != null){
			MusicService.setInappPurchased();
			showAlert("Purchases Restored!");
		}
		else{
			showAlert("No Purchases to Restore!!");
		}

	}

	public void loadFeatureList() {
		detailList = new ArrayList<String>(Arrays.asList(premiumFeatures));

	}

	@Override
	public void onPurchasesUpdated() {
		Log.d("NumeroGame", "Received broadcast notification. Querying inventory.");
		try {
			billingHelper.queryInventoryAsync(queryListener);
		} catch (BillingHelper.AsyncInProgressException e) {
			showAlert("Error querying inventory. Another async operation in progress.");
		}

	}
	public BillingHelper.QueryInventoryFinishedListener queryListener;
	public BillingHelper.PurchaseFinishedListener purchaseListener;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d("NumeroGame", "onActivityResult handled by IABUtil.");
		}
		billingHelper.dispose();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_menu_GetPremium:
			((DrawerLayout)findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
			break;
		case R.id.txt_buy_premium_button:
			launchPurchase();
			break;
		case R.id.btn_restore_premium:
			restorePurchases();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Fade fade = new Fade(Fade.IN);
			fade.setDuration(MusicService.transitionDuration);
			getWindow().setEnterTransition(fade);
			fade = new Fade(Fade.OUT);
			fade.setDuration(MusicService.transitionDuration);
			getWindow().setExitTransition(fade);
		}

		// Inflates into the drawer's container before setupViews, which looks up this layout's
		// views.
		getLayoutInflater().inflate(R.layout.activity_get_premium, (ViewGroup) findViewById(R.id.cnstrnt_drawer));


		changeViewAlphas(findViewById(R.id.view_shop));
		setupViews();
		setupBilling();




	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the service's shared mode field to 6 each time this screen comes to the front.
		MusicService.mode = 6;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in registerThemeReceiver.
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(timeupReceiver);
		super.onDestroy();
	}

}
