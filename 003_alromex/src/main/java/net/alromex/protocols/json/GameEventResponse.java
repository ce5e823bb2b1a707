package net.alromex.protocols.json;

import java.util.List;
import java.util.Set;

import net.alromex.sgf.BoardPosition;

/**
 * Game state update; every field is optional and nulls mean the server did not send that part.
 */
public class GameEventResponse extends HactarResponse {
// ************** Instance Variables **************
	private String sgf;
	//{"sgf":"(;GM[1]FF[4]SZ[19]KM[0];B[aa];W[ba])","responding":false,"scoring":false}
	
	private PlayMoveMsg play;
	//{"play":{"n":165,"p":"ah","c":"w"}}
	
	private boolean responding;
	/**
	 * Primitive flags read as false when the JSON leaves them out.
	 */
	private boolean scoring;
	private String score;
	/**
	 * Area, respond and hints fields are stored as raw strings of two-letter SGF coordinates and
	 * parsed on each get.
	 */
	private String warea;
	private String barea;
	private List<LevelInfoMsg> level;	
	private List<CollectionInfoMsg> collection;	
	private String respond;
	private String hints;
	
// ************** Methods **************

	/**
	 * @return the responding
	 */
	public boolean isResponding() {
		return responding;
	}
	/**
	 * @param pResponding the responding to set
	 */
	public void setResponding(boolean pResponding) {
		this.responding = pResponding;
	}
	/**
	 * @return the scoring
	 */
	public boolean isScoring() {
		return scoring;
	}
	/**
	 * @param pScoring the scoring to set
	 */
	public void setScoring(boolean pScoring) {
		this.scoring = pScoring;
	}
	/**
	 * @return the sgf
	 */
	public String getSgf() {
		return sgf;
	}
	/**
	 * @param pSgf the sgf to set
	 */
	public void setSgf(String pSgf) {
		this.sgf = pSgf;
	}

	/**
	 * @return the white area positions, or null if none given
	 */
	public Set<BoardPosition> getWarea() {
		// A new set is built on every call, so changes to it are not kept.
		return posList(warea);
	}
	/**
	 * @param pWarea the white area as SGF coordinate pairs
	 */
	public void setWarea(String pWarea) {
		this.warea = pWarea;
	}
	
	/**
	 * @return the black area positions, or null if none given
	 */
	public Set<BoardPosition> getBarea() {
		return posList(barea);
	}
	/**
	 * @param pBarea the black area as SGF coordinate pairs
	 */
	public void setBarea(String pBarea) {
		this.barea = pBarea;
	}	
	/**
	 * @return the score
	 */
	public String getScore() {
		return score;
	}
	
	/**
	 * @param pScore the score to set
	 */
	public void setScore(String pScore) {
		this.score = pScore;
	}
	
	/**
	 * @return the respond
	 */
	public Set<BoardPosition> getRespond() {
		// Returns null when no respond string was sent, and an empty set for an empty string.
		return posList(respond);
	}
	
	/**
	 * @param pRespond the respond to set
	 */
	public void setRespond(String pRespond) {
		this.respond = pRespond;
	}
	
	/**
	 * @return the play
	 */
	public PlayMoveMsg getPlay() {
		return play;
	}
	
	/**
	 * @param pPlay the play to set
	 */
	public void setPlay(PlayMoveMsg pPlay) {
		this.play = pPlay;
	}
	
	

	/**
	 * @return the hints
	 */
	public Set<BoardPosition> getHints() {
		return posList(hints);
	}
	
	/**
	 * @param pHints the hints to set
	 */
	public void setHints(String pHints) {
		this.hints = pHints;
	}
	
	
	/**
	 * @return the level
	 */
	public List<LevelInfoMsg> getLevel() {
		return level;
	}
	
	/**
	 * @param pLevel the level to set
	 */
	public void setLevel(List<LevelInfoMsg> pLevel) {
		this.level = pLevel;
	}
	
	/**
	 * @return the collection
	 */
	public List<CollectionInfoMsg> getCollection() {
		return collection;
	}
	
	/**
	 * @param pCollection the collection to set
	 */
	public void setCollection(List<CollectionInfoMsg> pCollection) {
		this.collection = pCollection;
	}
}
