package alromex.gui.property;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * The game information that has no field in BasicInfoPanel: teams, place, rules, source and
 * the like, and the game comment. The value is a map from SGF id to text; a property left
 * empty is removed from the map.
 */
public class ExtraInfoPanel extends javax.swing.JPanel implements BaseDialogContent
{
  /** One-line game information edited here, in the order shown. */
  public static final Set<String> extraTextSet = Collections.unmodifiableSet(
    new LinkedHashSet<String>(Arrays.asList("BT", "WT", "PC", "RU", "ON", "SO", "AN", "US", "CP")));

  /** Multi-line game information edited here. */
  public static final Set<String> extraLongSet = Collections.unmodifiableSet(
    new LinkedHashSet<String>(Arrays.asList("GC")));

  /** Text fields by SGF id. */
  private final Map<String, JTextComponent> fields = new HashMap<String, JTextComponent>();

  /**
   * The row counter carries on from the one-line set into the long set, so the comment always sits
   * below the other fields. Every id in both sets gets exactly one entry in fields.
   */
  public ExtraInfoPanel()
  {
    setLayout(new GridBagLayout());
    int row = 0;
    for (String key : extraTextSet)
    {
      JTextField field = new JTextField(30);
      addRow(row++, key, field, field);
    }
    for (String key : extraLongSet)
    {
      JTextArea area = new JTextArea(6, 30);
      area.setLineWrap(true);
      area.setWrapStyleWord(true);
      addRow(row++, key, area, new JScrollPane(area));
    }
  }

  /** Adds the name of the property and its field in one row. */
  private void addRow(int row, String key, JTextComponent field, java.awt.Component shown)
  {
    // The key is registered here, so putNewValue and applyToValue reach exactly the ids that have
    // a row.
    fields.put(key, field);
    JLabel label = new JLabel(Utilities.getPropertyString(key) + ":");
    label.setLabelFor(field);

    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0;
    c.gridy = row;
    // The label is anchored at the top, so it lines up with the first line of a multi-line area.
    c.anchor = GridBagConstraints.NORTHEAST;
    c.insets = new Insets(5, 5, 0, 5);
    add(label, c);

    c = new GridBagConstraints();
    c.gridx = 1;
    c.gridy = row;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = 1.0;
    // Only the text area takes extra height, so the comment box grows when the dialog grows and
    // the one-line fields do not.
    c.weighty = (field instanceof JTextArea) ? 1.0 : 0.0;
    c.insets = new Insets(5, 0, 0, 5);
    add(shown, c);
  }

  public String getDialogHelpID()
  {
    return "alromex.dialogs.basicgameinfo";
  }

  public String getDialogTitle()
  {
    return EditUtil.getString("EXTRAINFO_CAP");
  }

  /** Shows the values of the map (SGF id to text); ids missing from it show empty. */
  public void putNewValue(Object val)
  {
    @SuppressWarnings("unchecked")
    Map<String, String> map = (Map<String, String>) val;
    for (Map.Entry<String, JTextComponent> e : fields.entrySet())
    {
      // A null map empties every field. This is how resetValue clears the panel.
      String v = (map == null) ? null : map.get(e.getKey());
      e.getValue().setText(v == null ? "" : v);
    }
  }

  /**
   * Writes the fields into the map: a filled field sets its value, an empty one removes the
   * property.
   */
  public Object applyToValue(Object val)
  {
    // The passed map must not be null. It is changed in place and returned. Ids without a field
    // here are left untouched.
    @SuppressWarnings("unchecked")
    Map<String, String> map = (Map<String, String>) val;
    for (Map.Entry<String, JTextComponent> e : fields.entrySet())
    {
      // The value is trimmed first, so a field holding only spaces also removes the property.
      String v = e.getValue().getText().trim();
      if (v.length() == 0)
        map.remove(e.getKey());
      else
        map.put(e.getKey(), v);
    }
    return map;
  }

  /** Empties all fields. */
  public void resetValue()
  {
    putNewValue(null);
  }
}
