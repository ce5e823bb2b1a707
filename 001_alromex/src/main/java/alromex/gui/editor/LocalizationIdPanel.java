/*
 * Edits the localization id stored in a node's comment property, creating the comment when it is
 * missing and removing it when it ends up empty.
 */
package alromex.gui.editor;

import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.ValueComment;

@SuppressWarnings("serial")
public class LocalizationIdPanel extends PropertyEditPanel {

    @Override
    protected String getSgsValue(Node n) {
        ValueComment vc = (ValueComment) node.
                getFamilyValue(FamilyComment.getFamilyComment());
        // Stays null when the node has no comment property.
        String id = null;
        if (vc != null) {
            id = vc.getLocalizationId();
        }
        return id;
    }

    @Override
    protected void setSgsValue(Node n, String text) {
        if (n == null) {
            return; // no node
        }
        ValueComment vc = (ValueComment) n.
                getFamilyValue(FamilyComment.getFamilyComment());
        if (vc == null) {
            vc = new ValueComment();
        }
        GameEditor g = gameView.getGameEditor();

        // The change runs between editPropertyEditStart and commit, and the finally block closes
        // the edit even if a step throws.
        try {
            g.editPropertyEditStart(n);
            vc.setLocalizationId(text);
            g.editPropertyChange(n, vc);
            // A comment left with no content after the change is deleted rather than kept as an
            // empty property.
            if (vc.isEmpty()) {
                g.editDeleteProperty(n, FamilyComment.getFamilyComment());
            }
        } finally {
            g.commit();
        }
    }
}
