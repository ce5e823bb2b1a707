/*
 * Shows a game's info text above a small board diagram of its opening. setPreview is the main
 * entry point. It first fills the text area from the game's first game-info node through
 * setPreviewGame. It then scans the early nodes of the root variation to choose where the diagram
 * stops, and passes that diagram to the PreviewDiagram below the text. A null game clears the text
 * and removes the diagram icon.
 */
package alromex.gui.preview;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.view.FormattedProperty;

import java.util.SortedSet;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.view.Diagram;

public class GamePreview extends JPanel {
    private JTextArea infoTextArea;
    private PreviewDiagram previewDiagram;

    /** Creates new form GamePreview */
    public GamePreview() {
        initComponents();
    }

    private void initComponents() {
        infoTextArea = new JTextArea();
        previewDiagram = new PreviewDiagram();

        setBackground(Utilities.getEditBackgroundColor());

        infoTextArea.setColumns(20);
        infoTextArea.setFont(new java.awt.Font("SansSerif", 0, 10));
        previewDiagram.setBackground(Utilities.getEditBackgroundColor());

        // Horizontally the text area stretches to the panel width while the diagram keeps its
        // preferred size; vertically the two are stacked with a related gap between them.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(infoTextArea, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
                .add(previewDiagram, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .add(infoTextArea, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                    .add(previewDiagram, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            )
        );
    }

    public void setPreviewGame(Game g) {
        if (g == null) {
            infoTextArea.setText("");
            return;
        }
        // Only the first node of the sorted set is used. If the set is empty, or that node has no
        // info value, the text area keeps whatever it showed before.
        SortedSet gi = g.getGameinfoNodes();
        if (gi.size() > 0) {
            Node n = (Node) gi.first();

            ValueInfo info = (ValueInfo) n.getFamilyValue(FamilyInfo.getFamilyInfo());

            if (info != null) {
                // The same info value is formatted twice: the plain formatted string is the
                // visible text and the HTML string is the tooltip.
                infoTextArea.setText(new FormattedProperty(info, false).formattedString());
                infoTextArea.setToolTipText(new FormattedProperty(info, true).htmlString());
            }
        }
    }

    public void setPreviewDiagram(Diagram d) {
        previewDiagram.updateDiagram(d);
    }

    /*
     * Shows the opening of the game: up to node 20, or only up to the first node
     * where both sides have more than two setup stones.
     */
    public void setPreview(Game g) {

        setPreviewGame(g);
        
        if(g == null) {
            setPreviewDiagram(null);
            return;
        }
        Variation root = g.getRoot();

        int blackCount = 0;
        int whiteCount = 0;
        // Caps the scan at index 20. For example, a root with 8 children gives endPos 7 and scans
        // nodes 0 to 7, while a root with 50 children scans nodes 0 to 20.
        int endPos = Math.min(20, root.getChildCount()-1);
        for (int ct = 0; ct <= endPos; ct++) {
            Node n = root.getNodeAt(ct);
            ValueSetup set = n.getValueSetup();
            if (set != null) {
                BoardObjectArray<BoardSetup> obj = set.getMove();
                for (int cc = 0; cc < obj.size(); cc++) {
                    BoardSetup bb = obj.get(cc);
                    // The counts add up across nodes, not per node. For example, if node 0 adds
                    // two AB and three AW stones and node 1 adds one AB stone, the counts reach 3
                    // and 3 at node 1, so endPos becomes 1 and the scan stops there.
                    if (bb.getTypeCode().equals("AB"))
                        blackCount++;
                    else if (bb.getTypeCode().equals("AW"))
                        whiteCount++;
                }
                if (blackCount > 2 && whiteCount > 2) {
                    endPos = ct;
                    break;
                }
            }
        }
        // The diagram always starts at node 0 and ends at endPos, which is either the cap or the
        // first node where both counts exceed two.
        setPreviewDiagram(GameView.neutral.getPreviewDiagram(g, null, false, root.getNodeAt(0), root.getNodeAt(endPos)));
    }
}
