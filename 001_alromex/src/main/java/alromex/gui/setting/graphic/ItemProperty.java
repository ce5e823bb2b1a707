/*
 * Shows the settings of one settings group in a four-column table: name, value, a dialog edit
 * button and a reset button, with a level combo above and a read-only explanation area below. The
 * table reads and writes values through a shared PropertyModel, which maps visible rows to
 * positions in the group's description array. Selecting a row fills the text area from that row's
 * explanation and range, and the combo sets the model's visibility level. The reset button resets
 * one setting or a whole section of a group. The constructor builds the generated form before
 * customising columns, because the column setup needs the table and its model's columns to exist.
 */
package alromex.gui.setting.graphic;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.BooleanRenderer;
import alromex.gui.util.ButtonEditor;
import alromex.gui.util.ButtonRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Shows setting values of a setting group in a table and additionally comment and explanation
 * for selected value in comment field.
 */
public class ItemProperty extends javax.swing.JPanel
{
    /**
     * Single model shared by the table, the renderers, the editor hooks and the reset action; it
     * is created with the field, before initComponents runs, so the generated code can hand it to
     * the table.
     */
    protected PropertyModel model = new PropertyModel();

    /** Currently shows setting group. */
    protected SettingsGroup set; 

    /**
     * Table that chooses a cell editor per row, because the single value column holds settings of
     * different types.
     */
    class PropertyTable extends JTable
    {
        @Override
        public TableCellEditor getCellEditor(int row, int column)
        {
            // Only value cells edited in place use the table's default editor registered for the
            // setting's type, for example the Boolean editor for a Boolean setting; dialog-edited
            // rows, other columns and types with no default editor fall back to super. The
            // description is looked up for every column, so row must be a valid view row.
            TableCellEditor e = null;
            SettingDescription desc = model.getSettingDesc(row);
            Class type = desc.getType();

            // If value column and not dialog based editing
            if (column == 1 && !desc.isEditingDialog()) {
                // Get editor from default editors
                e = propertyTable.getDefaultEditor(type);
            }
            // If editor found
            if (e != null) {
                return e;
            }
            // Get editor from super class
            return super.getCellEditor(row, column);
        }

        /**
         * Renderers are set per column in initTabe, so this only delegates.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            return super.getCellRenderer(row, column);
        }
    }



    /** Creates new form ItemProperty */
    public ItemProperty()
    {
        // initComponents must run first, because initTabe reads the column model of propertyTable,
        // which exists only after the table is created and given the four-column model.
        initComponents();
        initTabe();
    }

    /**
     * Installs the renderers and editors of all four columns and wires the selection and reset
     * listeners; it is called once, from the constructor.
     */
    protected void initTabe()
    {
        // Standard Swing client property that makes the table stop editing when it loses focus, so
        // an edit does not stay open after the user clicks elsewhere.
        propertyTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        TableColumnModel cm = propertyTable.getColumnModel();
        // Column order is fixed because the renderer, the editors and the model all test
        // hard-coded column indexes 0 to 3.
        propertyTable.getTableHeader().setReorderingAllowed(false);

        // ------------------------------------------------------------- Left render
        DefaultTableCellRenderer render = new DefaultTableCellRenderer() {
            // Separate renderer used for every Boolean value in place of the label.
            BooleanRenderer brender = new BooleanRenderer();

            @Override
            public Component getTableCellRendererComponent(JTable table,
                                                           Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int col)
            {
                SettingDescription set = model.getSettingDesc(row);
                Class t = set.getType();

                Component c;
                if (value instanceof Boolean) {
                    c = brender.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                } else {
                    // Names, settings without a type and String settings are left-aligned; other
                    // typed values, such as numbers, are right-aligned.
                    c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
                    ((JLabel) c).setHorizontalAlignment(col == 0 || t == null || t.equals(String.class) ? SwingConstants.LEFT : SwingConstants.RIGHT);
                }

                // If is color value, modify background
                if (value instanceof Color) {
                    // A colour value shows its components as text over a background of that
                    // colour; pure red, for example, reads "r=255 g=0 b=0" on red.
                    Color color = (Color) value;
                    ((JLabel) c).setText("r=" + color.getRed() + " g=" + color.getGreen() + " b=" + color.getBlue());
                    c.setBackground(color);
                } else if (!isSelected && !hasFocus) {
                    // Unselected cells of read-only rows, and column-2 cells of rows without an
                    // edit dialog, take the panel's background so they look inactive; all other
                    // unselected cells take the table's background.
                    if (!set.isEditable() || (col == 2 && !set.isEditingDialog())) {
                        c.setBackground(ItemProperty.this.getBackground());
                    } else{
                        c.setBackground(propertyTable.getBackground());
                    }
                }
                return c;
            }

        };

        // First column renderer
        TableColumn tc0 = cm.getColumn(0);
        // The name and value columns share one renderer and both start 200 pixels wide.
        tc0.setPreferredWidth(200);
        tc0.setCellRenderer(render);


        // -------------------------------------------------------------- Middle render
        TableColumn tc1 = cm.getColumn(1);
        tc1.setPreferredWidth(200);
        tc1.setCellRenderer(render);

        // ---------------------------------------------------------------- Editor
        TableColumn tc2 = cm.getColumn(2);
        JButton bEditor = new JButton(Utilities.getString("alromex/text/GuiText", "DIALOG_EDIT"));
        // Clicking the edit button asks the row's description for its dialog, parented to this
        // panel, and passes it to startEditDialog.
        ButtonEditor editorEditor = new ButtonEditor(bEditor) {
            @Override
            public void editValue(int r, int c)
            {
                SettingDescription set = model.getSettingDesc(r);
                BaseDialog dialog = set.getEditingDialog(ItemProperty.this);
                startEditDialog(dialog);
            }
        };

        // The renderer receives the model's noButton marker, the same object getValueAt returns
        // for rows without a dialog, together with the shared renderer.
        ButtonRenderer editRenderer = editorEditor.getRenderer(PropertyModel.noButton, render);

        tc2.setCellRenderer(editRenderer);
        tc2.setCellEditor(editorEditor);
        tc2.setResizable(false);

        // The button columns are pinned to the renderer's reported width: minimum, preferred and
        // maximum are equal and resizing is off, so width changes go to the first two columns.
        int w2 = editRenderer.getColumnWidth();
        tc2.setMinWidth(w2);
        tc2.setPreferredWidth(w2);
        tc2.setMaxWidth(w2);

        // --------------------------------------------------------------- Reset button
        TableColumn tc3 = cm.getColumn(3);
        JButton resetButton = new JButton(Utilities.getString("alromex/text/GuiText", "DIALOG_RESET"));
        ButtonEditor resetEditor = new ButtonEditor(resetButton) {

            /**
             * Customized button renderer to enable disable reset button.
             */
            @Override
            public ButtonRenderer getRenderer(Object noButton, TableCellRenderer render)
            {
                // Wraps the normal button renderer so the reset button is enabled per row only
                // when the model reports something to reset, matching isCellEditable for column 3.
                return new ButtonRenderer(((JButton) editorComponent).getText(), noButton, render) {

                    @Override
                    public Component getTableCellRendererComponent(JTable table,
                                                                   Object value, boolean isSelected, boolean hasFocus,
                                                                   int r, int c)
                    {
                        Component cc = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                        cc.setEnabled(ItemProperty.this.model.enableReset(r));
                        return cc;
                    }

                };
            }

        };

        ButtonRenderer resetRenderer = resetEditor.getRenderer(PropertyModel.noButton, render);

        tc3.setCellRenderer(resetRenderer);
        tc3.setCellEditor(resetEditor);
        tc3.setResizable(false);

        int w = resetRenderer.getColumnWidth();
        tc3.setMinWidth(w);
        tc3.setPreferredWidth(w);
        tc3.setMaxWidth(w);

        // ------------------------------------------------ Selection listener
        propertyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            // Every selection change, including clearing it, refreshes the explanation area.
            public void valueChanged(ListSelectionEvent e)
            {
                updateInfo();
            }

        });
        // -------------------------------------------------- Reset button
        resetButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // The editing row is the row whose reset button was clicked; it is a view row, so
                // it is mapped to an index in the description array before use.
                int viewRow = propertyTable.getEditingRow();
                int row = model.view2modelRow(viewRow);
                SettingDescription[] desc = set.getSettingDescription();

                // If setting is resetable value
                if (desc[row].isEditable()) {
                    // An editable setting resets only itself; a group header resets each following
                    // setting up to the next header or the end of the array, so a header at 3 with
                    // the next header at 7 resets 4, 5 and 6.
                    set.resetSetting(row);

                // Setting group may have multiple settings to be resetted
                } else if (desc[row].isGroup()) {
                    // Do not get settings from the next group
                    for (int ct = row + 1; ct < desc.length && !desc[ct].isGroup(); ct++) {
                        set.resetSetting(ct);
                    }
                }

            }
        });

    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        propertyScrollPane = new javax.swing.JScrollPane();
        propertyTable = new PropertyTable();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        propertyCommentTextArea = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        propertyLabel = new javax.swing.JLabel();
        extentComboBox = new javax.swing.JComboBox();

        FormListener formListener = new FormListener();

        setLayout(new java.awt.BorderLayout());

        propertyScrollPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // initTabe later relies on this model's four columns.
        propertyTable.setModel(model);
        propertyTable.setMaximumSize(new java.awt.Dimension(1000, 1000));
        // Single selection keeps updateInfo working on exactly one row.
        propertyTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        propertyScrollPane.setViewportView(propertyTable);

        add(propertyScrollPane, java.awt.BorderLayout.CENTER);

        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setText(Utilities.getString("alromex/text/EditText", "STYLES_PARAMETER_LABEL"));
        jPanel1.add(jLabel1, java.awt.BorderLayout.NORTH);

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        propertyCommentTextArea.setColumns(20);
        propertyCommentTextArea.setEditable(false);
        propertyCommentTextArea.setLineWrap(true);
        propertyCommentTextArea.setRows(5);
        propertyCommentTextArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(propertyCommentTextArea);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        add(jPanel1, java.awt.BorderLayout.SOUTH);

        jPanel2.setLayout(new java.awt.BorderLayout());

        propertyLabel.setText(" ");
        jPanel2.add(propertyLabel, java.awt.BorderLayout.WEST);

        extentComboBox.setMaximumRowCount(4);
        // The three entries' indexes, 0, 1 and 2, become the model's filter level.
        extentComboBox.setModel(new javax.swing.DefaultComboBoxModel(Utilities.getString("alromex/text/FormatText", new String[] { "STYLE_BASIC", "STYLE_NORMAL", "STYLE_ADVANCED" } )));
        extentComboBox.addActionListener(formListener);
        jPanel2.add(extentComboBox, java.awt.BorderLayout.EAST);

        add(jPanel2, java.awt.BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents


    /**
     * Dispatcher for the form's action events; only the combo is registered with it.
     */
    private class FormListener implements java.awt.event.ActionListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (evt.getSource() == extentComboBox) {
                ItemProperty.this.extentComboBoxActionPerformed(evt);
            }
        }
    }

    private void extentComboBoxActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_extentComboBoxActionPerformed
    {//GEN-HEADEREND:event_extentComboBoxActionPerformed
        // The index is -1 when nothing is selected, so it is clamped to 0. Choosing the third
        // entry gives level 2, which shows rows with visibility 0, 1 or 2.
        int inx = extentComboBox.getSelectedIndex();
        if (inx < 0) {
            inx = 0;
        }
        model.setVisibility(inx);
    }//GEN-LAST:event_extentComboBoxActionPerformed

    /**
     * Builds the comment text for the selected row from its explanation, followed by a range line
     * when a minimum or maximum exists; with no selection the area is cleared.
     */
    void updateInfo()
    {
        int row = propertyTable.getSelectedRow();
        SettingDescription desc = null;

        if (row >= 0) {
            desc = model.getSettingDesc(row);
        }
        if (desc != null) {
            String txt = desc.getExplanation();
            Object min = desc.getMinValue();
            Object max = desc.getMaxValue();
            if (min != null || max != null) {
                // nro records which bounds exist: 1 for only a minimum, 2 for only a maximum, 3
                // for both. Each case reads its own pattern, which receives min as argument 0 and
                // max as argument 1.
                int nro = (min != null ? 1 : 0) + (max != null ? 2 : 0);
                MessageFormat mFormat = new MessageFormat(Utilities.getString("alromex/text/FormatText", "STYLES_PARAMETER_RANGE_" + nro));
                txt += "<br>" + mFormat.format(new Object[] { min, max });
            }
            // br markers become newlines, then one pass turns each doubled newline into a single
            // one, so "A<br><br>B" ends up as "A\nB".
            txt = txt.replaceAll("\\<br\\>", "\n");
            txt = txt.replaceAll("\n\n", "\n");
            propertyCommentTextArea.setText(txt);
        } else {
            propertyCommentTextArea.setText("");
        }

    }



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox extentComboBox;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea propertyCommentTextArea;
    private javax.swing.JLabel propertyLabel;
    private javax.swing.JScrollPane propertyScrollPane;
    private javax.swing.JTable propertyTable;
    // End of variables declaration//GEN-END:variables


    public void setTypoSettingSet(SettingsGroup settingsGroup)
    {
        // Re-passing the same group returns early, so the listener is not re-registered and the
        // table is not rebuilt.
        if (settingsGroup == set) {
            return;
        }
        if (settingsGroup == null) {
            // With null the model, label and field keep showing the previous group.
            return;
        }
        // The label's text key is "STYLE_" followed by the group's id.
        set = settingsGroup;
        model.setSettingSet(set);
        propertyLabel.setText(Utilities.getString("alromex/text/FormatText", "STYLE_" + set.getId()));
    }

}
