package net.alromex.sgf.search.engine;

/**
 * One text property of a packed game, kept for text search: the SGF property id, as "C" for a
 * comment or "N" for a node name, and its text.
 */
public class PackedSGFValue {
	/**
	 * Both fields are set only in the constructor, with no null check.
	 */
	private final String id;
	private final String value;

	public PackedSGFValue(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
