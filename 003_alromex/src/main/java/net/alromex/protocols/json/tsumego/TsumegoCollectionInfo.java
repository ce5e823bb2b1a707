package net.alromex.protocols.json.tsumego;

/**
 * Metadata for one tsumego collection; all fields are plain values, so clone gives a fully
 * independent copy.
 */
public class TsumegoCollectionInfo implements Cloneable {

    private String id;
    private int version;
    private String prod;
    private String title;
    private String desc;
    private String longInfo;
    /**
     * The field name keeps its underscore while the accessors are getInternalId and setInternalId.
     */
    private int internal_id;
    private int category;
    private int tsumegoCount;
    /**
     * Flags read as whether colours or board orientation may be randomized when problems are
     * shown.
     */
    private boolean randomColor;
    private boolean randomColorTextEdit;
    private boolean randomRotation;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param pId the id to set
     */
    public void setId(String pId) {
        this.id = pId;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * @return the prod
     */
    public String getProd() {
        return prod;
    }

    /**
     * @param pProd the prod to set
     */
    public void setProd(String pProd) {
        this.prod = pProd;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param pTitle the title to set
     */
    public void setTitle(String pTitle) {
        this.title = pTitle;
    }

    /**
     * @return the desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @param pDesc the desc to set
     */
    public void setDesc(String pDesc) {
        this.desc = pDesc;
    }

    /**
     * @return the info
     */
    public String getLongInfo() {
        return longInfo;
    }

    /**
     * @param info the string
     */
    public void setLongInfo(String info) {
        this.longInfo = info;
    }


    /**
     * @return the category
     */
    public int getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * @return the internal id
     */
    public int getInternalId() {
        return internal_id;
    }

    /**
     * @param pId the internal id to set
     */
    public void setInternalId(int pId) {
        this.internal_id = pId;
    }

    /**
     * @return the count
     */
    public int getTsumegoCount() {
        return tsumegoCount;
    }

    /**
     * @param count the count to set
     */
    public void setTsumegoCount(int count) {
        this.tsumegoCount = count;
    }

    /**
     * @return the randomColor
     */
    public boolean isRandomColor() {
        return randomColor;
    }

    /**
     * @param random the randomColor to set
     */
    public void setRandomColor(boolean random) {
        this.randomColor = random;
    }

  
    /**
     * @return the randomColor in EditMode
     */
    public boolean isRandomColorTextEdit() {
        return randomColorTextEdit;
    }

    /**
     * @param randomColorTextEdit the randomColor for editing to set
     */
    public void setRandomColorTextEdit(boolean randomColorTextEdit) {
        this.randomColorTextEdit = randomColorTextEdit;
    }

    /**
     * @return the randomRotation
     */
    public boolean isRandomRotation() {
        return randomRotation;
    }

    /**
     * @param randomRotation the randomRotation to set
     */
    public void setRandomRotation(boolean randomRotation) {
        this.randomRotation = randomRotation;
    }

    @Override
    public String toString() {
        // Only id, prod, title and desc are printed; numeric fields and flags are left out.
        return "SubscriptionInfo[" + "id=" + id + ",prod=" + prod + ",title=" + title + ",desc=" + desc + "]";
    }

    @Override
    public TsumegoCollectionInfo clone() {
        try {
            return (TsumegoCollectionInfo) super.clone();
        } catch (CloneNotSupportedException cnse) {
            // Unreachable while the class implements Cloneable; callers still get null if that
            // interface is removed.
            return null;
        }
    }
}
