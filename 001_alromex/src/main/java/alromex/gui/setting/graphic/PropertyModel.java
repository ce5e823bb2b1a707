/*
 * Table model over one settings group that shows only the descriptions whose visibility is within
 * a filter level. It uses a row-to-index list that is rebuilt whenever the group or the level
 * changes. Column 0 holds the name, column 1 the value, column 2 the dialog value or the noButton
 * marker, and column 3 is the reset column, which has no value. The model listens to the current
 * group and repaints its rows on any change.
 */
package alromex.gui.setting.graphic;

import alromex.gui.Utilities;
import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Table model to display setting values for table.
 */
public class PropertyModel extends AbstractTableModel implements SettingChangeListener
{
    /**
     * Marker returned in column 2 for rows that have no edit dialog; it is compared by identity.
     */
    public static final Object noButton = new Object();

    /** Current setting set to be shown. */
    private SettingsGroup set;

    /** Visibility level of items in table. */
    private int filterLevel = 0;

    /** Mapping from table's row to it's description. */
    private ArrayList<Integer> row2model = new ArrayList<Integer>();


    /**
     * Package-private, so only code in this package creates the model.
     */
    PropertyModel()
    {

    }

    @Override
    public int getRowCount()
    {
        if (set == null) {
            return 0;
        }
        // Entry i of row2model is the description index of visible row i; the list is empty
        // whenever no group is set.
        return row2model.size();
    }

    @Override
    public int getColumnCount()
    {
        return 4;
    }

    public Object getValue(int row)
    {
        return set.getSettingValue(modelRow(row));
    }

    public SettingDescription getSettingDesc(int row)
    {
        return set.getSettingDescription()[modelRow(row)];
    }

    public Object getTableValue(int row)
    {
        Object val = getValue(row);
        SettingDescription desc = getSettingDesc(row);
        // Dialog-edited settings display the description's table form of the value; all others
        // display the raw value.
        if (!desc.isEditingDialog()) {
            return val;
        }
        return desc.tableValue(val);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        SettingDescription desc = getSettingDesc(rowIndex);

        switch (columnIndex) {
            case 0:
                // Group rows show their name plainly; setting rows are wrapped in HTML bold.
                if (desc.isGroup()) {
                    return desc.getLocalizedName();
                }
                return "<html><b>" + desc.getLocalizedName() + "</b>";
            case 1:
                return getTableValue(rowIndex);
            case 2:
                if (desc.isGroup() || !desc.isEditingDialog()) {
                    return noButton;
                }
                // Column 2 holds the group's fallback value for dialog-edited settings.
                return set.getSettingValueFallback(modelRow(rowIndex));
        }

        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        // editing cancelled
        if (aValue == null) {
            return;
        }
        SettingDescription desc = getSettingDesc(rowIndex);
        if (columnIndex == 1) {
            // Values edited in place are converted by the description from their string form;
            // column-2 values from a dialog are stored as they are.
            set.setSettingValue(modelRow(rowIndex), desc.toValue(aValue.toString()));
        } else if (columnIndex == 2) {
            set.setSettingValue(modelRow(rowIndex), aValue);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        SettingDescription desc = getSettingDesc(rowIndex);
        switch (columnIndex) {
            case 0:
                return false;
            case 1:
                // Value may be edited directly only if not using editing dialog
                return desc.isEditable() && !desc.isEditingDialog();
            case 2:
                // Editing dialog exists only for editable values
                return desc.isEditable() && desc.isEditingDialog();
            case 3:
                return enableReset(rowIndex);
        }
        return false;
    }

    @Override
    public String getColumnName(int column)
    {
        if (column == 0) {
            return Utilities.getString("alromex/text/EditText", "STYLES_PROPERTY");
        }
        if (column == 1) {
            return Utilities.getString("alromex/text/EditText", "STYLES_VALUE");
        }
        return "";
    }

    private int modelRow(int row)
    {
        // A row outside the visible range makes ArrayList.get throw IndexOutOfBoundsException.
        return row2model.get(row).intValue();
    }

    public int view2modelRow(int row)
    {
        return modelRow(row);
    }

    private void updateVisibility()
    {
        row2model.clear();

        if (set == null) {
            return;
        }

        // Build visibility mapping
        SettingDescription[] desc = set.getSettingDescription();
        for (int ct = 0; ct < desc.length; ct++) {
            // A description is visible when its level is at most the filter level, so level 0
            // shows only level-0 settings.
            if (desc[ct].getVisibility() <= filterLevel) {
                row2model.add(ct);
            }
        }
    }


    public void setVisibility(int level)
    {
        filterLevel = level;
        updateVisibility();
        fireTableDataChanged();
    }

    public void setSettingSet(SettingsGroup s)
    {
        // Remove listeners from current setting
        if (set != null) {
            // Moving the listener from the old group to the new one means only the shown group
            // repaints this table.
            set.removeSettingChangeListener(this);
        }

        set = s;

        if (set != null) {
            set.addSettingChangeListener(this);
        }
        updateVisibility();
        fireTableDataChanged();
    }

    public void settingChanged(SettingChangeEvent e)
    {
        fireTableRowsUpdated(0, getRowCount());
    }

    public boolean enableReset(int r)
    {
        // A group row can be reset when any setting up to the next group holds a non-default
        // value; a setting row can be reset when its own value is not the default.
        SettingDescription desc = getSettingDesc(r);
        if (desc.isGroup()) {
            int settingRow = modelRow(r);
            SettingDescription[] descs = set.getSettingDescription();
            for (int ct = settingRow + 1; ct < descs.length; ct++) {
                SettingDescription d = descs[ct];
                if (d.isGroup()) {
                    break;
                 }
                if (!d.isDefaultValue(set.getSettingValue(ct))) {
                    return true;
                }
            }
            return false;
        }
        return !desc.isDefaultValue(getValue(r));
    }

}
