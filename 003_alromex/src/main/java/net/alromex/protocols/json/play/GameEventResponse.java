/*
 * Reply to a game event: the SGF text, the move played, responding and scoring flags, a score
 * string, two area strings, respond and hints strings, and level and collection lists. Four of the
 * strings (warea, barea, respond, hints) are stored raw, and their getters turn them into sets of
 * BoardPosition through posList, inherited from HactarResponse. Their setters therefore take a
 * String while the getters return a Set, so a round trip goes through that conversion.
 */
package net.alromex.protocols.json.play;

import java.util.List;
import java.util.Set;

import net.alromex.protocols.json.session.HactarResponse;
import net.alromex.sgf.BoardPosition;

/**
 * Answer for event command. The reply contains info: new score diagram after
 * move was placed to game or existing score diagram if game is ended.
 */
public class GameEventResponse extends HactarResponse {
    private String sgf;

    private PlayMoveMsg play;

    private boolean responding;

    private boolean scoring;

    private String score;

    /**
     * Stored raw; getWarea converts it on each call, so each call returns a new result from
     * posList.
     */
    private String warea;

    private String barea;

    private List<LevelInfoMsg> level;

    private List<CollectionInfoMsg> collection;

    /**
     * Like warea, barea and hints, kept as text; callers read it through getRespond as a position
     * set.
     */
    private String respond;

    private String hints;

    public boolean isResponding() {
        return responding;
    }

    public void setResponding(boolean pResponding) {
        this.responding = pResponding;
    }

    public boolean isScoring() {
        return scoring;
    }

    public void setScoring(boolean pScoring) {
        this.scoring = pScoring;
    }

    public String getSgf() {
        return sgf;
    }

    public void setSgf(String pSgf) {
        this.sgf = pSgf;
    }

    /**
     * Calls posList on every read; the parsed set is not cached, so changes made to it are not
     * written back to warea.
     */
    public Set<BoardPosition> getWarea() {
        return posList(warea);
    }

    public void setWarea(String pWarea) {
        this.warea = pWarea;
    }

    public Set<BoardPosition> getBarea() {
        return posList(barea);
    }

    public void setBarea(String pBarea) {
        this.barea = pBarea;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String pScore) {
        this.score = pScore;
    }

    public Set<BoardPosition> getRespond() {
        return posList(respond);
    }

    public void setRespond(String pRespond) {
        this.respond = pRespond;
    }

    public PlayMoveMsg getPlay() {
        return play;
    }

    public void setPlay(PlayMoveMsg pPlay) {
        this.play = pPlay;
    }

    public Set<BoardPosition> getHints() {
        return posList(hints);
    }

    public void setHints(String pHints) {
        this.hints = pHints;
    }

    public List<LevelInfoMsg> getLevel() {
        return level;
    }

    public void setLevel(List<LevelInfoMsg> pLevel) {
        this.level = pLevel;
    }

    public List<CollectionInfoMsg> getCollection() {
        return collection;
    }

    public void setCollection(List<CollectionInfoMsg> pCollection) {
        this.collection = pCollection;
    }
}
