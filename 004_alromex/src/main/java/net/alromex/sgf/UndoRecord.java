package net.alromex.sgf;

/**
 * One reversible edit of the game tree; it holds the affected locations, where they sat under
 * their parent and copies of their node data so the edit can be undone and redone.
 */
public class UndoRecord {

    static final int OPERATION_ADD_NODE = 1;
    static final int OPERATION_DELETE_NODE = 2;
    static final int OPERATION_CHANGE_PROPERTY = 3;

    private Game game;

    /** Location at undo point.
     */
    private Location undoLocation;

    private Location redoLocation;

    /** Type of this undo record. */
    private int type;

    /** The target of this undo record. */
    private Location[] target;

    /** The parent of the target node. */
    private Location parent;

    /** The position of the target among its sibling nodes. */
    private int[] targetPos;

    /** The new location after the operation has been executed. */
    private Location newLocation;

    private Node.NodeDataCopy[] undoData;

    private boolean redoOk;

    private Node.NodeDataCopy[] redoData;


    /** Creates a new instance of UndoRecord
     * @param thisType Type of the operation
     * @param thisTarget THe target location that will be affected
     * @param newLoc New location after the operation has been done
     */
    public UndoRecord(Game thisGame, int thisType, Location thisTarget, Location newLoc) {
        redoOk = false;
        game = thisGame;
        type = thisType;
        target = new Location[] { thisTarget };
        // Node data is copied at construction, so undo restores the state from before the
        // operation.
        undoData = valueCopy(target);

        // Property changes keep the tree shape, so no parent, position or new location is recorded
        // for them.
        if (type != OPERATION_CHANGE_PROPERTY) {
            parent = thisTarget.getParent();
            // The position is taken from the parent now, before the operation moves or removes the
            // target.
            targetPos = new int[] { parent.getIndex(thisTarget) };
            newLocation = newLoc;
        }

    }

    /**
     * Same as the first constructor, but the caller gives the sibling position instead of reading
     * it from the parent.
     */
    public UndoRecord(Game thisGame, int thisType, Location thisTarget, Location newLoc,
            int pos) {
        redoOk = false;
        game = thisGame;
        type = thisType;
        target = new Location[] { thisTarget };
        undoData = valueCopy(target);

        if (type != OPERATION_CHANGE_PROPERTY) {
            parent = thisTarget.getParent();
            targetPos = new int[] { pos };
            newLocation = newLoc;
        }

    }

    /**
     * Several targets under one parent; the positions array is read by index alongside the targets
     * array.
     */
    public UndoRecord(Game thisGame, int thisType, Location thisParent,
            Location[] thisTarget, Location newLoc, int[] pos) {
        redoOk = false;
        game = thisGame;
        type = thisType;

        target = thisTarget;
        undoData = valueCopy(target);

        if (type != OPERATION_CHANGE_PROPERTY) {
            parent = thisParent;
            targetPos = pos;
            newLocation = newLoc;
        }
    }


    public int getType() {
        return type;
    }


    /** Sets the location after the operation has been undone.
     */
    void setUndoLocation (Location loc) {
        undoLocation = loc;
    }


    /** Returns the data, flag and property arrays to be stored
     * to this undo record
     */
    private Node.NodeDataCopy [] valueCopy (Location[] targets) {
        // Entries for targets that are not Node instances stay null.
        Node.NodeDataCopy [] newValue = new Node.NodeDataCopy[targets.length];

        for (int i = 0; i < targets.length; i++) {
            Location loc = targets[i];
            if (loc instanceof Node) {
                Node node = (Node) loc;
                final Node.NodeDataCopy data = node.getDataClone();
                newValue[i] = data;
            }
        }

        return newValue;
    }


    /**
     * Undoes the operation and returns the location to show afterwards, or null for a property
     * change.
     */
    public Location undoIt(Game expectedGame, Location loc) {
        assert game == expectedGame;

        // The redo data is captured only on the first undo, so it holds the state produced by the
        // operation itself.
        if (!redoOk) {
            redoData = valueCopy(target);
            redoOk = true;
        }

        redoLocation = loc;

        switch (type) {
        case OPERATION_ADD_NODE:
            // Undoing an add deletes the added locations and moves to the location recorded at
            // construction.
            game.performDeleteLocation(parent, target, targetPos, newLocation);
            return newLocation;

        case OPERATION_DELETE_NODE:
            // Todo: Remember location from undo to redo if possible.
            game.performAddLocation(parent, target, targetPos);
            game.performRestoreValue(target, undoData);
            return target[0];

        case OPERATION_CHANGE_PROPERTY:
            game.performRestoreValue(target, undoData);
            return null;
        default:
            // Should not come here.
            return (undoLocation != null ? undoLocation : target[0]);
        }
    }


    /**
     * Replays the operation with the data captured on the first undo, so undoIt must have run
     * before this.
     */
    public Location redoIt (Game expectedGame) {
        assert game == expectedGame;
        switch (type) {
        case OPERATION_ADD_NODE:
            game.performAddLocation(parent, target, targetPos);
            game.performRestoreValue(target, redoData);
            // With no targets there is no target[0], so the parent is returned instead.
            if (target.length == 0) {
                return parent;
            } else {
                return target[0];
            }

        case OPERATION_DELETE_NODE:
            // Todo: Remember location from undo to redo if possible.
            game.performDeleteLocation(parent, target, targetPos, newLocation);
            return newLocation;
        case OPERATION_CHANGE_PROPERTY:
            game.performRestoreValue(target, redoData);
            return null;
        default:
            // Falls back to the location passed to the last undo.
            return redoLocation;
        }
    }
}
