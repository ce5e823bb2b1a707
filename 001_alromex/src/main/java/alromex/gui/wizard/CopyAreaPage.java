package alromex.gui.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.AreaSelectPanel;
import alromex.gui.editor.BaseWizardPage;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.view.Diagram;

/**
 * Wizard page for choosing the part of the board to copy. It starts with the
 * area selected on the board; with no area selected the whole board is copied.
 */
public class CopyAreaPage extends BaseWizardPage
{
    
    /** Creates new form */
    public CopyAreaPage()
    {
        initComponents();
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        infoLabel = new JLabel();
        // The panel takes all extra space in both directions (Short.MAX_VALUE in the layout), and
        // the label keeps its preferred size.
        areaPanel = new AreaSelectPanel();

        // The header and info texts come from the WizardText bundle, so changing a key means
        // changing the bundle too.
        setHeaderText(Utilities.getString(
                        "alromex/text/WizardText", "COPYWIZARD_AREA_CAP"));

        infoLabel.setText(Utilities.getString(
                        "alromex/text/WizardText", "COPYWIZARD_AREA_TXT"));

        // Several rectangles may be selected; shift adds to the selection.
        areaPanel.setSelectionMode(2);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(infoLabel)
                    .addComponent(areaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(infoLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(areaPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }
    
    /**
     * Set the diagram to select from.
     * @param d The diagram shown.
     */
    void setDiagram(Diagram d)
    {
        areaPanel.setDiagram(d);
    }
    
    /**
     * Set the areas selected at the start.
     * @param a The areas, or null for none.
     */
    void setAreas(ComplexArea a)
    {
        // The areas start selected in the panel; the user then edits that selection.
        areaPanel.setAreas(a);
    }
    
    /**
     * Get all areas and points selected as one area.
     * @return the area to copy; empty for the whole board.
     */
    BoardArea getCombinedArea()
    {
        // The caller reads an empty result as the whole board, not as no area.
        return areaPanel.getCombinedArea();
    }
    
    private JLabel infoLabel;
    private AreaSelectPanel areaPanel;
    
}
