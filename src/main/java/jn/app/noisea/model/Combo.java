package jn.app.noisea.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A saved combo. playlistType 1 holds ambient sounds and 2 instrumentals; volumes holds one
 * slider position per slot and indices the chosen variant of each slot.
 */
public class Combo extends RealmObject {

    @PrimaryKey
    private String id;
    private String playListName;
    private int playlistType;
    private RealmList<Integer> volumes;
    private RealmList<Integer> indices;

    public String getPlayListName() {
        return playListName;
    }

    public void setName(String name) {
        playListName = name;
    }

    public int getPlaylistType() {
        return playlistType;
    }

    public void setType(int type) {
        playlistType = type;
    }

    public RealmList<Integer> getVolumes() {
        return volumes;
    }

    public void setVolumes(RealmList<Integer> volumes) {
        this.volumes = volumes;
    }

    public RealmList<Integer> getIndices() {
        return indices;
    }

    public void setIndices(RealmList<Integer> indices) {
        this.indices = indices;
    }
}
