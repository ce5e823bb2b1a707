package net.alromex.util;

/**
 * A list of listeners of several types, each stored with the type it was added for. Adding and
 * removing copy the list, so listeners may add or remove listeners while an event is sent. To
 * send an event, walk the indexes below getListenerCount() and take the listeners of one type
 * with getIfType.
 */
public class EventMulticaster {
    private static final Object[] EMPTY = new Object[0];

    /** Pairs of type and listener. */
    private volatile Object[] listeners = EMPTY;

    /**
     * Adds the listener for the type; a null listener is ignored.
     */
    public synchronized <T> void add(final Class<T> type, final T listener) {
        if (listener == null) {
            return;
        }
        Object[] old = listeners;
        // This is copy on write. A sender that has read the old array keeps a snapshot that does
        // not change under it.
        Object[] list = new Object[old.length + 2];
        System.arraycopy(old, 0, list, 0, old.length);
        // Types sit at even indexes and listeners at the odd index after them.
        list[old.length] = type;
        list[old.length + 1] = listener;
        listeners = list;
    }

    /**
     * Removes the last added entry of the listener for the type.
     */
    public synchronized <T> void remove(final Class<T> type, final T listener) {
        Object[] old = listeners;
        // Searching from the end removes the last added entry. Type and listener are compared by
        // identity. Without a match the list is left unchanged.
        for (int i = old.length - 2; i >= 0; i -= 2) {
            if (old[i] == type && old[i + 1] == listener) {
                Object[] list = new Object[old.length - 2];
                System.arraycopy(old, 0, list, 0, i);
                System.arraycopy(old, i + 2, list, i, old.length - i - 2);
                listeners = list;
                return;
            }
        }
    }

    /**
     * @return number of listeners of all types
     */
    public int getListenerCount() {
        return listeners.length / 2;
    }

    /**
     * @param index listener index, 0 for the first added
     * @return the listener at the index if it was added for the type, else null (also for an
     * index that is no longer in the list)
     */
    public <T> T getIfType(final int index, final Class<T> type) {
        // The field is read once, so the length check and the access use the same array.
        Object[] list = listeners;
        int i = index * 2;
        // The type must be the exact Class it was added with. A listener added for another
        // interface is never returned.
        if (i < 0 || i >= list.length || list[i] != type) {
            return null;
        }
        return type.cast(list[i + 1]);
    }
}
