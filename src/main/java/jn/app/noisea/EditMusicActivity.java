/*
 * Shows and edits one ambient sound picked by index: onCreate reads the index from the launching
 * intent, then fills a horizontal list with that sound's variant names, shows its icon, title and
 * saved volume, and wires the volume bar. The static soundPosition is the shared key for all of
 * this: it picks the variant array, the icon and title, and the slot in
 * MusicService.ambientVolumes that the bar reads and writes. Moving the bar changes the service
 * volume live, while the stored percentage is only written when the touch ends. Both the save
 * button and the combos icon leave through onBackPressed, which returns to SoundComboActivity.
 */
package jn.app.noisea;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Fade;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.adapters.CardAdapter;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

public class EditMusicActivity extends DrawerActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	/**
	 * Index of the sound being edited, read from the "position" extra and -1 when that extra is
	 * missing; 0 to 13 are the values with a matching array, icon and title. Because it is static,
	 * its value outlives this activity instance.
	 */
	public static int soundPosition;
	TextView volumeText;
	private RecyclerView soundTypeList;
	private TextView soundNameText;
	private ImageView soundImage;
	private PorterDuffColorFilter tintFilter;
	private ArrayList<String> soundNames;
	/**
	 * Each category array lines up with one index used by loadVariantNames, for example index 0
	 * gives the two entries of beachSounds and index 13 gives windchimeSounds.
	 */
	private String[] beachSounds = {"SIDE", "WAVE"};
	private String[] citySounds = {"AREA", "PARK"};
	private String[] fanSounds = {"ALIEN", "CEIL", "ELECTRIC"};
	private String[] fireSounds = {"CALM", "CAMP", "OUT", "ROOM"};
	private String[] forestSounds = {"NOON", "AMAZON", "MORNING", "SPRING"};
	private String[] raindropSounds = {"HEAVY", "MODERATE", "ONTARIO"};
	private String[] nightSounds = {"INSECTS", "THAI"};
	private String[] riverSounds = {"FLOW", "SIDE"};
	private String[] tapWaterSounds = {"FAST", "TAP"};
	private String[] thunderstormSounds = {"CRUEL", "AMBIANCE"};
	private String[] trainSounds = {"OLD", "HUNGARY"};
	private String[] windSounds = {"WINDY", "CALM", "TREES", "WHISTLE"};
	private String[] waterfallSounds = {"BIG", "SMALL"};
	private String[] windchimeSounds = {"BEAUTY", "SMALL", "EPIC"};
	
	/**
	 * Top of the volume bar's range and the base of the logarithmic mapping in onProgressChanged.
	 */
	private int maxProgress=100;

	
	// Fills the list of variants for the selected sound
	private void loadVariantNames() {


		// Any soundPosition outside 0 to 13 matches no branch, so soundNames keeps its previous
		// value, which is null on the first call.
		if(soundPosition == 0)
			soundNames = new ArrayList<String>(Arrays.asList(beachSounds));

		else if(soundPosition == 1)
			soundNames = new ArrayList<String>(Arrays.asList(citySounds));

		else if(soundPosition == 2)
			soundNames = new ArrayList<String>(Arrays.asList(fanSounds));

		else if(soundPosition == 3)
			soundNames = new ArrayList<String>(Arrays.asList(fireSounds));

		else if(soundPosition == 4)
			soundNames = new ArrayList<String>(Arrays.asList(forestSounds));

		else if(soundPosition == 5)
			soundNames = new ArrayList<String>(Arrays.asList(raindropSounds));

		else if(soundPosition == 6)
			soundNames = new ArrayList<String>(Arrays.asList(nightSounds));

		else if(soundPosition == 7)
			soundNames = new ArrayList<String>(Arrays.asList(riverSounds));

		else if(soundPosition == 8)
			soundNames = new ArrayList<String>(Arrays.asList(tapWaterSounds));

		else if(soundPosition == 9)
			soundNames = new ArrayList<String>(Arrays.asList(thunderstormSounds));

		else if(soundPosition == 10)
			soundNames = new ArrayList<String>(Arrays.asList(trainSounds));

		else if(soundPosition == 11)
			soundNames = new ArrayList<String>(Arrays.asList(windSounds));

		else if(soundPosition == 12)
			soundNames = new ArrayList<String>(Arrays.asList(waterfallSounds));

		else if(soundPosition == 13)
			soundNames = new ArrayList<String>(Arrays.asList(windchimeSounds));


	}

	/**
	 * Sets the icon and title for soundPosition, then loads that sound's saved percentage into
	 * both the bar and the text; an index without a case leaves the icon and title as the layout
	 * had them.
	 */
	private void showSoundDetails() {


		switch (soundPosition) {
		case 0:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_beach));
			soundNameText.setText("Beach");
			break;
		case 1:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_buildings));
			soundNameText.setText("City");
			break;

		case 2:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fan));
			soundNameText.setText("Fan");
			break;
		case 3:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_fire));
			soundNameText.setText("Fire");
			break;
		case 4:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_forest));
			soundNameText.setText("Forest");
			break;
		case 5:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rain));
			soundNameText.setText("Rain");
			break;
		case 6:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_and_crescent_moon));
			soundNameText.setText("Night");
			break;
		case 7:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_river));
			soundNameText.setText("River");
			break;

		case 8:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_water));
			soundNameText.setText("TapWater");
			break;

		case 9:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_cloud_and_thunder));
			soundNameText.setText("Thundherstorm");
			break;

		case 10:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_train));
			soundNameText.setText("Train");
			break;

		case 11:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_wind));
			soundNameText.setText("Wind");
			break;

		case 12:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_waterfall));
			soundNameText.setText("Waterfall");
			break;

		case 13:
			soundImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_wind_chimes));
			soundNameText.setText("Windchime");
			break;
		default:
			break;
		}

		// The tint is applied after the icon is chosen, so every category's icon gets the same
		// SRC_ATOP yellow; tintFilter must already be built, which onCreate does before calling
		// this method.
		soundImage.setColorFilter(tintFilter);

		SeekBar seekBar = (SeekBar)findViewById(R.id.seekbar_edit_volume);
		// The bar's listener is attached earlier in onCreate, so setting a value that differs from
		// the current one also runs onProgressChanged and pushes the saved level to the service.
		seekBar.setProgress(MusicService.ambientVolumes[soundPosition]);

		volumeText.setText(MusicService.ambientVolumes[soundPosition]+"%");

	}
	
	@Override
	public void onBackPressed() {

		// Back always opens SoundComboActivity and closes this screen, rather than returning to
		// whatever screen came before.
		Intent intent = new Intent(getApplicationContext(), SoundComboActivity.class);
		startActivity(intent);
		finish();
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fab_save:
			onBackPressed();
			finish();
			break;
		case R.id.img_menu_combos:
			onBackPressed();
			finish();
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
			getWindow().setStatusBarColor(getResources().getColor(R.color.darkPurple));
		}
		// Must be read before loadVariantNames and showSoundDetails, which both branch on it.
		soundPosition = getIntent().getIntExtra("position", -1);
		findViewById(R.id.btn_stop_all_music_drawerActi).setVisibility(View.GONE);
		// The screen's layout is inflated into the drawer's container, so every findViewById for
		// this screen's views has to come after this line.
		getLayoutInflater().inflate(R.layout.activity_edit_music, (ViewGroup) findViewById(R.id.cnstrnt_drawer));

		volumeText = (TextView) findViewById(R.id.txt_volumeofMusic);
		SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar_edit_volume);
		seekBar.setOnSeekBarChangeListener(this);
		soundImage = (ImageView)findViewById(R.id.imageView_soundMusic);
		soundNameText = (TextView) findViewById(R.id.txt_nameofmusictype);
		soundTypeList = (RecyclerView)findViewById(R.id.recycler_musicTypes);
		tintFilter = new PorterDuffColorFilter(getResources().getColor(R.color.darkYellow), PorterDuff.Mode.SRC_ATOP);
		LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
		soundTypeList.setLayoutManager(llm);
		// Must run before the adapter is built, since CardAdapter receives soundNames.
		loadVariantNames();
		CardAdapter cardAdapter = new CardAdapter(soundNames , getApplicationContext());
		LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		soundTypeList.setLayoutManager(horizontalLayoutManager);
		soundTypeList.setAdapter(cardAdapter);
		findViewById(R.id.fab_save).setOnClickListener(this);
		findViewById(R.id.img_menu_combos).setOnClickListener(this);
		showSoundDetails();
		// The banner only loads when a network is available and premium has not been bought.
		if(NoiseApplication.isNetworkAvailable(getApplicationContext() )&& !MusicService.isInappPurchased()){
			NoiseApplication.loadBannerAd(getApplicationContext(), (AdView) findViewById(R.id.editSoundAdView));
		}

	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Runs for user drags and for programmatic setProgress calls alike, since fromUser is not
		// checked.
		volumeText.setText(progress+"%");
		// logarithmic volume scale
		float volume = (float) (Math.log(maxProgress+1-progress)/Math.log(maxProgress+1));
		MusicService.setAmbientVolume(soundPosition, volume);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The percentage is saved only when the finger lifts, so the in-between values of a drag
		// change the playing volume without touching the stored value.
		MusicService.ambientVolumes[soundPosition] = seekBar.getProgress();

	}

}
