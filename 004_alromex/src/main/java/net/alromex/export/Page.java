/*
 * Collects the objects placed on one exported page in the order they were added, keeps each
 * object's DrawRect in a map keyed by that object, and carries the header, footer, a game-info
 * flag and an optional used height.
 */
package net.alromex.export;

import java.util.ArrayList;
import java.util.HashMap;

public class Page
{
    private final ArrayList<Object> all = new ArrayList<Object>();
    private Header header;
    private Header footer;
    private boolean gameInfoSet = false;
    
    /** Area of each added object */
    private final HashMap<Object, DrawRect> areas = new HashMap<Object, DrawRect>();
    
    /**
     * Stays 0.0 until setUsedPageHeight is called.
     */
    private double usedPageHeight;

    /**
     * Adding the same object twice lists it twice, but the map keeps only the later area for both
     * entries.
     */
    public void add(Object obj, DrawRect area)
    {
        all.add(obj);
        areas.put(obj, area);
    }

    public ArrayList<Object> getAll()
    {
        // Returns the live list, so caller changes alter the page.
        return all;
    }

    public DrawRect getObjectArea(Object obj)
    {
        return areas.get(obj);
    }

    public Header getHeader()
    {
        return header;
    }

    public void setHeader(Header header)
    {
        this.header = header;
    }

    public Header getFooter()
    {
        return footer;
    }

    public void setFooter(Header footer)
    {
        this.footer = footer;
    }

    public boolean isGameInfoSet()
    {
        return gameInfoSet;
    }

    public void setGameInfoSet(boolean gameInfoSet)
    {
        this.gameInfoSet = gameInfoSet;
    }

    public void setUsedPageHeight(double used)
    {
        usedPageHeight = used;
    }

    /**
     * Page may not use all height of the area. Drawing methods 
     * can optionally set this.
     */
    public double getUsedPageHeight()
    {
        return usedPageHeight;
    }
}
