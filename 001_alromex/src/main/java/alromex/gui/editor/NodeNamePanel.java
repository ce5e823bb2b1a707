/*
 * Reads and writes a node's name kept inside its comment-family value, saving changes through the
 * game editor's start, change and commit sequence.
 */
package alromex.gui.editor;

import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.ValueComment;

public class NodeNamePanel extends PropertyEditPanel {
    protected String getSgsValue( Node n) {
        ValueComment vc = (ValueComment)node.getFamilyValue(FamilyComment.getFamilyComment());
        String name = null;
        if (vc!=null) name = vc.getNodeName(); 
        return name;
    }

    protected void setSgsValue(  Node n,   String text) {
        if (n == null) return;
        ValueComment vc = (ValueComment)n.getFamilyValue(FamilyComment.getFamilyComment());
        // Nodes without a comment value get a fresh one to hold the name.
        if (vc == null) {
            vc = new ValueComment();
        }
        GameEditor g = gameView.getGameEditor();
        try {
            g.editPropertyEditStart(n);
            vc.setNodeName(text);
            g.editPropertyChange(n, vc);
            // An emptied comment value is deleted rather than kept on the node.
            if (vc.isEmpty()) g.editDeleteProperty(n, FamilyComment.getFamilyComment());
        } finally {
            // Commit in finally closes the started edit even when a step throws.
            g.commit();
        }
    }
}
