/*
 * Abstract base for a named set of levels, whose id string encodes whether the set is local, atari
 * go, and its capture count or group; the constructor parses these once. Subclasses supply names,
 * colours, icons and attempts, and install the static factory that resolves ids to collections.
 * Level specs are created on demand and cached. enableAfter computes what opens once a level is
 * passed: the next level here, plus the first level of each collection listed for it.
 */
package net.alromex.engine.levels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.sgf.SGFUtil;

public abstract class LevelCollection
    implements Serializable, Comparable<LevelCollection>
{
    public static final String SPECGROUP_ATARI="cg1-0";

    public static final String SPECGROUP_ATARI_3="cg3-0";

    public static final String SPECGROUP_ATARI_5="cg5-0";

    public static final String SPECGROUP_ATARI_EXPERT="cg1-1";

    public static final String SPECGROUP_GO="GO0-09";

    private final String id;

    /**
     * Cache filled by getLevelSpec, one spec per level index.
     */
    private final LinkedHashMap<Integer,LevelSpec> specs=new LinkedHashMap<>();

    /**
     * Maps a level index to the ids of the collections whose first level opens once that level is
     * passed.
     */
    private final HashMap<Integer,ArrayList<String>> enableAfter=new HashMap<>();

    private int size;

    private int group;

    private boolean atariGo;

    private int atariCapture=0;

    /**
     * Must be set by a subclass before the static lookups run.
     */
    protected static CollectionFactory collectionFactory;

    @Override
    public int compareTo( LevelCollection o )
    {
        return id.compareTo(o.id);
    }


    protected static abstract class CollectionFactory
    {
        public abstract LevelCollection getCollection( String txt );

        public abstract Map<String,LevelCollection> getAllCollections();
    }


    public static LevelCollection getCollection( String txt )
    {
        return collectionFactory.getCollection(txt);
    }


    public static Map<String,LevelCollection> getAllCollections()
    {
        return collectionFactory.getAllCollections();
    }


    protected LevelCollection( String n , int s )
    {
        this(n,s,null);
    }


    protected LevelCollection( String n , int s , String[] ea )
    {
        id=n;
        size=s;
        // A given list is attached to the last level, so those collections open only after the
        // whole set is passed; with size 0 the list is dropped.
        if (ea!=null && size>0) enableAfter.put(size-1,new ArrayList<>(Arrays.asList(ea)));

        // the number after the two-letter prefix is the capture count for atari go, else the group
        atariGo=((n.charAt(0)=='c') || (n.charAt(0)=='C'));
        // Index 2 is always taken as a digit, and the loop adds any digits that follow. Example:
        // "cg5-0" gives capture 5 and group 1, "cg1-0" equals SPECGROUP_ATARI and so gets group 0,
        // and "GO0-09" is not atari go and gets group 0.
        int pos;
        for (pos=3;pos<n.length() && (n.charAt(pos)>='0') && (n.charAt(pos)<='9');pos++);
        int par1=Integer.parseInt(n.substring(2,pos));
        if (atariGo)
        {
            atariCapture=par1;
            setGroup(n.equals(SPECGROUP_ATARI)?0:1);
        }
        else
        {
            setGroup(par1);
        }
    }


    @Override
    public boolean equals(Object obj) {
        // Equality and hashing use only the id.
        if (!(obj instanceof LevelCollection)) return false;
        LevelCollection lc=(LevelCollection)obj;
        return id.equals(lc.id);
    }


    @Override
    public int hashCode() {
        int hash=7;
        hash=83*hash+(id!=null?id.hashCode():0);
        return hash;
    }


    /**
     * The exact opposite of isClientLocal for the same id: any id not starting with a lowercase
     * letter counts as user specific.
     */
    public static boolean isUserSpecific( String n )
    {
        return !Character.isLowerCase(n.charAt(0));
    }


    public abstract String getName();

    public abstract AttemptBase createAttempt( int level );

    public abstract int getHumanColor( int level );

    public abstract String getLevelIcon(int level);

    public abstract String getLevelDesc( int level );


    public boolean isClientLocal()
    {
        return Character.isLowerCase(id.charAt(0));
    }


    public boolean isAtarigo()
    {
        return atariGo;
    }


    public int getAtariCapture()
    {
        return atariCapture;
    }


    public int getEngineColor( int level )
    {
        return SGFUtil.getAlternateColor(getHumanColor(level));
    }


    protected void setEnableAfter( int level , List<String> ea )
    {
        enableAfter.put(level,new ArrayList<>(ea));
    }


    protected void setEnableAfter( List<String> ea )
    {
        setEnableAfter(size-1,ea);
    }


    protected void setSize(int s) {
        size=s;
    }


    public String getId() {
        return id;
    }


    protected void setGroup(int g) {
    	group = g;
    }

    
    public int getGroup() {
    	return group;
    }


    @Override
    public String toString() {
        return "LevelCollection[id=" + id + "]";
    }


    public boolean isPassed(LevelState ls)
    {
        // A level is passed once its wins reach getLevelGames, which is 1 unless a subclass
        // overrides it.
        return ls.getWins()>=getLevelGames(ls.getLevel());
    }


    public int getLevelGames(int level)
    {
        return 1;
    }


    public boolean isUserSpecific()
    {
        return isUserSpecific(getId());
    }


    public LevelSpec getDefaultLevel()
    {
        return getLevelSpec(0);
    }


    public int getLevelCount()
    {
        return size;
    }


    /**
     * Creates the spec on the first request and returns that same instance afterwards.
     */
    public LevelSpec getLevelSpec(int level)
    {
        LevelSpec ls=specs.get(level);
        if (ls==null)
        {
            ls=new LevelSpec(getId(),level);
            specs.put(level,ls);
        }
        return ls;
    }


    public Set<LevelSpec> enableAfter(LevelState ls)
    {
        return enableAfter(ls.getLevel());
    }


    /**
     * Example: in a 5-level collection with a list on level 4, passing level 2 opens level 3 plus
     * anything listed for levels 0–2. Passing level 4 opens only the listed collections' level 0.
     * Null, empty or unknown ids are skipped, and since specs are cached, a spec reached twice is
     * the same object in the set.
     */
    public Set<LevelSpec> enableAfter(int level)
    {
        HashSet<LevelSpec> ena=new HashSet<>();
        int max=getLevelCount();
        if (level+1<max) ena.add(getLevelSpec(level+1));
        for (int ct=0;ct<=level;ct++)
        {
            ArrayList<String> ea=enableAfter.get(ct);
            if (ea!=null)
            {
                for (String lc:ea)
                {
                    if ((lc!=null) && lc.length()>0)
                    {
                        LevelCollection coll=getCollection(lc);
                        if (coll!=null) ena.add(coll.getLevelSpec(0));
                    }
                }
            }
        }
        return ena;
    }




}
