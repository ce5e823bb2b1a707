/*
 * Reply listing collections and their levels after a level change, with an int count in levelsOk.
 * It extends HactarResponse, and the lists are stored by reference with no copy.
 */
package net.alromex.protocols.json.play;

import java.util.List;

import net.alromex.protocols.json.session.HactarResponse;

/**
 * Returns all collections and their new levels due level upgrade.
 */
public class LevelUpdateResponse extends HactarResponse {
    private int levelsOk;

    private List<LevelInfoMsg> level;

    private List<CollectionInfoMsg> collection;

    public int getLevelsOk() {
        return levelsOk;
    }

    public void setLevelsOk(int pLevelsOk) {
        this.levelsOk = pLevelsOk;
    }

    public List<LevelInfoMsg> getLevel() {
        return level;
    }

    public void setLevel(List<LevelInfoMsg> lvl) {
        level = lvl;
    }

    public List<CollectionInfoMsg> getCollection() {
        return collection;
    }

    public void setCollection(List<CollectionInfoMsg> pCollection) {
        this.collection = pCollection;
    }

    @Override
    public String toString() {
        // Either list prints as empty text when null; the inherited fields are added through
        // super.toString.
        return "LevelUpdate[levelsOk" + levelsOk + ",level="
                + (level != null ? level : "") + ",collection="
                + (collection != null ? collection : "") + super.toString()
                + "]";
    }
}
