/*
 * Shows the properties of one family for the current node in a single table, where the user can
 * view and edit them. The constructor builds the table, and then initModel creates a
 * PropertyTableModel for the base class's family and registers this panel as its listener.
 * setObjectSource rebuilds that model whenever a new family source is set. Each model change runs
 * updateColumnWidth, which fits the first column to its widest cell. updateData refreshes the
 * panel's title or icon and then reloads the model for the game view's current node.
 */
package alromex.gui.editor;

import alromex.gui.setting.PropertyTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Node;

public class GenericInfoPanel extends GenericBasePanel implements TableModelListener {

    /**
     * Replaced on every initModel call; the panel listens only to whichever instance is current.
     */
    private PropertyTableModel model;
    private JTable infoTable;

    public GenericInfoPanel() {
        initComponents();
        // initModel uses infoTable, so initComponents must run first.
        initModel();
    }
    
    public void setExcluded(Set<String> exclude) {
        model.setExcluded(exclude);
    }

    private void initModel() {
        // Detaches from the previous model so that a discarded model no longer resizes this
        // table's column.
        if (model != null)
            model.removeTableModelListener(this);
        model = new PropertyTableModel(family, editorFactory.allowTableEdit(family));
        model.addTableModelListener(this);
        infoTable.setModel(model);
        TableColumnModel cmodel = infoTable.getColumnModel();
        // The first column is painted with the button background colour so it stands apart from
        // the value cells; the check covers a model with no columns.
        if (cmodel.getColumnCount() >= 1) {
            TableColumn col = cmodel.getColumn(0);
            DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row, int column) {
                    Component cm = super.getTableCellRendererComponent(table,
                                value, isSelected, hasFocus, row, column);
                    cm.setBackground(UIManager.getColor("Button.background"));
                    return cm;
                }
            };
            col.setCellRenderer(render);
        }
    }
    /** set the family to watch
     */
    @Override
    public void setObjectSource(FamilyDef src) {
        super.setObjectSource(src);
        // A call that arrives before initComponents has created the table only updates the base
        // class; the constructor's own initModel builds the model afterwards.
        if (infoTable == null) {
            return;
        }
        initModel();
    }

    private void initComponents() {
        infoTable = new javax.swing.JTable();

        getInfoPane().add(infoTable, BorderLayout.CENTER);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        updateColumnWidth();
    }

    /**
     * update the size of the first column so that it will suit if possible the
     * contain.
     */
    private void updateColumnWidth() {
        TableColumnModel cmodel = infoTable.getColumnModel();
        if (cmodel.getColumnCount() < 1)
            return;
        TableColumn col = cmodel.getColumn(0);
        int len = model.getRowCount();
        // Starts at 10 pixels and keeps the widest preferred width of any first-column cell as
        // rendered, then adds 4 for padding; cells of 37 and 58 pixels give 62.
        int width = 10;
        for (int ct = 0; ct < len; ct++) {
            TableCellRenderer cr = infoTable.getCellRenderer(ct, 0);
            Component comp = cr.getTableCellRendererComponent(infoTable,
                    model.getValueAt(ct, 0), false, false, ct, 0);
            width = Math.max(width, comp.getPreferredSize().width);
        }
        width = width + 4;
        // With no rows the column keeps its current widths instead of shrinking to the 14-pixel
        // floor.
        if (len > 0) {
            // Setting the preferred, maximum and minimum widths to one value fixes the column
            // width so it cannot be dragged.
            col.setPreferredWidth(width);
            col.setMaxWidth(width);
            col.setMinWidth(width);
        }
    }   
    
    @Override
    public void stopEditing() {
        // Commits a pending cell edit so its text reaches the model.
        if (infoTable.isEditing()) {
            infoTable.getCellEditor().stopCellEditing();
        }
    }

    @Override
    public boolean updateData() {
        boolean ret = super.updateData();
        if (gameView != null) {
            // An icon from the editor factory takes precedence; the text title is only looked up
            // when no icon comes back, and a null title keeps the current one.
            ImageIcon icon = editorFactory.getEditIcon(gameView, family, model.getValue());
            if (icon != null) {
                setTitleIcon(icon);
            }
            else {
                String title = editorFactory.getTitle(family, model.getValue());
                if (title != null) {
                    setTitle(title);
                }
            }
            Node node = gameView.getCurrentNode();
            // Reloads the table rows for the game view's current node.
            model.updateTable(gameView, node);
        }
        return ret;
    }  
    
    @Override
    public void doEdit() {
        // Editing is handed to the editor factory with the node and value the model currently
        // holds.
        editorFactory.editProperty(gameView, model.getNode(),
                family, model.getValue());
    }
     
}
