/*
 * Singleton that decides, for each property family, which editing controls a property view offers,
 * which panel edits a value and what title the dialog gets, and runs the edit dialog round trip.
 * Each editProperty path takes a panel from getEditPanel, installs it in a BaseDialog, seeds it
 * with putNewValue and shows it. If the user confirms, it wraps applyToValue between
 * GameEditor.editPropertyEditStart and editPropertyChange, closes with commit in a finally block,
 * then calls fireStopEditEvent on the GameView. The overloads that take a parent window, or only a
 * GameView, build a BaseDialog with a null title and pass down to these two workers.
 */
package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.property.BasicInfoPanel;
import alromex.gui.view.CachedBoardMetrics;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyUnknown;
import net.alromex.sgf.property.ValueFigure;

/**
 * Provides application specific logic for handling property editing.
 * Provides a default implementation for showing property editor dialogs.
 */
public class EditorWindowFactory {
    /**
     * Created eagerly when the class loads; the private constructor makes getEditorWindowFactory
     * the only way to reach it.
     */
    private static EditorWindowFactory factory = new EditorWindowFactory();

    private EditorWindowFactory() {
    }

    public static EditorWindowFactory getEditorWindowFactory() {
        return factory;
    }

    /**
     * Should the edit button be shown?
     */
    public boolean showEditButton(FamilyDef fam) {
        // Only figure and info families get an edit button; any other family gets false.
        if (fam instanceof FamilyFigure) {
            return true;
        }
        if (fam instanceof FamilyInfo) {
            return true;
        }
        return false;
    }

    /**
     * Should the delete button be shown?
     */
    public boolean showDeleteButton(FamilyDef fam) {
        // Figure, unknown and territory families get a delete button; info does not.
        if (fam instanceof FamilyFigure) {
            return true;
        }
        if (fam instanceof FamilyUnknown) {
            return true;
        }
        if (fam instanceof FamilyTerritory) {
            return true;
        }
        return false;
    }

    /**
     * Should the property be editable from within a list table?
     */
    public boolean allowTableEdit(FamilyDef fam) {
        // Territory is the one family kept out of in-table editing; every other family returns
        // true.
        if (fam instanceof FamilyTerritory) {
            return false;
        }
        return true;
    }

    /**
     * Retrieve an adjusted title for the dialog.
     */
    public String getTitle(FamilyDef fam, FamilyValue val) {
        if (fam instanceof FamilyFigure) {
            // In Java a cast of null succeeds, so a null value reaches the null check below and
            // gets DIA_TITLE.
            ValueFigure fval = (ValueFigure) val;
            // Example: a figure that is not a start figure gives NUM_TITLE; a start figure or a
            // null value gives DIA_TITLE. Families other than figure get null.
            if (val != null && !fval.isStartFigure()) {
                return EditUtil.getString("NUM_TITLE");
            }
            return EditUtil.getString("DIA_TITLE");

        }
        return null;
    }

    /**
     * Retrieve an icon to represent the specified property value inside
     * the editor.
     */
    public ImageIcon getEditIcon(GameView gameView,FamilyDef fam, FamilyValue val) {
        // Metrics are looked up from the view's parent window; when none are available the editor
        // shows no icon.
        CachedBoardMetrics boardGraphic = CachedBoardMetrics.getIconRenderMetrics(gameView.getParent());
        if (boardGraphic == null) {
            return null;
        }
        return boardGraphic.getCommentIcon(fam, val);
    }

    /**
     * Return the property editor panel for this family/value combination.
     * Used by the editProperty methods to fetch the dialog.
     */
    public JPanel getEditPanel(FamilyDef fam, FamilyValue val) {
        // Figure values must be ValueFigure instances; start figures get DiagramStartPanel, others
        // MoveNumberingPanel. Info gets BasicInfoPanel, and any other family gets null.
        if (fam instanceof FamilyFigure) {
            ValueFigure fig = (ValueFigure) val;
            if (fig.isStartFigure()) {
                return new DiagramStartPanel();
            }
            return new MoveNumberingPanel();
        }
        if (fam instanceof FamilyInfo) {
            return new BasicInfoPanel();
        }
        return null;
    }

    /**
     * Set the context for the dialog
     */
    private void setContext(BaseDialogContent dc, GameView gameView, Node node) {
        // Only content that also implements BaseDialogContext receives the view and node; other
        // content is left as it is.
        if (dc instanceof BaseDialogContext) {
            BaseDialogContext context = (BaseDialogContext) dc;
            context.setContext(gameView, node);
        }
    }

    /**
     * Pop up an edit dialog for a single value
     */
    public void editProperty(GameView gameView, BaseDialog diag, Node node,
            FamilyDef family, FamilyValue val) {
        // The panel is cast to BaseDialogContent below, so every panel getEditPanel returns for an
        // edited family must implement that interface.
        JPanel cp = this.getEditPanel(family, val);

        BaseDialogContent dc = (BaseDialogContent) cp;

        diag.setDialogContent(cp);
        setContext(dc, gameView, node);
        // A missing value is replaced by a fresh one from the family, so the same new object is
        // both filled by the dialog and passed to editPropertyChange.
        if (val == null) {
            val = family.getNewValue();
        }
        dc.putNewValue(val);

        diag.show();
        int stat = diag.getReturnStatus();
        // 0: dialog cancelled
        if (stat == 0) {
            return;
        }

        GameEditor g = gameView.getGameEditor();

        // Start, apply and change run in this order inside one editor transaction; commit sits in
        // finally so the transaction is closed even if applyToValue throws.
        try {
            g.editPropertyEditStart(node);
            dc.applyToValue(val);
            g.editPropertyChange(node, val);
        } finally {
            g.commit();
        }

        // Reached only after a confirmed edit; the cancel path above returns without firing.
        gameView.fireStopEditEvent();
    }

    /**
     * Pop up an edit dialog for multiple properties
     */
    public void editProperty(GameView gameView, BaseDialog diag,
            FamilyDef family, FamilyValue[] val) {
        // The panel is chosen from the first value, so the array must be non-empty and its values
        // are edited with that one panel; the node passed as context is null because each value
        // supplies its own node through getNode.
        JPanel cp = this.getEditPanel(family, val[0]);

        BaseDialogMultiContent dc = (BaseDialogMultiContent) cp;
        setContext(dc, gameView, null);
        diag.setDialogContent(cp);
        dc.putNewValue(val);

        diag.show();
        int stat = diag.getReturnStatus();
        // 1: dialog confirmed
        if (stat != 1) {
            return;
        }

        GameEditor g = gameView.getGameEditor();

        try {
            // Three separate passes: every node is opened for editing before any value changes,
            // then the dialog settings are applied to each value, then each change is reported,
            // all under the single commit below.
            for (int ct = 0; ct < val.length; ct++) {
                g.editPropertyEditStart(val[ct].getNode());
            }
            for (int ct = 0; ct < val.length; ct++) {
                dc.applyToValue(val[ct]);
            }
            for (int ct = 0; ct < val.length; ct++) {
                g.editPropertyChange(val[ct].getNode(), val[ct]);
            }
        } finally {
            g.commit();
        }

        gameView.fireStopEditEvent();
    }

    public void editProperty(Frame parent, GameView gameView, Node node,
            FamilyDef family, FamilyValue val) {
        // A null title is passed, leaving the caption to the dialog and its content.
        this.editProperty(gameView,
                new BaseDialog(parent, (String) null),
                node, family, val);
    }

    public void editProperty(Dialog parent, GameView gameView, Node node,
            FamilyDef family, FamilyValue val) {
        this.editProperty(gameView, new BaseDialog(parent, (String) null),
                node, family, val);
    }

    /**
     * Goes to the Frame or Dialog overload that matches the declared type of gameView.getParent().
     */
    public void editProperty(GameView gameView, Node node, FamilyDef family, FamilyValue val) {
        this.editProperty(gameView.getParent(), gameView, node, family, val);
    }

    public void editProperty(Frame parent, GameView gameView, FamilyDef family, FamilyValue[] val) {
        this.editProperty(gameView,
                new BaseDialog(parent, (String) null),
                family, val);
    }

    public void editProperty(Dialog parent, GameView gameView,
            FamilyDef family, FamilyValue[] val) {
        this.editProperty(gameView,
                new BaseDialog(parent, (String) null),
                family, val);
    }

    public void editProperty(GameView gameView, FamilyDef family, FamilyValue[] val) {
        // Same routing as the single-value form, but for an array of values sharing one dialog.
        this.editProperty(gameView.getParent(), gameView, family, val);
    }
}
