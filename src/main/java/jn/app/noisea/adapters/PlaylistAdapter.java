/*
 * Shows saved Combo playlists and loads one into MusicService when a row or its edit button is
 * tapped. loadPlaylist copies the playlist's volumes and variant indices into MusicService's
 * static arrays, sets which mode is playing and pauses everything. applyPlaylist then creates and
 * starts a player for each entry with a non-zero volume: ambient players for type 1, meditation
 * tracks through playMeditation for type 2. A row tap plays and highlights, the edit button also
 * opens a player screen chosen by the type, and the delete button removes matching Combo records
 * from the default Realm.
 */
package jn.app.noisea.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import jn.app.noisea.Application.NoiseApplication;
import jn.app.noisea.OperaActivity;
import jn.app.noisea.SoundComboActivity;
import jn.app.noisea.model.Combo;
import jn.app.noisea.services.MusicService;
import jn.app.noisili.R;

public class PlaylistAdapter extends RecyclerView.Adapter{


    /**
     * The row drawn with the highlighted background. -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    //Data for playing a playlist
    private ArrayList<Integer> volumes;
    /**
     * Variant indices read in step with volumes, so for type 1 the two lists pair up by position.
     */
    private ArrayList<Integer> indices;

    private String currentName;

    /**
     * Set before each loadPlaylist call. openPlayerActivity starts a new screen only when this is
     * true.
     */
    private boolean playRequested = false;
    /**
     * 1 marks an ambient playlist and 2 a meditation playlist. Any other value changes no players
     * or arrays, apart from pausing everything and possibly showing the notification.
     */
    private int playlistType = 0;
    private String playlistName = null;

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public ImageButton deleteButton,editButton;
        public ConstraintLayout listItem;

        public ViewHolder(View view){
            super(view);
            nameText = (TextView)view.findViewById(R.id.txt_playlist_name);
            deleteButton = (ImageButton)view.findViewById(R.id.imgbtn_delete);
            editButton = (ImageButton)view.findViewById(R.id.imgbtn_edit);
            listItem = (ConstraintLayout)view.findViewById(R.id.cnstrnt_listId);

        }
    }

    private List<Combo> playlists;
    private Context context;

    /**
     * Keeps the given list itself, and the positions captured by the listeners index into it.
     */
    public PlaylistAdapter(List<Combo> objects, Context context){
        playlists = objects;
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder)holder,position);
    }


    @Override
    public int getItemCount() {
        return playlists.size();
    }



    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_layout, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {
        Combo combo = playlists.get(position);
        holder.nameText.setText(combo.getPlayListName());
        holder.listItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if(holder.listItem.getBackground()!=context.getResources().getDrawable(R.drawable.buy_button_style)) {
                    // Marks this row, then loads and plays its playlist without opening another
                    // screen. Rebinding all rows afterwards moves the highlight.
                    selectedPosition = position;
                    playRequested = false;
                    loadPlaylist(position);
                    notifyDataSetChanged();
                }
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every Combo with this row's name is deleted in one transaction, so two playlists
                // that share a name are removed together. The Realm instance is closed after the
                // commit.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                RealmResults playlist = realm.where(Combo.class)
                        .equalTo("playListName",playlists.get(position).getPlayListName())
                        .findAll();
                if (playlist != null && !playlist.isEmpty() )
                    playlist.deleteAllFromRealm();
                realm.commitTransaction();
                realm.close();
                notifyDataSetChanged();
            }
        });

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before loading so that applyPlaylist ends by opening the player screen for
                // this playlist.
                playRequested = true;
                loadPlaylist(position);
            }
        });

        // Each bind resets the row's background, so only selectedPosition keeps the highlight.
        if(selectedPosition==position)
            holder.listItem.setBackground(context.getResources().getDrawable(R.drawable.buy_button_style));
        else
            holder.listItem.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The order matters here. MusicService's arrays are filled and the playing flags are set
     * before pauseAll silences the current sounds, and only then does applyPlaylist start the new
     * ones.
     */
    private void loadPlaylist(int pos){

        if(!MusicService.notificationShown)
            MusicService.showNotification(2);

        Combo playlist = playlists.get(pos);
        volumes = new ArrayList<>();
        indices = new ArrayList<>();
        playlistType = playlist.getPlaylistType();
        System.out.println("=======================CODE======================"+playlistType);
        System.out.println("=======================NAME======================"+playlist.getPlayListName());
        playlistName = playlist.getPlayListName();

        volumes.addAll(playlist.getVolumes());
        indices.addAll(playlist.getIndices());


        // The loop runs over volumes, so for type 1 indices must have at least as many entries.
        // Slot i is the sound at position i in MusicService's arrays.
        for(int i=0;i<volumes.size();i++){
            if(playlistType==1)
            {
                MusicService.ambientVolumes[i] = volumes.get(i);
                MusicService.ambientVariants[i] = indices.get(i);
            }
            else
            if(playlistType==2)
            {
                MusicService.volumes[i]=volumes.get(i);
            }
        }



        if(playlistType==1){
            MusicService.ambientPlaying=true;
            MusicService.meditationPlaying=false;
        }
        else
        if(playlistType==2){
            MusicService.ambientPlaying=false;
            MusicService.meditationPlaying=true;
        }

        MusicService.pauseAll();
        currentName = playlists.get(pos).getPlayListName();

        applyPlaylist(volumes);

    }

    /**
     * Starts the player screen in a fresh task that replaces the current one, with DATA set to
     * PLAYLIST and NAME set to the playlist name. Nothing happens unless playRequested is true and
     * the type is 1 or 2.
     */
    private void openPlayerActivity(String name){
        if(playlistType==1){
            if(playRequested){
                context.startActivity(new Intent(context,
                        SoundComboActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("DATA", "PLAYLIST")
                        .putExtra("NAME",name));
            }

        }

        if(playlistType==2){
            if(playRequested){
                context.startActivity(new Intent(context,
                        OperaActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .putExtra("DATA","PLAYLIST")
                        .putExtra("NAME",name));
            }

        }
    }

    /**
     * Takes the volume list. The variant indices come from the indices field, so loadPlaylist must
     * fill that field first.
     */
    private void applyPlaylist(ArrayList<Integer> playlist){

        if(!MusicService.notificationShown)
            MusicService.showNotification(1);

        if(playlistType==1){
            MusicService.ambientPlaying = true;
            MusicService.meditationPlaying = false;
        }
        else
        if(playlistType==2){
            MusicService.ambientPlaying = false;
            MusicService.meditationPlaying = true;
        }

        if(playlistType==1) {
            for(int i=0; i<playlist.size(); i++){
                // A zero volume means the sound is off in this playlist, so no player is created
                // for it and its slot is left as it was.
                if(playlist.get(i)!=0){
                    // Position i picks the sound array in the same 0 to 13 order that
                    // CardAdapter.playMusic uses, and indices.get(i) picks the variant within that
                    // array.
                    if(i==0){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.beachSounds[indices.get(i)]);
                    }else if(i==1){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.crowdSounds[indices.get(i)]);
                    }else if(i==2){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.fanSounds[indices.get(i)]);
                    }else if(i==3){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.fireSounds[indices.get(i)]);
                    }else if(i==4){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.forestSounds[indices.get(i)]);
                    }else if(i==5){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.rainSounds[indices.get(i)]);
                    }else if(i==6){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.nightSounds[indices.get(i)]);
                    }else if(i==7){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.riverSounds[indices.get(i)]);
                    }else if(i==8){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.waterSounds[indices.get(i)]);
                    }else if(i==9){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.thunderSounds[indices.get(i)]);
                    }else if(i==10){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.trainSounds[indices.get(i)]);
                    }else if(i==11){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.windSounds[indices.get(i)]);
                    }else if(i==12){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.waterfallSounds[indices.get(i)]);
                    }else if(i==13){
                        MusicService.ambientPlayers[i] = MediaPlayer.create(NoiseApplication.getAppContext(), MusicService.windchimeSounds[indices.get(i)]);
                    }
                    // The arrays are written again here so they match the players that are
                    // actually started.
                    MusicService.ambientVolumes[i]=playlist.get(i);
                    MusicService.ambientVariants[i]=indices.get(i);
                    //Start the player
                    MusicService.ambientPlayers[i].setLooping(true);
                    // Same curve as in CardAdapter: volume 50 gives 1 - log(51)/log(101) ≈ 0.15,
                    // and 100 gives full volume 1.
                    float	attenuation=(float)(Math.log(101-MusicService.ambientVolumes[i])/Math.log(101));
                    MusicService.ambientPlayers[i].setVolume(1-attenuation,1-attenuation);
                    MusicService.ambientPlayers[i].start();
                }

            }
        }else if(playlistType==2){
            System.out.println("=======================INSIDE CODE 2");
            for(int i=0; i<playlist.size(); i++){
                System.out.println("======================VOLUME===="+String.valueOf(playlist.get(i)));
                // Silent meditation tracks are skipped. For the others, the attenuation itself,
                // not 1 minus it, is passed to playMeditation.
                if(playlist.get(i)!=0)
                {
                    System.out.println("======================CONDITION TRUE");
                    // For volume 50, playMeditation receives attenuation = log(51)/log(101) ≈ 0.85.
                    float    attenuation=(float)(Math.log(101-playlist.get(i))/Math.log(101));
                    MusicService.playMeditation(i,attenuation);
                }
            }
        }

        // Type 0 never opens a screen. For the other types, openPlayerActivity still checks the
        // type and playRequested.
        if(playlistType!=0)
            openPlayerActivity(playlistName);

    }
}
