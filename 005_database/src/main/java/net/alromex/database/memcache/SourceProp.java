package net.alromex.database.memcache;

/**
 * Property for cached source.
 */
public class SourceProp implements Comparable<SourceProp> {
	private final int type;
	private final int priority;

	@SuppressWarnings("unused")
	private SourceProp() {
		type = 0;
		priority = 0;
	}

	/**
	 * Create new source properties.
	 * 
	 * @param t
	 *            source type
	 * @param p
	 *            source priority
	 */
	public SourceProp(int t, int p) {
		type = t;
		priority = p;
	}

	/**
	 * Get source type.
	 * 
	 * @return source type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Get source priority.
	 * 
	 * @return source priority
	 */
	public int getPriority() {
		return priority;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SourceProp)) {
			return false;
		}
		SourceProp p = (SourceProp) obj;
		return getType() == p.getType() && getPriority() == p.getPriority();
	}

	@Override
	public int hashCode() {
		// Consistent with equals, since both use only type and priority.
		return 123 + type + 1234 * priority;
	}

	@Override
	public int compareTo(SourceProp t) {
		if (type != t.type) {
			return Integer.compare(type, t.type);
		}
		return Integer.compare(priority, t.priority);
	}
}
