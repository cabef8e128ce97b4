/*
 * Binds the variant names of one ambient sound to card rows and plays the variant a user taps.
 * Each bind reads the current variant from MusicService.ambientVariants, paints that row white and
 * paints the rest dark purple. A tap on a purple row stores the new variant, swaps that sound's
 * MediaPlayer through playMusic and calls notifyDataSetChanged, so every row is recoloured. The
 * sound comes from the static EditMusicActivity.soundPosition, so that value must be set before
 * the adapter binds or plays.
 */
package jn.app.noisea.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jn.app.noisea.EditMusicActivity;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

/**
 * Lists the variants of the single sound picked by EditMusicActivity.soundPosition. A row's
 * position is the variant index stored in MusicService.ambientVariants for that sound.
 */
public class CardAdapter extends RecyclerView.Adapter {


	/**
	 * Holds the icon, the title and the clickable card found in one card_music row.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon;
		public TextView title;
		public CardView card;

		public ViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.img_nameMusic);
			title = (TextView) view.findViewById(R.id.txt_musicName);
			card = (CardView) view.findViewById(R.id.card_music_layout);

		}
	}

	private List<String> items;
	private Context context;
	/**
	 * Overwritten on every bind with the stored variant, so its initial -1 is never compared
	 * against a row.
	 */
	private int selectedIndex = -1;

	/**
	 * Keeps the given list itself, so later changes to it show after the next notify call. context
	 * supplies resources and is used to create players.
	 */
	public CardAdapter(List<String> objects, Context context) {
		items = objects;
		this.context = context;
	}

	/**
	 * Picks the drawable for soundPosition 0 to 13, using the same numbering that playMusic uses
	 * to choose a sound array. Any other value leaves the holder's previous drawable in place,
	 * which on a recycled row is the last one set.
	 */
	private void updateIcon(ViewHolder holder) {
		if (EditMusicActivity.soundPosition == 0) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_beach));
		} else if (EditMusicActivity.soundPosition == 1) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_buildings));
		} else if (EditMusicActivity.soundPosition == 2) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fan));
		} else if (EditMusicActivity.soundPosition == 3) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fire));
		} else if (EditMusicActivity.soundPosition == 4) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_forest));
		} else if (EditMusicActivity.soundPosition == 5) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_rain));
		} else if (EditMusicActivity.soundPosition == 6) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_and_crescent_moon));
		} else if (EditMusicActivity.soundPosition == 7) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_river));
		} else if (EditMusicActivity.soundPosition == 8) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_water));
		} else if (EditMusicActivity.soundPosition == 9) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_cloud_and_thunder));
		} else if (EditMusicActivity.soundPosition == 10) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_train));
		} else if (EditMusicActivity.soundPosition == 11) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wind));
		} else if (EditMusicActivity.soundPosition == 12) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_waterfall));
		} else if (EditMusicActivity.soundPosition == 13) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wind_chimes));

		}
	}

	/**
	 * num indexes the variant array of the current sound, so it must be smaller than that array's
	 * length. The player in that sound's slot is released, replaced with a new one, set to loop and
	 * started.
	 */
	private void playMusic(int num) {
		//Code	to	play	the	actual	sound
		MusicService.ambientPlayers[EditMusicActivity.soundPosition].release();
		// The old player was released just above, before this chain puts a new one in the same
		// slot. soundPosition chooses which array of sound resources num indexes.
		if (EditMusicActivity.soundPosition == 0) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.beachSounds[num]);
		} else if (EditMusicActivity.soundPosition == 1) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.crowdSounds[num]);
		} else if (EditMusicActivity.soundPosition == 2) {
			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.fanSounds[num]);
		} else if (EditMusicActivity.soundPosition == 3) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.fireSounds[num]);
		} else if (EditMusicActivity.soundPosition == 4) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.forestSounds[num]);
		} else if (EditMusicActivity.soundPosition == 5) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.rainSounds[num]);
		} else if (EditMusicActivity.soundPosition == 6) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.nightSounds[num]);
		} else if (EditMusicActivity.soundPosition == 7) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.riverSounds[num]);
		} else if (EditMusicActivity.soundPosition == 8) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.waterSounds[num]);
		} else if (EditMusicActivity.soundPosition == 9) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.thunderSounds[num]);
		} else if (EditMusicActivity.soundPosition == 10) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.trainSounds[num]);
		} else if (EditMusicActivity.soundPosition == 11) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.windSounds[num]);
		} else if (EditMusicActivity.soundPosition == 12) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.waterfallSounds[num]);
		} else if (EditMusicActivity.soundPosition == 13) {

			MusicService.ambientPlayers[EditMusicActivity.soundPosition] = MediaPlayer.create(context, MusicService.windchimeSounds[num]);
		}
		// Looping keeps the sound going until it is paused or replaced.
		MusicService.ambientPlayers[EditMusicActivity.soundPosition].setLooping(true);
		// logarithmic volume curve
		float	attenuation=(float)(Math.log(101-MusicService.ambientVolumes[EditMusicActivity.soundPosition])/Math.log(101));
		// Volumes are expected in the range 0 to 100. A volume of 0 gives attenuation 1 and
		// silence, while 100 gives log(1) = 0 and full volume. Both channels get the same gain.
		MusicService.ambientPlayers[EditMusicActivity.soundPosition].setVolume(1-attenuation,1-attenuation);

		MusicService.ambientPlayers[EditMusicActivity.soundPosition].start();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.card_music, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ViewHolder) holder, position);

	}

	public void bindViewHolder(final ViewHolder holder, final int position) {
		// The string concatenation turns a null item into the text null instead of throwing.
		holder.title.setText("" + items.get(position));
		updateIcon(holder);

		// Read again on each bind, so the highlight always follows the stored variant rather than
		// the last row clicked in this adapter.
		selectedIndex = MusicService.ambientVariants[EditMusicActivity.soundPosition];
		holder.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only unselected rows have dark purple titles, so tapping the row that is already
				// playing does nothing.
				if (holder.title.getCurrentTextColor() == context.getResources().getColor(R.color.extremedarkPurple)) {
					MusicService.ambientVariants[EditMusicActivity.soundPosition] = position;
					playMusic(MusicService.ambientVariants[EditMusicActivity.soundPosition]);
					// Rebinds all rows so the old selection turns purple and the new one turns
					// white.
					notifyDataSetChanged();
				}
			}
		});

		// SRC_ATOP tints only the icon's drawn pixels, which keeps its shape while replacing its
		// colour.
		if (selectedIndex == position) {
			PorterDuffColorFilter filter = new PorterDuffColorFilter(context.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
			holder.icon.setColorFilter(filter);
			holder.title.setTextColor(context.getResources().getColor(R.color.white));

		} else {
			PorterDuffColorFilter filter = new PorterDuffColorFilter(context.getResources().getColor(R.color.extremedarkPurple), PorterDuff.Mode.SRC_ATOP);
			holder.icon.setColorFilter(filter);
			holder.title.setTextColor(context.getResources().getColor(R.color.extremedarkPurple));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}
}
