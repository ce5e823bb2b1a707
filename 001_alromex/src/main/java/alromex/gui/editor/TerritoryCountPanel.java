/*
 * Shows a score table for the current position in a three-column JTable: a label column, then
 * black and white. ResultModel takes its score rows from a ScoreStatistics built from the diagram
 * and the current node's territory value, then appends komi, total and winner rows. updateData
 * rebuilds the model each time the base panel refreshes.
 */
package alromex.gui.editor;

import alromex.gui.Utilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.alromex.sgf.Node;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.util.ScoreStatistics;
import net.alromex.sgf.view.Diagram;

public class TerritoryCountPanel extends GenericBasePanel {
    private TerritoryCountPanel.ResultModel model;
    static final int COL_LABEL = 0;
    static final int COL_BLACK = 1;
    static final int COL_WHITE = 2;
    static final int COL_COUNT = 3;
    static final int ROW_KOMI = 0;
    static final int ROW_TOTAL = 1;
    static final int ROW_WINNER = 2;
    static final int ROW_COUNT = 3;
    private JTable resultTable;

    /**
     * The header is added to the info pane by hand because the table is not inside a JScrollPane,
     * which would otherwise show it. initModel must follow initComponents, which creates the
     * table.
     */
    public TerritoryCountPanel() {
        this.initComponents();
        this.getInfoPane().add(this.resultTable.getTableHeader(), "First");
        this.initModel();
        this.resultTable.setFocusable(false);
    }

    private void initModel() {
        this.model = new TerritoryCountPanel.ResultModel();
        this.resultTable.setModel(this.model);
        TableColumnModel cmodel = this.resultTable.getColumnModel();
        if (cmodel.getColumnCount() >= 1) {
            TableColumn col = cmodel.getColumn(0);
            // Label cells in column 0 are painted with the look-and-feel's Button.background
            // colour instead of the table background.
            DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    Component cm = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    cm.setBackground(UIManager.getColor("Button.background"));
                    return cm;
                }
            };
            col.setCellRenderer(render);
        }

    }

    private void initComponents() {
        this.resultTable = new JTable();
        this.getInfoPane().add(this.resultTable, "Center");
    }

    /**
     * Requires a current node whenever a view is set, because updateTable reads that node's
     * territory value.
     */
    public boolean updateData() {
        boolean ret = super.updateData();
        if (this.gameView != null) {
            this.model.updateTable(this.gameView.getCurrentDiagram(), this.gameView.getCurrentNode());
        }

        return ret;
    }

    public static class ResultModel extends AbstractTableModel {
        ScoreStatistics score;
        /**
         * Indexed by the score field ids held in visibleRows, so those ids must lie between 0 and
         * 5.
         */
        String[] names = new String[6];
        /**
         * Indexed [column][extra row], where extra rows are 0 komi, 1 total and 2 winner; column 0
         * is never filled.
         */
        Float[][] val = new Float[3][3];
        String[] eNames = new String[3];
        int[] visibleRows;

        public ResultModel() {
            // Uses the Japanese summed fields until the first updateTable replaces them with the
            // score's own fields.
            this.visibleRows = ScoreStatistics.SUM_JAPANESE;
            this.names[0] = Utilities.getString("alromex/text/GuiText", "RESULT_EMPTY");
            this.names[2] = "Moves";
            this.names[1] = Utilities.getString("alromex/text/GuiText", "RESULT_CAPTURED");
            this.names[3] = Utilities.getString("alromex/text/GuiText", "RESULT_DEAD");
            this.names[4] = "Passes";
            this.names[5] = "Handicap";
            this.eNames[0] = Utilities.getString("alromex/text/GuiText", "RESULT_KOMI");
            this.eNames[1] = Utilities.getString("alromex/text/GuiText", "RESULT_TOTAL");
            this.eNames[2] = Utilities.getString("alromex/text/GuiText", "RESULT_WINNER");
        }

        public String getColumnName(int col) {
            if (col == 1) {
                return SgfTextUtil.getColorName(1);
            } else {
                return col == 2 ? SgfTextUtil.getColorName(2) : " ";
            }
        }

        // Score rows come first, followed by the komi, total and winner rows.
        public Object getValueAt(int row, int col) {
            // Score row r shows the name and points at field id visibleRows[r]; before the first
            // update its point cells are null. Extra rows index val column first: with 4 score
            // rows, row 5 maps to extra row 1, so column 1 returns val[1][1], black's total.
            if (row < this.visibleRows.length) {
                if (col == 0) {
                    return this.names[this.visibleRows[row]];
                } else if (this.score == null) {
                    return null;
                } else {
                    return (Object)(col == 1 ? this.score.bPoints[this.visibleRows[row]] : this.score.wPoints[this.visibleRows[row]]);
                }
            } else {
                row -= this.visibleRows.length;
                return (Object)(col == 0 ? this.eNames[row] : this.val[col][row]);
            }
        }

        public int getRowCount() {
            // For example, 4 visible score rows give 7 table rows.
            return this.visibleRows.length + 3;
        }

        public int getColumnCount() {
            return 3;
        }

        /**
         * Clears all nine extra cells before refilling so a winner from an earlier position does
         * not linger. Komi appears only in the white column. The winner row shows the margin in
         * the leader's column only: black 70.5 and white 66 give 4.5 under black, and a tie leaves
         * both cells empty. fireTableDataChanged also covers a change in row count when the summed
         * fields differ.
         */
        public void updateTable(Diagram d, Node newNode) {
            this.score = new ScoreStatistics(d, newNode.getValueTerritory());
            this.visibleRows = this.score.getSummedFields();
            float w = this.score.whitePoints();
            float b = this.score.blackPoints();
            int cr = 0;

            int cc;
            while(cr < 3) {
                for(cc = 0; cc < 3; ++cc) {
                    this.val[cc][cr] = null;
                }

                ++cr;
            }

            this.val[2][0] = this.score.komi;
            this.val[1][1] = new Float(b);
            this.val[2][1] = new Float(w);
            if (b > w) {
                this.val[1][2] = new Float(b - w);
            } else if (w > b) {
                this.val[2][2] = new Float(w - b);
            }

            this.fireTableDataChanged();
        }
    }
}
