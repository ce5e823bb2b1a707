package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Selection of a language from the languages the program has texts for. The value is a
 * Locale; null stands for the language of the system.
 */
public class LanguageSelectionPanel extends javax.swing.JPanel implements BaseDialogContent {

    /** The entries; the first one, null, is the system language. */
    private final DefaultListModel<Locale> model = new DefaultListModel<>();

    private final JList<Locale> list = new JList<>(model);

    public LanguageSelectionPanel() {
        // The null entry at index 0 stands for the system language. The renderer and resetValue
        // depend on that position.
        model.addElement(null);
        for (Locale loc : Utilities.shownLocales()) {
            model.addElement(loc);
        }
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(12);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                Locale loc = (Locale) value;
                // the name of the language in the language itself and in the current language
                String txt = (loc == null) ? Utilities.getString("LANGSEL_DEFAULT")
                        : loc.getDisplayName(loc) + " - " + loc.getDisplayName();
                return super.getListCellRendererComponent(l, txt, index, isSelected, cellHasFocus);
            }
        });
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(new JScrollPane(list), BorderLayout.CENTER);
        // An entry is selected from the start. When nothing is selected, getSelectedValue returns
        // null, which also reads as the system language.
        list.setSelectedIndex(0);
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    @Override
    public String getDialogTitle() {
        return Utilities.getString("LANGSEL_CAP");
    }

    /** Selects the locale; a locale that has no entry is added to the list. */
    @Override
    public void putNewValue(Object val) {
        Locale loc = (Locale) val;
        // A null locale finds the entry at index 0. A locale not in the list is added at the end
        // once; later calls then find it there.
        int inx = model.indexOf(loc);
        if (inx < 0) {
            model.addElement(loc);
            inx = model.getSize() - 1;
        }
        list.setSelectedIndex(inx);
        list.ensureIndexIsVisible(inx);
    }

    /** @return the selected locale, null for the system language; the value is not used. */
    @Override
    public Object applyToValue(Object val) {
        return list.getSelectedValue();
    }

    /** Selects the system language. */
    @Override
    public void resetValue() {
        list.setSelectedIndex(0);
    }
}
