/*
 * Holds a node's comment text and name in the base class's long and text maps under the keys "C"
 * and "N", along with a localization id, an exception text, an optional numeric value and position
 * flags. isEmpty decides whether the node has anything to show, and applyValue passes a non-empty
 * value to the diagram as a TextComment when the diagram collects comments.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.TextComment;

public class ValueComment extends ValueTextBase {

    public static final int POSITION_NOTHING = 0;

    public static final int POSITION_SEE_EQUAL = 1;

    /**
     * Null means no value is set; merge keeps the first non-null value it sees.
     */
    private Double fieldValue = null;

    private int positionFlags;

    public ValueComment() {
        super(true);
    }

    public ValueComment(String txt) {
        super(true);
        // Goes through the overriding setComment, so the text is stored in the long-value map
        // under "C".
        setComment(txt);
    }

    @Override
    public Object clone() {
        ValueComment val = (ValueComment) super.clone();
        return val;
    }

    public String getComment() {
        return getLongValues().get("C");
    }

    public String getNodeName() {
        return getTextValues().get("N");
    }

    public Double getValue() {
        return fieldValue;
    }

    public void setComment(String comment) {
        setLongValue("C", comment);
    }

    public void setNodeName(String nodeName) {
        setTextValue("N", nodeName);
    }

    public String getLocalizationId() {
        return getTextValues().get("GWRILID");
    }

    public void setLocalizationId(String lid) {
        setTextValue("GWRILID", lid);
    }

    public String getExceptionText() {
        return getTextValues().get("GWRIMEX");
    }

    public void setExceptionText(String lid) {
        setTextValue("GWRIMEX", lid);
    }

    public void setValue(Double value) {
        this.fieldValue = value;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyComment.getFamilyComment();
    }

    @Override
    public boolean isEmpty() {

        // Null and empty strings both count as absent; any other set text, a numeric value or
        // nonzero position flags make the value non-empty.
        String com = getComment();
        if (com != null && com.length() > 0) {
            return false;
        }
        String nam = getNodeName();
        if (nam != null && nam.length() > 0) {
            return false;
        }
        if (fieldValue != null) {
            return false;
        }
        if (positionFlags != 0) {
            return false;
        }
        String lid = getLocalizationId();
        if (lid != null && lid.length() > 0) {
            return false;
        }
        String ex = getExceptionText();
        if (ex != null && ex.length() > 0) {
            return false;
        }
        return true;
    }

    @Override
    public void merge(FamilyValue val) {
        super.merge(val);

        // The cast requires the merged value to be a ValueComment; any other type throws
        // ClassCastException.
        ValueComment cval = (ValueComment) val;
        if (fieldValue == null) {
            fieldValue = cval.fieldValue;
        }
        // Flags accumulate, so POSITION_SEE_EQUAL set on either side survives the merge.
        positionFlags |= cval.positionFlags;
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d) {
        if (isEmpty()) {
            return;
        }
        // An empty value adds nothing, and a non-empty one is added only while the diagram state
        // collects comments.
        if (d.getState().isCollectComment()) {
            d.addComment(new TextComment(d, node, this));
        }
    }

    @Override
    public void clearValue(Game game, Node node, Diagram d) {
    }

    public int getPositionFlags() {
        return positionFlags;
    }

    public void setPositionFlags(int positionFlags) {
        this.positionFlags = positionFlags;
    }
}
