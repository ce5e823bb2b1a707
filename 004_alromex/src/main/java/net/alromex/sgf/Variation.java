package net.alromex.sgf;

/** A Class to present a variation of Go game.
 */
public final class Variation extends Location {

    /**
     * A variation's cached properties are refreshed only when the game version differs from
     * gameVersion.
     */
    private Game game;

    private int gameVersion;

    public Variation (Game g) {
        game = g;
    }


    @Override
    void setParent(Game newGame, Location node) {
        super.setParent(newGame, node);
        game = newGame;
        if (node != null) {
            // Setting this one below the current version forces the next updateCached to recompute
            // after a reparent.
            gameVersion = game.getVersion() - 1;
        }
    }


    /** Sets new cached properties to this variation. */
    public void updateCached() {
        // Without a game, or with an unchanged version, the cached values are kept.
        if ( game == null || gameVersion == game.getVersion() ) {
            return;
        }
        gameVersion = game.getVersion();
        game.updateCachedVariation(this);
    }


    @Override
    Location getLocationCopy() {
        // The copy is not tied to any game until setParent is called on it.
        return new Variation(null);
    }


    public Node getNodeAt (int Index) {
        return ((Node)getChildAt (Index));
    }


    //TODO: These should be in node so that user trees wont see this
    //

    /** Returns the node that is the predecessor node of variations.
     * Two parent nodes exists: the one that is main line and
     * one that is sister variation of all of the variations
     * of this node.
     */
    public Node getParentNode() {
        return (Node) getParent();
    }


    /** Returns the parent of this variation.
     * @param sib True if we want the sibling parent and not
     * the main line parent.
     * @return The parent node.
     */
    public Node getParentNode(boolean sib) {
        if (sib) {
            return getSiblingParent();
        }
        return getParentNode();
    }


    /**
     * The sibling parent is the node after the main line parent, or null when there is no parent.
     */
    public Node getSiblingParent() {
        Node loc = getParentNode();
        if (loc == null) {
            return null;
        }
        return (Node) loc.getNext();
    }


    /**
     * Fails on an empty variation, because the index would be -1.
     */
    public Node getLastNode() {
        return getNodeAt(getChildCount() - 1);
    }
}
