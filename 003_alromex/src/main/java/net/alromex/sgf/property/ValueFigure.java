package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;

/**
 * Property value for the FG (figure) property.
 * <p/>
 * Besides the figure start flag, this value holds the viewed area,
 * move number settings and the diagram elements to print.
 */

public class ValueFigure extends ValueTextBase {
    // ---- constants ----
    public static final int SGF_PRINT_NUMBER_NONE = 0;
    /**
     * Values mirror what getPrintNumbersSGF returns and setPrintNumbersSGF accepts; any value
     * other than NONE or ASIS means scaled numbers.
     */
    public static final int SGF_PRINT_NUMBER_ASIS = 1;
    public static final int SGF_PRINT_NUMBER_MOD = 2;

    /**
     * Keys in the text value map; they exist only while this value starts a figure.
     */
    private static final String TITLE_ID = "FGt";
    private static final String EXPORT_ID = "EXid";

    // ---- attributes ----
    /**
     * determine whether this node is a start of a figure sequence or not
     */
    private boolean startFigure = false;

    private DiagramElements elements;

    /**
     * points to show
     */
    private BoardObjectArray<BoardView> hidden = null;

    /**
     * if true, whole board should be visible, and bounds will be ignored
     */
    private boolean showWholeBoard = false;

    /**
     * precomputed visible (printed bounds area) for transform etc
     */
    private BoardArea visibleArea = null;

    /**
     * Adjust move number
     */
    private Integer newNumber;

    /**
     * whether to print the move numbers
     */
    private boolean showNumbers = true;
    /**
     * whether to scale move numbers
     */
    private boolean scaleNumbers = true;

    /**
     * whether to remove captured stones
     */
    private boolean removeCaptured = false;

    private boolean includePastToDiagram = false;
    /**
     * Stored and returned without any check here; null means unset.
     */
    private Integer includePastMoves;

    public ValueFigure() {
        super(false);
    }

    public ValueFigure(boolean newFigure) {
        super(false);

        setStartFigure(newFigure);
    }

    @Override
    public Object clone() {
        ValueFigure v = (ValueFigure) super.clone();

        // The view list and diagram elements are cloned so the copy does not share them with the
        // original.
        v.hidden = v.cloneArray(hidden);
        if (elements != null) {
            v.elements = (DiagramElements) elements.clone();
        }

        return v;
    }

    public boolean treeDataChanges() {
        return true;
    }

    /**
     * get int option for PrintNumbers based on settings
     */
    public int getPrintNumbersSGF() {
        if (!showNumbers)
            return SGF_PRINT_NUMBER_NONE;
        // Scaling is only reported when numbers are shown; NONE hides the scale flag.
        if (isScaleNumbers()) {
            return SGF_PRINT_NUMBER_MOD;
        } else {
            return SGF_PRINT_NUMBER_ASIS;
        }
    }

    /* 
      * @return true if we need to show whole board
      */
    public boolean getShowWholeBoard() {
        return showWholeBoard;
    }

    /* 
      * @return whether this node starts a figure or not
      */
    public boolean isStartFigure() {
        return startFigure;
    }

    /**
     * Returns the list of BoardView entries for the viewed points of the figure.
     *
     * @return the list containing the board view
     */
    public BoardObjectArray<BoardView> getView() {
        return hidden;
    }

    /**
     * Returns the area built from the viewed points, computed on first use.
     *
     * @return the visible area, or null if no points are set
     */
    public BoardArea getVisibleArea() {
        // Cached until setView clears it; null view gives null, while an empty view gives an empty
        // area.
        if (visibleArea == null && hidden != null) {
            ArrayList<BoardPosition> pos = new ArrayList<>();
            BoardObjectArray<BoardView> arr = getView();

            if (arr != null) {
                for (BoardView boardView : arr) {
                    pos.add(boardView.getPosition());
                }
            }

            visibleArea = new ComplexArea(pos);
        }

        return visibleArea;
    }

    /**
     * Sets the viewed points from the given area
     */
    public void setVisibleArea(BoardArea a) {
        setViewedPoints(a != null ? a.getPointSet() : null);
    }

    /**
     * Set printing numbers SGF option
     *
     * @param printNumbers sgf option mode
     */
    public void setPrintNumbersSGF(int printNumbers) {
        if (printNumbers == SGF_PRINT_NUMBER_NONE) {
            showNumbers = false;
        } else {
            showNumbers = true;
            // NONE leaves scaleNumbers unchanged, so switching back to a shown mode needs an
            // explicit mode.
            setScaleNumbers(printNumbers != SGF_PRINT_NUMBER_ASIS);
        }
    }

    /**
     * Sets whether we need to show whole board
     */
    public void setShowWholeBoard(boolean showWholeBoard) {
        this.showWholeBoard = showWholeBoard;
    }

    /* 
     * @param startFigure boolean -- this node starts the definition of a Figure object
     */
    public void setStartFigure(boolean startFigure) {
        this.startFigure = startFigure;

        // Starting a figure seeds empty title and export name so getters return "" rather than
        // null; ending it drops them, so a later start loses the old title.
        if (startFigure) {
            if (!getTextValues().containsKey(TITLE_ID)) {
                getTextValues().put(TITLE_ID, "");
            }
            if (!getTextValues().containsKey(EXPORT_ID)) {
                getTextValues().put(EXPORT_ID, "");
            }
        } else {
            getTextValues().remove(TITLE_ID);
            getTextValues().remove(EXPORT_ID);
        }
    }

    /**
     * Sets the list of viewed points
     */
    public void setView(BoardObjectArray<BoardView> view) {
        this.hidden = replaceBoardObjectArray(hidden, view);
        // Drops the cached area so getVisibleArea rebuilds it from the new view.
        visibleArea = null;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyFigure.getFamilyFigure();
    }

    public boolean isPrintTitle() {
        // getElements creates default elements on first use, so these accessors never see null.
        return getElements().isTitle();
    }

    public void setPrintTitle(boolean printTitle) {
        getElements().setTitle(printTitle);
    }

    /**
     * Return whether we should add a move range to the figure title
     */
    public boolean isAddMoveRange() {
        return getElements().isAddMoveRange();
    }

    public void setAddMoveRange(boolean addRange) {
        getElements().setAddMoveRange(addRange);
    }

    public boolean isPrintCoordinates() {
        return getElements().isCoordinates();
    }

    public void setPrintCoordinates(boolean printCoordinates) {
        getElements().setCoordinates(printCoordinates);
    }

    public boolean isRemoveCaptured() {
        return removeCaptured;
    }

    public void setRemoveCaptured(boolean remove) {
        removeCaptured = remove;
    }

    public boolean isIncludePastToDiagram() {
        return includePastToDiagram;
    }

    public void setIncludePastToDiagram(boolean inc) {
        this.includePastToDiagram = inc;
    }

    public Integer getIncludePastMoves() {
        return includePastMoves;
    }

    public void setIncludePastMoves(Integer inc) {
        this.includePastMoves = inc;
    }


    public String getDiagramTitle() {
        // Null here means "not a figure start", distinct from "" for a start with no title.
        if (!isStartFigure()) {
            return null;
        }

        final String title = (String) getTextValues().get(TITLE_ID);
        if (title == null) {
            return "";
        }

        return title;
    }

    public void setDiagramTitle(String diagramTitle) {
        // Silently ignored unless this node starts a figure; call setStartFigure(true) first.
        if (!isStartFigure()) {
            return;
        }

        getTextValues().put(TITLE_ID, diagramTitle);
    }

    public String getExportName() {
        if (!isStartFigure()) {
            return null;
        }

        final String exportName = (String) getTextValues().get(EXPORT_ID);
        if (exportName == null) {
            return "";
        }
        return exportName;
    }

    public void setExportName(String name) {
        if (!isStartFigure()) {
            return;
        }

        getTextValues().put(EXPORT_ID, name);
    }

    public Integer getNewNumber() {
        return newNumber;
    }

    public void setNewNumber(Integer newNumber) {
        this.newNumber = newNumber;
    }

    /**
     * Return flag to indicate we should print an exception list
     */
    public boolean isPrintExceptions() {
        return getElements().isExceptions();
    }

    public void setPrintExceptions(boolean printExceptions) {
        getElements().setExceptions(printExceptions);
    }

    public boolean isPrintHCPoints() {
        return getElements().isHcPoints();
    }

    public void setPrintHCPoints(boolean printHCPoints) {
        getElements().setHcPoints(printHCPoints);
    }


    public boolean isScaleNumbers() {
        return scaleNumbers;
    }

    public void setScaleNumbers(boolean scaleNumbers) {
        this.scaleNumbers = scaleNumbers;
    }

    public boolean isShowNumbers() {
        return showNumbers;
    }

    public void setShowNumbers(boolean show) {
        showNumbers = show;
    }

    /**
     * Set actual set of viewed points
     *
     * @param areas set of board points
     */
    public void setViewedPoints(Collection<BoardPosition> areas) {
        if (areas != null) {
            BoardObjectArray<BoardView> v = new BoardObjectArray<>();

            for (BoardPosition pos : areas) {
                BoardView boardView = new BoardView();

                boardView.setPosition(pos);
                v.add(boardView);
            }

            setView(v);
        } else {
            setView(null);
        }
    }

    public DiagramElements getElements() {
        if (elements == null) elements = new DiagramElements(1);

        return elements;
    }

    public void setElements(DiagramElements e) {
        // Stored as a copy so later changes to e do not leak in; e must not be null.
        elements = (DiagramElements) e.clone();
    }

    /**
     * Saves figure onto the target properties
     *
     * @param prop properties
     */
    public void saveOptions(SettingStorage prop) {
        prop.setString("title", getDiagramTitle());

        prop.setBoolean("shownumber", showNumbers);
        prop.setInteger("adjustnumber", getNewNumber());
        prop.setBoolean("removecaptured", removeCaptured);

        // With no elements, old stored element settings are removed rather than left stale.
        if (elements != null) {
            elements.saveElements("elements", prop);
        } else {
            prop.removeAll("elements");
        }
    }

    /**
     * Load figure from the target properties
     *
     * @param prop properties
     */
    public void loadOptions(SettingStorage prop) {
        // Current values serve as defaults for missing keys; the title is only applied if this
        // value already starts a figure.
        setDiagramTitle(prop.getString("title", getDiagramTitle()));
        showNumbers = prop.isBoolean("shownumber", showNumbers);
        setNewNumber(prop.getInteger("adjustnumber", getNewNumber()));
        removeCaptured = prop.isBoolean("removecaptured", removeCaptured);

        // Elements are always replaced by a fresh set, so nothing from earlier elements survives a
        // load.
        elements = new DiagramElements(1);
        elements.loadElements("elements", prop);
    }

    /*
      * Merges another figure value into this one.
      */
    @Override
    public void merge(FamilyValue val) {
        super.merge(val);

        ValueFigure other = (ValueFigure) val;
        // Show flags are OR-ed while removal flags are AND-ed, so a merge never hides numbers or
        // removes captures that either side kept.
        startFigure |= other.startFigure;

        showWholeBoard |= other.showWholeBoard;
        // Whole-board wins over any point list, so the view is dropped.
        if (showWholeBoard) {
            hidden = null;
        } else {
            if (hidden != null && other.hidden != null) {
                // Retains only points present in both views.
                mergeRetain(hidden, other.hidden);
            } else if (hidden == null) {
                // The other list is shared, not copied.
                hidden = other.hidden;
            } // else other == null and keeps same hidden list
        }
        // Cleared because the view may have changed in any branch above.
        visibleArea = null;

        showNumbers |= other.showNumbers;
        scaleNumbers |= other.scaleNumbers;
        removeCaptured &= other.removeCaptured;
        includePastToDiagram &= other.includePastToDiagram;
    }

    @Override
    public void applyValue(Game game, Node node, Diagram diagram) {
        if (getNewNumber() != null) {
            int num = (Integer) getNewNumber();

            // An explicit renumbering overrides parity keeping, so the given number is used as is.
            diagram.setKeepMoveNumberParity(false);

            diagram.setNextMoveNumber(num);
        }

        boolean buildView = diagram.getGeneration().isAllowHide();

        // check if this node starts a figure
        if (isStartFigure()) {
            diagram.setFigureNode(node);
            // Records whether hidden points were allowed; applyBounds uses the same generation
            // flag.
            diagram.setPrintAreaApplied(buildView);

            diagram.setDiagramTitle(getDiagramTitle());
            diagram.setExportName(getExportName());
        }
    }

    public void applyBounds(Diagram diagram) {
        BoardArea view = getVisibleArea();
        final boolean buildView = diagram.getGeneration().isAllowHide();
        // Whole-board clears the bounds; with neither set, existing diagram bounds are still
        // reapplied.
        if (view != null || getShowWholeBoard()) {
            if (getShowWholeBoard()) {
                diagram.setPrintBounds(null);
            } else if (view != null) {
                diagram.setPrintBounds(view);
            }
            diagram.applyPrintBounds(buildView);
        } else if (diagram.getPrintBounds() != null) {
            diagram.applyPrintBounds(buildView);
        }
    }


    @Override
    public void clearValue(final Game game, Node node, final Diagram diagram) {
        // do nothing, but we need to implement bare minimum here
    }


    @Override
    public void transformExtra(Game g, BoardTransform trans) {
        final BoardArea area = getVisibleArea();
        // Only transformed if the area supports it; otherwise the view is left as is.
        if (area != null && area.canTransform(trans, g)) {
            setVisibleArea(area.transform(trans, g));
        }
        super.transformExtra(g, trans);
    }

    @Override
    public boolean isTransformExtra() {
        return true;
    }
}
