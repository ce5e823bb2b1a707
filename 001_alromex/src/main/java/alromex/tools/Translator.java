package alromex.tools;

import alromex.gui.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Window for translating a whole storage at once: every key of the storage with its English
 * original and its current text, which can be edited in the table. Edits are stored through
 * Utilities.setTranslatedString, the same way TranslateText stores a single picked string, so they
 * go to the translation of the running language.
 */
public class Translator extends JFrame {

    private static final int COL_KEY = 0;
    private static final int COL_ORIGINAL = 1;
    private static final int COL_TRANSLATED = 2;

    /**
     * Keys of each storage, from the reference (English) strings.
     */
    private HashMap<String, HashMap<String, String>> reference;

    private JComboBox<String> storageCombo;
    private JTable table;
    private StorageModel model = new StorageModel();

    public Translator() {
        ArrayList<Locale> locs = Utilities.shownLocales();
        // The first shown locale supplies the keys, so at least one locale is needed; get(0) on an
        // empty list throws.
        reference = Utilities.getDistributedStrings(locs.get(0));
        initComponents();
        // Starts with the first storage in sorted order, or null, which gives an empty table when
        // there are no storages.
        showStorage((String) storageCombo.getSelectedItem());
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The title shows the default locale, the running language that edits are stored for.
        setTitle("AlroMex Translation " + Locale.getDefault());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Storage:"));
        ArrayList<String> storages = new ArrayList<String>(reference.keySet());
        Collections.sort(storages);
        storageCombo = new JComboBox<String>(storages.toArray(new String[storages.size()]));
        storageCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showStorage((String) storageCombo.getSelectedItem());
            }
        });
        top.add(storageCombo);
        getContentPane().add(top, BorderLayout.NORTH);

        table = new JTable(model);
        // Sorting changes only the view order. JTable passes model row indices to setValueAt, so
        // edits still reach the right key.
        table.setAutoCreateRowSorter(true);
        // An edit in progress is kept when the user clicks elsewhere.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        table.getColumnModel().getColumn(COL_KEY).setPreferredWidth(200);
        table.getColumnModel().getColumn(COL_ORIGINAL).setPreferredWidth(300);
        table.getColumnModel().getColumn(COL_TRANSLATED).setPreferredWidth(300);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(800, 500));
        getContentPane().add(scroll, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Finishes a pending edit so that it is stored before the window goes away.
                if (table.isEditing())
                    table.getCellEditor().stopCellEditing();
                setVisible(false);
                dispose();
            }
        });
        buttons.add(closeButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Fills the table with the keys of storage, sorted by key.
     */
    void showStorage(String storage) {
        // Finishes a pending edit before the model switches, so the text is stored for the storage
        // it was typed in.
        if (table.isEditing())
            table.getCellEditor().stopCellEditing();
        ArrayList<String> keys = new ArrayList<String>();
        if (storage != null)
            keys.addAll(reference.get(storage).keySet());
        Collections.sort(keys);
        model.setStorage(storage, keys);
    }

    /**
     * Rows are the keys of one storage; only the translated column can be edited.
     */
    class StorageModel extends AbstractTableModel {

        String storage;
        ArrayList<String> keys = new ArrayList<String>();

        /**
         * The list is kept as given, not copied, so the caller must not change it afterwards.
         */
        void setStorage(String storage, ArrayList<String> keys) {
            this.storage = storage;
            this.keys = keys;
            fireTableDataChanged();
        }

        public int getRowCount() {
            return keys.size();
        }

        public int getColumnCount() {
            return 3;
        }

        public String getColumnName(int col) {
            switch (col) {
                case COL_KEY:
                    return "Key";
                case COL_ORIGINAL:
                    return "Original (English)";
                default:
                    return "Translated";
            }
        }

        public boolean isCellEditable(int row, int col) {
            return col == COL_TRANSLATED;
        }

        public Object getValueAt(int row, int col) {
            String key = keys.get(row);
            switch (col) {
                case COL_KEY:
                    return key;
                case COL_ORIGINAL:
                    return Utilities.getDefaultString(storage, key);
                default:
                    return Utilities.getStringUnmark(storage, key);
            }
        }

        /**
         * Stores a changed text as the translation; an empty text removes the translation so the
         * distributed string is used again.
         */
        public void setValueAt(Object value, int row, int col) {
            String key = keys.get(row);
            // A null value is treated as empty, which removes the translation.
            String txt = value == null ? "" : value.toString();
            String old = Utilities.getStringUnmark(storage, key);
            // Unchanged text is not stored, so opening and leaving a cell creates no translation
            // entry.
            if (txt.equals(old))
                return;
            Utilities.setTranslatedString(storage, key, txt.length() == 0 ? null : txt);
            fireTableCellUpdated(row, col);
        }
    }
}
