/*
 * Plain holder for one collection's id, visib, levels, desc and icon values, with a getter and
 * setter for each and a toString for logging. GameEventResponse and LevelUpdateResponse both carry
 * lists of it next to LevelInfoMsg entries.
 */
package net.alromex.protocols.json.play;

public class CollectionInfoMsg {
    private String id;

    private int visib;

    private int levels;

    private String desc;

    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String pId) {
        this.id = pId;
    }

    public int getVisib() {
        return visib;
    }

    public void setVisib(int pVisib) {
        this.visib = pVisib;
    }

    public int getLevels() {
        return levels;
    }

    public void setLevels(int pLevels) {
        this.levels = pLevels;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String pDesc) {
        this.desc = pDesc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String pIcon) {
        this.icon = pIcon;
    }

    @Override
    public String toString() {
        // The labels match the field names; no field is checked for null, so missing strings print
        // as "null".
        return "CollectionInfo[id=" + id + ",visib=" + visib + ",levels="
                + levels + ",desc=" + desc + ",icon=" + icon + "]";
    }
}
