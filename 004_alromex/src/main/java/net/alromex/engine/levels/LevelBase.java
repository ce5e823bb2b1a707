/*
 * Immutable, serialisable reference to one level of a named collection, with the text form
 * "collection@level"; descriptions and icons come from the collection.
 */
package net.alromex.engine.levels;

import java.io.Serializable;

public class LevelBase implements Serializable
{
    public final String collectionName;
    public final int level;


    public LevelBase( LevelBase spec )
    {
        collectionName=spec.collectionName;
        level=spec.level;
    }

    public LevelBase( String sg , int l )
    {
        // Names may not contain '@', since it separates name and level in the text form.
        if (sg.indexOf("@")>=0) throw new RuntimeException("@  in collection name");
        collectionName=sg;
        level=l;
    }

    // parses "collection@level"
    public LevelBase( String sg )
    {
        // Example: "abc@3" gives collection "abc" and level 3; without '@', the substring call
        // throws.
        int inx=sg.indexOf("@");
        collectionName=sg.substring(0,inx);
        level=Integer.parseInt(sg.substring(inx+1));
    }


    public String getCollectionName() {
        return collectionName;
    }

    public LevelCollection getCollection() {
        return LevelCollection.getCollection(getCollectionName());
    }

    public int getLevel() {
        return level;
    }


    public String getDesc()
    {
        return getCollection().getLevelDesc(getLevel());
    }


    public String getIconText()
    {
        return getCollection().getLevelIcon(getLevel());
    }


    public LevelSpec getSpecCopy()
    {
        return new LevelSpec(this);
    }

}
