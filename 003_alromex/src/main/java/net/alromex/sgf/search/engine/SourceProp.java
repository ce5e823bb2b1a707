package net.alromex.sgf.search.engine;

import java.util.HashMap;

/**
 * Source property of a game determines what kind of type of game source and an
 * indication of quality or priority given to it.
 */
public class SourceProp implements Comparable<SourceProp> {

    private final String type;
    private final int priority;

    public static SourceProp unknown = new SourceProp();

    static final HashMap<String, Integer> typeOrder;

    /**
     * Returns a type order. Higher value means higher priority.
     */
    public static int getTypeOrder(String type) {
        // Unknown types return -1 rather than failing.
        Integer to = typeOrder.get(type);
        return to != null ? to.intValue() : -1;
    }

    /**
     * Private constructor for global unknown value.
     */
    private SourceProp() {
        this.type = "MISC";
        this.priority = 0;
    }

    /**
     * Standard constructor.
     */
    public SourceProp(String t, int p) {
        this.type = t;
        this.priority = p;
    }

    public String getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns true if any of the items in match are found in txt. If no items
     * are needed for match, i.e. array is null, returns true immediately.
     *
     * @param match
     *            string array containing match values, null means always true
     * @param txt
     *            text to be evaluated
     * @return true if match is null or txt contains one of its items
     */
    protected boolean oneMatches(String[] match, String txt) {
        if (match == null) {
            return true;
        }
        if (txt == null) {
            return false;
        }
        for (String s : match) {
            if (txt.contains(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SourceProp)) {
            return false;
        }
        SourceProp p = (SourceProp) obj;
        // equality is derived only by type and priority
        return getPriority() == p.getPriority() && getType().equals(p.getType());
    }

    @Override
    public int hashCode() {
        return 123 + type.hashCode() + 1234 * priority;
    }

    @Override
    public int compareTo(SourceProp t) {
        int cmp = Integer.compare(priority, t.priority);
        if (cmp != 0) {
            return cmp;
        }
        // Unlike getTypeOrder, this unboxes directly, so a type missing from the table throws
        // NullPointerException.
        return Integer.compare(typeOrder.get(type), typeOrder.get(t.type));
    }

    /**
     * Retrieve a value for source properties. Higher value means higher
     * priority.
     */
    public double value() {
        // Priority supplies 95% of the value and type 5%; priority 30 with type PRO gives 0.95 +
        // 0.05 = 1.0. An unlisted type throws as in compareTo.
        return 0.95 * priority / 30 + 0.05 * typeOrder.get(type) / 10;
    }

    @Override
    public String toString() {
        return "SourceProp[type=" + type + ",pri=" + priority + "]";
    }

    static {
        // Every type used by the constructors must be listed here for compareTo and value to work;
        // MISC covers the shared unknown instance.
        typeOrder = new HashMap<>();
        typeOrder.put("PRO", 10);
        typeOrder.put("AMASTRONG", 8);
        typeOrder.put("AMA", 6);
        typeOrder.put("TSUMEGO", 4);
        typeOrder.put("MISC", 1);
    }
}
