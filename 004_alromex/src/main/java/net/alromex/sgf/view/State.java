/*
 * Holds per-node flags for drawing a diagram and turns them, together with the diagram's
 * generation settings and the current figure, into yes/no rendering decisions. Callers set the
 * figure, in-diagram, include-numbers, nodes-left and cache-update flags while walking nodes, and
 * the is* queries read them. In print generation the figure's own settings win where a figure is
 * set; otherwise generation defaults or the show-last-numbers window decide. clear resets every
 * flag except cacheUpdate.
 */
package net.alromex.sgf.view;

import net.alromex.sgf.property.ValueFigure;

public class State {
    private Diagram diag;

    private boolean inDiagram;
    private boolean includeNumbers;

    /**
     * Stays 9999 until setNodesLeft is called. isCurrentNode is true only at 0, and the
     * last-numbers checks compare this against getShowLastNumbers.
     */
    private int nodesLeft = 9999;
    private boolean cacheUpdate;
    private ValueFigure figure;

    public State(Diagram d) {
        diag = d;
    }

    public void clear() {
        figure = null;
        nodesLeft = 9999;
        inDiagram = false;
        includeNumbers = false;
    }

    // === State management

    public DiagramGeneration getGeneration() {
        return diag.getGeneration();
    }

    public boolean isCacheUpdate() {
        return cacheUpdate;
    }

    public void setCacheUpdate(boolean cacheUpdate) {
        this.cacheUpdate = cacheUpdate;
    }

    public ValueFigure getFigure() {
        return figure;
    }

    // Set at begin of new figure
    public void setFigure(ValueFigure f) {
        figure = f;
    }

    public boolean isScaleNumbers() {
        if (getGeneration().isPrintGeneration() && getFigure() != null) {
            return getFigure().isScaleNumbers();
        }
        return getGeneration().isScaleNumbersDefault();
    }

    /**
     * True at the node where nodesLeft reaches 0, but never while a cache update is running.
     */
    public boolean isCurrentNode() {
        return !cacheUpdate && nodesLeft == 0;
    }

    public boolean isInDiagram() {
        return inDiagram;
    }

    public void setInDiagram(boolean inDiagram) {
        this.inDiagram = inDiagram;
    }

    public int getNodesLeft() {
        return nodesLeft;
    }

    public void setNodesLeft(int left) {
        this.nodesLeft = left;
    }

    public boolean isIncludeNumbers() {
        return includeNumbers;
    }

    public void setIncludeNumbers(boolean numberMoves) {
        this.includeNumbers = numberMoves;
    }

    /**
     * A node counts as active when it is numbered or inside the diagram; most queries below return
     * early for inactive nodes.
     */
    public boolean isActiveNode() {
        return isIncludeNumbers() || isInDiagram();
    }

    /**
     * Outside print generation, numbers show only inside the last window: with getShowLastNumbers
     * 3, nodesLeft 0, 1 and 2 show and 3 does not. In print generation with a figure, both
     * includeNumbers and the figure's flag are required.
     */
    public boolean isVisibleNumbers() {
        if (!isActiveNode()) return false;

        if (getGeneration().isPrintGeneration()) {
            if (getFigure() != null) {
                return isIncludeNumbers() && getFigure().isShowNumbers();
            }
            return true;
        }
        if (getNodesLeft() < getGeneration().getShowLastNumbers()) {
            return true;
        }
        return false;
    }

    /**
     * Cache updates and inactive nodes answer true; only print generation can answer false,
     * through the figure's setting or when no figure is set.
     */
    public boolean isRemoveCaptured() {
        if (cacheUpdate) {
            return true;
        }
        if (!isActiveNode()) {
            return true;
        }

        if (getGeneration().isPrintGeneration()) {
            if (getFigure() != null) {
                return getFigure().isRemoveCaptured();
            }
            return false;
        }
        return true;
    }

    public boolean isGenerateMarking() {
        if (isCurrentNode()) return true;
        if (!isActiveNode()) return false;
        return getGeneration().isCollectMarking();
    }

    public boolean isCollectComment() {
        if (!isInDiagram()) return false;
        return getGeneration().isCollectComment();
    }

    public boolean isShowErrors() {
        if (isCurrentNode() || isActiveNode()) return true;
        return !getGeneration().isPrintGeneration() && isInDiagram();
    }

    /**
     * Never in print generation; otherwise at the current node or within the same last-numbers
     * window that isVisibleNumbers uses.
     */
    public boolean isCollectCaptured() {
        if (getGeneration().isPrintGeneration()) {
            return false;
        }
        return isCurrentNode() || getNodesLeft() < getGeneration().getShowLastNumbers();
    }
}
