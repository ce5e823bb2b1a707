package net.alromex.sgf.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.Node;

public interface GenericPropertyFamily extends PropertyConstants
{
    /**
     * Returns the tree message associated with the given value.
     * 
     * @param fval FamilyValue
     * @return Object
     */
    public Object getTreeMessage(FamilyValue fval);
    
    public int getTreeMessagePriority(FamilyValue fval);
    
    /**
     * Returns true if the node tree must be regenerated because
     * the data messages have changed.
     * @return boolean
     */
    public boolean treeDataChanges();
    
    
    public void addProp(GenericProperty prop);
    
    /**
     * Priority values are chosen by each family implementation.
     */
    public int getPriority();
    
    public void setPriority(int prio);
    
    /**
     * Group bits are ORed into NodeDataContainer.groupFlags; bit 8 marks the root family when
     * writing.
     */
    public int getGroup();
    
    public Iterator<String> getPropIterator();

    GenericProperty getProperty(String id);

    /**
     * familyProps holds only this family's properties for the node, as grouped by
     * NodeDataContainer.getFamilies.
     */
    FamilyValue parseSGF2Node(Game g, Node n,
            HashMap<GenericProperty,ArrayList<PropertyValue>> familyProps);

    void parseNode2SGF(Game g, Node n, NodeDataContainer nData);
}
