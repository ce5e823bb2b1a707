package net.alromex.sgf;

import java.util.Collection;

/**
 * A property family that holds board objects and can add, delete and list them for a node.
 */
public interface BoardObjectSource {

	/**
	 * Adds the objects to the node.
	 * @return Copy of the value before the change, or null.
	 */
	public FamilyValue addBoardObject(GameEditor game, Node node, Collection<? extends BoardObject> target);

	/**
	 * Deletes the objects from the node.
	 * @return Copy of the value before the change, or null.
	 */
	public FamilyValue deleteBoardObject(GameEditor game, Node node, Collection<? extends BoardObject> target);

	/**
	 * Puts the visible objects of the node into target and the invisible ones into invisible.
	 * Either collection may be null.
	 */
	public void getBoardObjects(Game game, Node node, Collection<BoardObject> target, Collection<BoardObject> invisible);
}
