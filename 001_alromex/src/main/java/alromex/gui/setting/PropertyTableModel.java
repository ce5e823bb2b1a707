package alromex.gui.setting;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.editor.EditUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyParser;
import net.alromex.sgf.parser.PropertyValue;

/**
 * Table of the SGF properties of one family at a node: the property name and its values as
 * text, one row per property, sorted by SGF id. When editing is allowed, a property with a
 * single value can be changed in the table; an empty text removes the property.
 */
public class PropertyTableModel extends AbstractTableModel {

    /**
     * The family whose properties are listed; fixed for the life of the model.
     */
    private final FamilyDef family;

    private final boolean allowEdit;

    /** SGF ids that are not shown. */
    private Set<String> excluded = new HashSet<>();

    /**
     * Kept with the node so that setExcluded can rebuild the table; null until updateTable is
     * first called.
     */
    private GameView gameView;

    private Node node;

    /** Value of the family at the node, null if the node has none. */
    private FamilyValue value;

    /**
     * props, texts and single are parallel lists, one entry per row at the same index. They are
     * always cleared and refilled together.
     */
    private final ArrayList<GenericProperty> props = new ArrayList<>();

    private final ArrayList<String> texts = new ArrayList<>();

    /** Per row: whether the property holds just one single value, which can be edited. */
    private final ArrayList<Boolean> single = new ArrayList<>();

    public PropertyTableModel(FamilyDef family, boolean allowEdit) {
        this.family = family;
        this.allowEdit = allowEdit;
    }

    /** Sets the SGF ids of properties that are left out of the table. */
    public void setExcluded(Set<String> exclude) {
        // The set is copied, so later changes to the caller's set do not affect the table. The
        // table is then rebuilt at once for the current node.
        excluded = new HashSet<>(exclude);
        updateTable(gameView, node);
    }

    /** The node shown, null if none. */
    public Node getNode() {
        return node;
    }

    /** The value of the family at the node shown, null if there is none. */
    public FamilyValue getValue() {
        return value;
    }

    /** Shows the properties of the family at the node. */
    public void updateTable(GameView gv, Node n) {
        gameView = gv;
        node = n;
        // A null node, or a node without a value for the family, gives an empty table.
        value = (node == null) ? null : node.getFamilyValue(family);
        props.clear();
        texts.clear();
        single.clear();
        if (value != null) {
            NodeDataContainer data = getNodeData();
            Iterator<GenericProperty> iter = data.getPropertyIterator();
            while (iter.hasNext()) {
                GenericProperty p = iter.next();
                if (!excluded.contains(p.getSGFId())) {
                    props.add(p);
                }
            }
            // Sorting by SGF id keeps the row order the same whatever order the container gives.
            Collections.sort(props, new Comparator<GenericProperty>() {
                public int compare(GenericProperty p1, GenericProperty p2) {
                    return p1.getSGFId().compareTo(p2.getSGFId());
                }
            });
            for (GenericProperty p : props) {
                ArrayList<PropertyValue> vals = data.getProperty(p);
                texts.add(getText(vals));
                // A property is editable only if it allows at most one value and holds exactly
                // one. A property with room for one value but none stored stays read only.
                single.add((p.getMaxValueCount() == 1) && (vals.size() == 1));
            }
        }
        fireTableDataChanged();
    }

    /** The SGF data of the family at the node. */
    private NodeDataContainer getNodeData() {
        // A fresh container on every call, so it always reflects the current state of the node.
        NodeDataContainer data = new NodeDataContainer(0);
        family.parseNode2SGF(gameView.getGame(), node, data);
        return data;
    }

    /** Values separated by commas; the two parts of a composed value by a colon. */
    private static String getText(ArrayList<PropertyValue> vals) {
        StringBuilder sb = new StringBuilder();
        for (PropertyValue v : vals) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // A value with no parts adds no text. Example: "aa" and the composed "bb" with "cc"
            // give "aa, bb:cc".
            if (v.getValueCount() > 0) {
                sb.append(v.getValue1().getString());
            }
            if (v.getValueCount() > 1) {
                sb.append(':').append(v.getValue2().getString());
            }
        }
        return sb.toString();
    }

    @Override
    public int getRowCount() {
        return props.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return EditUtil.getString(column == 0 ? "PROPTABLE_PROPERTY" : "PROPTABLE_VALUE");
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            return texts.get(rowIndex);
        }
        String id = props.get(rowIndex).getSGFId();
        String name = Utilities.getPropertyString(id);
        return (name == null) ? id : name;
    }

    /** Only the value of a property that holds a single value can be edited. */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Without a game view there is no game or editor to apply the change to.
        if (!allowEdit || columnIndex != 1 || gameView == null) {
            return false;
        }
        return single.get(rowIndex);
    }

    /**
     * Stores the edited text as the new value of the property and the changed family value at
     * the node; an empty text removes the property.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (aValue == null || !isCellEditable(rowIndex, columnIndex)) {
            return;
        }
        String txt = aValue.toString();
        // Unchanged text commits no edit at all.
        if (txt.equals(texts.get(rowIndex))) {
            return;
        }
        GenericProperty prop = props.get(rowIndex);
        // The family data is rebuilt from the node. Every other property is copied unchanged, and
        // the edited one is replaced by the parsed text or left out.
        NodeDataContainer old = getNodeData();
        NodeDataContainer data = new NodeDataContainer(0);
        Iterator<GenericProperty> iter = old.getPropertyIterator();
        while (iter.hasNext()) {
            GenericProperty p = iter.next();
            if (p != prop) {
                data.addProperty(p, old.getProperty(p));
            }
        }
        if (txt.length() > 0) {
            // The text is parsed into a single elementary value using the types the property
            // allows.
            ElementaryValue ev = new PropertyParser().getElementary(prop.getAllowedTypes(1, 0), txt);
            data.addProperty(prop, ev);
        }
        data.doInputConversion(gameView.getGame());

        // parsed as when reading a file: values of the family, then its post processing.
        Node n = node;
        FamilyValue val = null;
        // If no data remains for the family, for example after removing its only property, val
        // stays null and the family is deleted from the node.
        if (data.getFamilies().get(family) != null) {
            val = family.parseSGF2Node(gameView.getGame(), n, data.getFamilies().get(family));
            family.postReadProcess(gameView.getGame(), val);
        }
        GameEditor editor = gameView.getGameEditor();
        // The commit runs in finally, so the editor's edit is closed even if a change throws.
        try {
            if (val == null || val.isEmpty()) {
                editor.editDeleteProperty(n, family);
            } else {
                editor.editPropertyEditStart(n);
                editor.editPropertyChange(n, val);
            }
        } finally {
            editor.commit();
        }
        // The table is reloaded from the node so the row shows the value as stored, which may
        // differ from the typed text after input conversion.
        updateTable(gameView, n);
    }
}
