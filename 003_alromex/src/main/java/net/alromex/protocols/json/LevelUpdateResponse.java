package net.alromex.protocols.json;

import java.util.List;

/**
 * Result of a level update, with the changed levels and collections.
 */
public class LevelUpdateResponse extends HactarResponse {
// ************** Instance Variables **************
	private int levelsOk;
	private List<LevelInfoMsg> level;
	private List<CollectionInfoMsg> collection;

// ************** Methods **************
	
	/**
	 * @return the levelsOk
	 */
	public int getLevelsOk() {
		// Defaults to 0 when the key is absent.
		return levelsOk;
	}
	
	/**
	 * @param pLevelsOk the levelsOk to set
	 */
	public void setLevelsOk(int pLevelsOk) {
		this.levelsOk = pLevelsOk;
	}
	
	/**
	 * @return the level
	 */
	public List<LevelInfoMsg> getLevel() {
		return level;
	}
	
	/**
	 * @param lvl the level to set
	 */
	public void setLevel(List<LevelInfoMsg> lvl) {
		this.level = lvl;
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
	
	@Override
	public String toString() {
		String str = "LevelUpdate[";
		// No equals sign follows this label, so a value of 3 prints as "levelsOk3".
		str+= "levelsOk" +levelsOk;
		str+= ",level=" + (level != null ? level : "");
		str+= ",collection=" + (collection != null ? collection : "");
		str+= super.toString();
		str+= "]";
		return str;
	}
	
	
}
