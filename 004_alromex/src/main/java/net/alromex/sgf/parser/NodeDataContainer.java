package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.property.FamilyRoot;

/**
 * Holds all parsed properties for a node, linked to the next node
 * in the same line, its siblings and its children.
 */
public class NodeDataContainer
{
    /**
     * Next node inside the same tree line.
     */
    private NodeDataContainer nextContainer;
    
    /**
     * Next sibling node.
     */
    private NodeDataContainer sibling;
    
    /**
     * Point to a child node.
     */
    private NodeDataContainer firstChild;
    
    /**
     * Property values, by property.
     */
    private final HashMap<GenericProperty,ArrayList<PropertyValue>> values =
        new HashMap<GenericProperty,ArrayList<PropertyValue>>(2);
    
    /**
     * OR of the getGroup bits of every family added, used by toString to decide whether root
     * properties are written first.
     */
    private short groupFlags = 0;
    
    private short startLine = 0;
    
    /**
     * Line in SGF file where this node started.
     * @param startLine Line in SGF file.
     */
    public NodeDataContainer(int startLine)
    {
        // The line number is stored unsigned in a short, so lines above 65535 are clamped to
        // 65535; getStartLine masks with 0xffff to read it back.
        if (startLine > Short.MAX_VALUE * 2 + 1)
            startLine = Short.MAX_VALUE * 2 + 1;
        this.startLine = (short)startLine;
    }

    /**
     * Return line number in SGF file where node started.
     * @return Line number.
     */
    public int getStartLine()
    {
        return 0xffff & startLine;
    }
    
    public int getGroupFlags()
    {
        return groupFlags;
    }
    
    /**
     * Get next node container in current line.
     * @return NodeDataContainer
     */
    public NodeDataContainer getNextContainer()
    {
        return nextContainer;
    }
    
    /**
     * Set next node container in current line.
     * @param nextContainer NodeDataContainer to set.
     */
    public void setNextContainer(NodeDataContainer nextContainer)
    {
        this.nextContainer = nextContainer;
    }
    
    public NodeDataContainer getSibling()
    {
        return sibling;
    }
    
    public void setSibling(NodeDataContainer sibling)
    {
        this.sibling = sibling;
    }
    
    /**
     * Get first child node.
     * @return NodeDataContainer
     */
    public NodeDataContainer getFirstChild()
    {
        return firstChild;
    }
    
    public void setFirstChild(NodeDataContainer firstChild)
    {
        this.firstChild = firstChild;
    }
    
    public int getChildCount()
    {
        int cnt = 0;
        for (NodeDataContainer data = firstChild; data != null;
            data = data.getSibling())
            ++cnt;
        return cnt;
    }
    
    /**
     * An empty array or list adds nothing and leaves groupFlags unchanged; repeated ids append to
     * the existing value list.
     */
    public void addProperty(GenericProperty id, PropertyValue [] value)
    {
        if (value.length == 0)
            return;
        addProperty(id, Arrays.asList(value));
    }

    public void addProperty(GenericProperty id, List<PropertyValue> value)
    {
        if (value.isEmpty())
            return;
        ArrayList<PropertyValue> val = values.get(id);
        if (val == null)
        {
            val = new ArrayList<PropertyValue>(2);
            values.put(id, val);
        }
        val.addAll(value);
        groupFlags |= id.getPropertyFamily().getGroup(); 
    }
    
    /**
     * Always adds, even a value with no content, and records the family group bit.
     */
    public void addProperty(GenericProperty id, PropertyValue value)
    {
        ArrayList<PropertyValue> val = values.get(id);
        if (val == null)
        {
            val = new ArrayList<PropertyValue>(2);
            values.put(id, val);
        }
        val.add(value);
        groupFlags |= id.getPropertyFamily().getGroup(); 
    }
    
    // Adds a property with one value, or with no value if val is null
    public void addProperty(GenericProperty id, ElementaryValue val)
    {
        if (val == null)
            addProperty(id, PropertyValue.getPropertyValue());
        else
            addProperty(id, PropertyValue.getPropertyValue(val));
    }
    
    // Adds a property with two values
    public void addProperty(GenericProperty id, ElementaryValue val1, ElementaryValue val2)
    {
        addProperty(id, PropertyValue.getPropertyValue(val1, val2));
    }
    
    /**
     * Returns the live list, or null when the property is absent.
     */
    public ArrayList<PropertyValue> getProperty(GenericProperty id)
    {
        ArrayList<PropertyValue> val = values.get(id);
        return val;
    }
    
    public Iterator<GenericProperty> getPropertyIterator()
    {
        return values.keySet().iterator();
    }
    
    /*
     * Groups all property values by property family.
     */
    public HashMap<GenericPropertyFamily,HashMap<GenericProperty,ArrayList<PropertyValue>>>
        getFamilies()
    {
        HashMap<GenericPropertyFamily,HashMap<GenericProperty,ArrayList<PropertyValue>>>
            all = new HashMap<GenericPropertyFamily,HashMap<GenericProperty,ArrayList<PropertyValue>>>(4);
        for (Map.Entry<GenericProperty,ArrayList<PropertyValue>> prop : values.entrySet())
        {
            GenericProperty p = prop.getKey();
            HashMap<GenericProperty,ArrayList<PropertyValue>> map = all.get(p.getPropertyFamily());
            if (map == null)
            {
                map = new HashMap<GenericProperty,ArrayList<PropertyValue>>();
                all.put(p.getPropertyFamily(), map);
            }
            ArrayList<PropertyValue> vals = map.get(p);
            if (vals == null)
            {
                // The list is copied, so changes to the grouped map do not touch this node's
                // values.
                vals = new ArrayList<PropertyValue>(prop.getValue());
                map.put(p, vals);
            }
            else
                vals.addAll(prop.getValue());
        }
        return all;
    }

    /**
     * Tests if a specific property is present in this node.
     * @param prop GenericProperty to test for.
     * @return true if present, false if not.
     */
    public boolean isPropertyPresent(GenericProperty prop)
    {
        return values.containsKey(prop);
    }
    
    public void doInputConversion(Game g)
    {
        Iterator<ArrayList<PropertyValue>> iter = values.values().iterator();
        while (iter.hasNext())
        {
            ArrayList<PropertyValue> val = iter.next();
            for (int ct = 0; ct < val.size(); ++ct)
            {
                PropertyValue pvalue = val.get(ct);
                pvalue.doInputConversion(g);
            }
        }
    }

    /*
     * Converts property value to SGF string and appends it to given StringBuilder.
     */
    protected void appendProperty(GameIOConfig conf, GenericProperty gp, StringBuilder str)
    {
        // Each value becomes [v] or [v1:v2]; a value with nothing inside becomes [].
        ArrayList<PropertyValue> vect = this.values.get(gp);
        str.append(gp.getSGFId());
        for (int ct = 0; ct < vect.size(); ++ct)
        {
            str.append('[');
            PropertyValue val = vect.get(ct);
            if (val != null)
            {
                int vc = val.getValueCount();
                if (vc > 0)
                    str.append(val.getValue1().getSGFString(conf));
                if (vc > 1)
                {
                    str.append(':');
                    str.append(val.getValue2().getSGFString(conf));
                }
            }
            str.append(']');
        }
    }
    
    @Override
    public String toString()
    {
        // A null config is handed to each value's getSGFString.
        return toString(null);
    }

    /**
     * Write node data in SGF format.
     * @param conf GameIOConfig with necessary character set configuration.
     * @return String representing node.
     */
    public String toString(GameIOConfig conf)
    {
        StringBuilder str = new StringBuilder(";");
        Iterator<GenericProperty> iter = values.keySet().iterator();
        // First write root properties
        FamilyRoot root = FamilyRoot.getFamilyRoot();
        // Root family properties come first when bit 8 is set; the second pass skips them so each
        // is written only once.
        if ((getGroupFlags() & 8) != 0)
        {
            while (iter.hasNext())
            {
                GenericProperty gp = iter.next();
                if (gp.getPropertyFamily() == root)
                    appendProperty(conf, gp, str);
            }
        }
        // Now write remaining properties
        iter = values.keySet().iterator();
        while (iter.hasNext())
        {
            GenericProperty gp = iter.next();
            if (gp.getPropertyFamily() != root)
                appendProperty(conf, gp, str);
        }
        return str.toString();
    }
    
    /**
     * Dump node to string (for debugging).
     * @return String
     */
    public String toStringTree()
    {
        NodeDataContainer child = getFirstChild();
        NodeDataContainer next = getNextContainer();
        StringBuilder str = new StringBuilder("\n");
        str.append(toString());
        // This replaces the builder and drops this node's own text when it has children.
        if (child != null)
            str = new StringBuilder("\n(");
        if (next != null)
            str.append(next.toStringTree());
        else if (child != null)
            str.append(";");
        if (child != null)
        {
            str.append("\n)");
            while (child != null)
            {
                str.append("(");
                str.append(child.toStringTree());
                str.append("\n)");
                child = child.getSibling();
            }
        }
        return str.toString();
    }

    /*
     * Write out entire tree below this container.
     * @param wrt Writer
     */
    public void writeTree(Writer wrt)
        throws IOException
    {
        // Follows nextContainer iteratively; at the first node with children, writes the rest of
        // the line, then the first child and each of its siblings, and stops following the line.
        NodeDataContainer current = this;
        wrt.write("(");
        iterateList:
        while (current != null)
        {
            wrt.write(current.toString());
            wrt.write("\n");
            NodeDataContainer child = current.getFirstChild();
            NodeDataContainer next = current.getNextContainer();
            if (child == null)
            {
                // iterate in list
                current = next;
                continue;
            }
            // recurse with the main line, then with each variation
            if (next != null)
                next.writeTree(wrt);
            while (child != null)
            {
                child.writeTree(wrt);
                child = child.getSibling();
            }
            break iterateList;
        }
        wrt.write("\n)");
    }
}
