/*
 * Carries the diagram settings attached to a node: whether a new figure starts there, which board
 * points are shown, how move numbers are printed, optional renumbering, and display elements such
 * as the title and coordinates. The title and export name live in the base class's text map under
 * private keys and exist only while the node starts a figure. applyValue passes renumbering and
 * the figure start to a Diagram, applyBounds sets its print bounds in a separate call, merge
 * combines two settings for one node, and transformExtra keeps the shown area aligned with a board
 * transform.
 */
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

public class ValueFigure extends ValueTextBase {

    private boolean fieldStartFigure = false;

    private DiagramElements elements;

    /**
     * Viewed points, one BoardView per shown position; null means this value sets no area of its
     * own.
     */
    private BoardObjectArray<BoardView> fieldHidden = null;

    private boolean fieldShowWholeBoard = false;

    /**
     * Cache that getVisibleArea builds from the points; setView and merge reset it to null so it
     * is built again.
     */
    private BoardArea visibleArea = null;

    /**
     * When non-null, applyValue restarts move numbering at this value.
     */
    private Integer fieldNewNumber;

    private boolean showNumbers = true;

    private boolean scaleNumbers = true;

    private boolean removeCaptured = false;

    public static final int SGF_PRINT_NUMBER_NONE = 0;
    public static final int SGF_PRINT_NUMBER_ASIS = 1;
    public static final int SGF_PRINT_NUMBER_MOD = 2;

    private boolean includePastToDiagram = false;

    private Integer includePastMoves;

    private static final String title_id = "FGt";

    private static final String export_id = "EXid";

    public ValueFigure() {
        super(false);
    }

    public ValueFigure(boolean newFigure) {
        super(false);
        setStartFigure(newFigure);
    }

    @Override
    public Object clone() {
        ValueFigure val = (ValueFigure) super.clone();
        // The view array and the elements are replaced with the results of cloneArray and
        // DiagramElements.clone.
        val.fieldHidden = val.cloneArray(fieldHidden);
        if (elements != null) {
            val.elements = (DiagramElements) elements.clone();
        }
        return val;
    }

    public boolean treeDataChanges() {
        return true;
    }

    /**
     * @return how move numbers should be printed to the diagram.
     */

    public int getPrintNumbersSGF() {
        // Hidden numbers take precedence over scaling; when numbers are shown, scaleNumbers
        // selects MOD and otherwise ASIS, so shown and not scaled gives 1.
        if (!showNumbers) {
            return SGF_PRINT_NUMBER_NONE;
        }
        if (isScaleNumbers())
            return SGF_PRINT_NUMBER_MOD;
        return SGF_PRINT_NUMBER_ASIS;
    }

    public boolean getShowWholeBoard() {
        return fieldShowWholeBoard;
    }

    /**
     * @return true if node is start of figure
     */
    public boolean isStartFigure() {
        return fieldStartFigure;
    }

    public BoardObjectArray<BoardView> getView() {
        return fieldHidden;
    }

    public BoardArea getVisibleArea() {
        // Built lazily and only when points exist; with no view the result stays null.
        if (visibleArea == null && fieldHidden != null) {
            ArrayList<BoardPosition> pos = new ArrayList<BoardPosition>();
            BoardObjectArray<BoardView> arr = getView();
            if (arr != null) {
                for (int cp = 0; cp < arr.size(); cp++) {
                    BoardView b = arr.get(cp);
                    pos.add(b.getPosition());
                }
            }
            visibleArea = ComplexArea.createArea(pos);
        }
        return visibleArea;
    }

    public void setVisibleArea(BoardArea area) {
        // The area is stored as individual points, so a later getVisibleArea returns an area
        // rebuilt by ComplexArea.createArea, not the object passed in.
        setViewedPoints(area != null ? area.getAsPointSet() : null);
    }

    public void setPrintNumbersSGF(int printNumbers) {
        // NONE only hides numbers and leaves scaleNumbers as it was; any other value shows them
        // and turns on scaling unless it is ASIS, so an unknown code such as 5 behaves like MOD.
        if (printNumbers == SGF_PRINT_NUMBER_NONE) {
            showNumbers = false;
        } else {
            showNumbers = true;
            setScaleNumbers(printNumbers != SGF_PRINT_NUMBER_ASIS);
        }
    }

    public void setShowWholeBoard(boolean showWholeBoard) {
        fieldShowWholeBoard = showWholeBoard;
    }

    public void setStartFigure(boolean startFigure) {
        fieldStartFigure = startFigure;
        // Starting a figure adds empty title and export entries without overwriting existing ones;
        // clearing the flag deletes both, so a title set earlier is lost.
        if (startFigure) {
            if (!getTextValues().containsKey(title_id)) {
                getTextValues().put(title_id, "");
            }
            if (!getTextValues().containsKey(export_id)) {
                getTextValues().put(export_id, "");
            }
        } else {
            getTextValues().remove(title_id);
            getTextValues().remove(export_id);
        }
    }

    public void setView(BoardObjectArray<BoardView> view) {
        fieldHidden = replaceBoardObjectArray(fieldHidden, view);
        visibleArea = null;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyFigure.getFamilyFigure();
    }

    public boolean isPrintTitle() {
        // Element options go through getElements, which creates a default DiagramElements on first
        // use.
        return getElements().isTitle();
    }

    public void setPrintTitle(boolean printTitle) {
        getElements().setTitle(printTitle);
    }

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
        this.removeCaptured = remove;
    }

    public boolean isIncludePastToDiagram() {
        return includePastToDiagram;
    }

    public void setIncludePastToDiagram(boolean inc) {
        includePastToDiagram = inc;
    }

    public Integer getIncludePastMoves() {
        return includePastMoves;
    }

    public void setIncludePastMoves(Integer inc) {
        includePastMoves = inc;
    }

    public String getDiagramTitle() {
        // Null marks a node that starts no figure, while an empty string marks a figure without a
        // title.
        if (!isStartFigure()) {
            return null;
        }
        String val = getTextValues().get(title_id);
        if (val == null) {
            return "";
        }
        return val;
    }

    public void setDiagramTitle(String diagramTitle) {
        // Ignored unless the node starts a figure, so setStartFigure(true) must be called first;
        // the same holds for setExportName.
        if (!isStartFigure()) {
            return;
        }
        getTextValues().put(title_id, diagramTitle);
    }

    public String getExportName() {

        if (!isStartFigure()) {
            return null;
        }
        String val = getTextValues().get(export_id);
        if (val == null) {
            return "";
        }
        return val;
    }

    public void setExportName(String name) {
        if (!isStartFigure()) {
            return;
        }
        getTextValues().put(export_id, name);
    }

    public Integer getNewNumber() {
        return fieldNewNumber;
    }

    public void setNewNumber(Integer newNumber) {
        this.fieldNewNumber = newNumber;
    }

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

    public void setViewedPoints(Collection<BoardPosition> areas) {
        if (areas != null) {
            BoardObjectArray<BoardView> v = new BoardObjectArray<BoardView>();
            for (BoardPosition pos : areas) {
                BoardView m = new BoardView();
                m.setPosition(pos);
                v.add(m);
            }
            setView(v);
        } else {
            setView(null);
        }
    }

    public DiagramElements getElements() {
        if (elements == null) {
            elements = new DiagramElements(1);
        }
        return elements;
    }

    public void setElements(DiagramElements e) {
        // Stores e.clone() rather than e itself, so e must not be null.
        this.elements = (DiagramElements) e.clone();
    }

    public void saveOptions(SettingStorage prop) {
        // The title is null when the node starts no figure.
        prop.setString("title", getDiagramTitle());
        prop.setBoolean("shownumber", showNumbers);
        prop.setInteger("adjustnumber", getNewNumber());
        prop.setBoolean("removecaptured", removeCaptured);
        if (elements != null) {
            elements.saveElements("elements", prop);
        } else {
            // Without elements, previously saved element entries are removed so that loading does
            // not restore old ones.
            prop.removeAll("elements");
        }
    }

    public void loadOptions(SettingStorage prop) {
        // Each stored setting defaults to the current value when it is missing; the title is
        // applied only if the node already starts a figure.
        setDiagramTitle(prop.getString("title", getDiagramTitle()));
        showNumbers = prop.isBoolean("shownumber", showNumbers);
        setNewNumber(prop.getInteger("adjustnumber", getNewNumber()));
        removeCaptured = prop.isBoolean("removecaptured", removeCaptured);
        // Elements are always replaced by a new DiagramElements(1) before loading, which discards
        // any current ones.
        elements = new DiagramElements(1);
        elements.loadElements("elements", prop);
    }

    @Override
    public void merge(FamilyValue val) {
        super.merge(val);
        // The cast requires the merged value to be a ValueFigure.
        ValueFigure fval = (ValueFigure) val;
        fieldStartFigure |= fval.fieldStartFigure;
        fieldShowWholeBoard |= fval.fieldShowWholeBoard;
        // If either side shows the whole board, the point view is dropped; otherwise views from
        // both sides go through mergeRetain, and if this side has no view it takes the other
        // side's array.
        if (fieldShowWholeBoard) {
            fieldHidden = null;
        } else if (fieldHidden != null && fval.fieldHidden != null) {
            mergeRetain(fieldHidden, fval.fieldHidden);
        } else if (fieldHidden == null) {
            fieldHidden = fval.fieldHidden;
        }
        visibleArea = null;
        // Number display and scaling stay on if either side asks for them, while removing captures
        // and including past moves need both sides.
        showNumbers |= fval.showNumbers;
        scaleNumbers |= fval.scaleNumbers;
        removeCaptured &= fval.removeCaptured;
        includePastToDiagram &= fval.includePastToDiagram;
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        if (getNewNumber() != null) {
            int num = getNewNumber().intValue();
            // Renumbering turns off the diagram's move-number parity keeping before it sets the
            // next number.
            d.setKeepMoveNumberParity(false);
            d.setNextMoveNumber(num);
        }
        // Whether hidden points may be built comes from the diagram's generation settings and is
        // passed on as the print-area-applied flag.
        boolean buildView = d.getGeneration().isAllowHide();
        if (isStartFigure()) {
            d.setFigureNode(node);
            d.setPrintAreaApplied(buildView);
            d.setDiagramTitle(getDiagramTitle());
            d.setExportName(getExportName());
        }
    }

    public void applyBounds(Diagram d) {
        BoardArea view = getVisibleArea();
        boolean buildView = d.getGeneration().isAllowHide();
        // Without its own area or whole-board flag, this value only reapplies bounds the diagram
        // already has, if it has any.
        if (view == null && !getShowWholeBoard()) {
            if (d.getPrintBounds() != null) {
                d.applyPrintBounds(buildView);
            }
            return;
        }
        // The whole board takes precedence over a point view, because setShowWholeBoard does not
        // clear the points; it clears the print bounds before applying them.
        if (getShowWholeBoard()) {
            d.setPrintBounds(null);
        } else if (view != null) {
            d.setPrintBounds(view);
        }
        d.applyPrintBounds(buildView);
    }

    @Override
    public void clearValue(Game game, Node node, Diagram d) {
    }

    @Override
    public void transformExtra(Game g, BoardTransform trans) {
        BoardArea area = getVisibleArea();
        if (area != null) {
            // Only an area that can be transformed is updated, and setVisibleArea rebuilds the
            // points and resets the cache; otherwise the area is left unchanged.
            if (area.canTransform(trans, g)) {
                setVisibleArea(area.transform(trans, g));
            }
        }
        super.transformExtra(g, trans);
    }

    @Override
    public boolean isTransformExtra() {
        return true;
    }

}
