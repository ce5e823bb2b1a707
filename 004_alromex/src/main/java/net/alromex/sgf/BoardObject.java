package net.alromex.sgf;

import java.io.Serializable;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.view.BoardTransform;

/**
 * An object drawn on the board: a move, a setup stone, a markup, a label, an arrow, a dimmed
 * point, a territory point or a view point. It belongs to the property value of one node and
 * is serialized with it when a game is copied.
 */
public interface BoardObject extends Cloneable, Serializable {

	/** Types of the objects edited in move mode. */
	public static final String[] FILTER_MOVE = { "Move" };

	/** Types of the objects edited in setup mode. */
	public static final String[] FILTER_SETUP = { "Setup" };

	/** Types of the objects edited in mark mode. */
	public static final String[] FILTER_MARK = { "Markup", "Label", "Dimming", "Arraw" };

	/** Types of the objects edited in territory mode. */
	public static final String[] FILTER_TERRITORY = { "Territory" };

	/** Types of the objects whose positions decide the area a diagram has to show. */
	public static final String[] FILTER_SHOWCRIT = { "Move", "Setup", "Markup", "Label", "Arraw" };

	/** Clones this object; the clone has no property value. */
	public Object clone();

	/** Returns the property value this object belongs to. */
	public FamilyValue getFamilyValue();

	/** Sets the property value this object belongs to. */
	public void setFamilyValue(FamilyValue val);

	/** Returns the node of the property value, or null. */
	public Node getNode();

	/** Returns the property family that stores this kind of object. */
	public GenericPropertyFamily getFamily();

	/** Returns the position or the start position of this object. */
	public BoardPosition getPosition();

	/** Sets the position or the start position of this object. */
	public void setPosition(BoardPosition pos);

	/** Returns the end position of this object. */
	public BoardPosition getEndPosition();

	/** Sets the end position of this object. */
	public void setEndPosition(BoardPosition endPosition);

	/** Checks whether this object lies in the given rectangle of board coordinates. */
	public boolean isSelectedWith(double x1, double y1, double x2, double y2);

	/** Checks whether this object lies in the given area. */
	public boolean isSelectedWith(BoardArea area);

	/** Checks whether this object can be transformed. */
	public boolean canTransform(BoardTransform trans, GameConf conf);

	/** Transforms this object. */
	public void transform(BoardTransform trans, GameConf conf);

	/** Checks whether this object has the given type code. */
	public boolean includeThis(String key);

	/** Checks whether the type of this object is one of the given types. */
	public boolean isOneOfTypes(String[] types);

	/** Returns the type of this object as a single word. */
	public String getType();

	/** Returns the SGF type code of this object. */
	public String getTypeCode();
}
