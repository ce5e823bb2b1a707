package net.alromex.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * A list of listeners of several types that holds the listeners weakly: a listener that is no
 * longer referenced elsewhere drops out of the list. Events are sent through callProxy, which
 * returns an implementation of the listener interface that calls every live listener of that
 * type in the order they were added.
 */
public class WeakListenerList {
    private static final Object[] EMPTY = new Object[0];

    /** Pairs of type and weak reference to the listener, replaced on each change. */
    private volatile Object[] listeners = EMPTY;

    /**
     * Adds the listener for the type; a null listener is ignored.
     */
    public synchronized <T> void add(final Class<T> type, final T listener) {
        if (listener == null) {
            return;
        }
        // Every change also drops entries whose listener was collected.
        ArrayList<Object> list = liveEntries();
        list.add(type);
        // Only a weak reference is kept. The caller must hold the listener elsewhere, or it may
        // drop out at any time.
        list.add(new WeakReference<T>(listener));
        listeners = list.toArray();
    }

    /**
     * Removes the first entry of the listener for the type.
     */
    public synchronized <T> void remove(final Class<T> type, final T listener) {
        ArrayList<Object> list = liveEntries();
        for (int i = 0; i < list.size(); i += 2) {
            if (list.get(i) == type && ((WeakReference<?>) list.get(i + 1)).get() == listener) {
                // i + 1 is removed before i, so index i still points at the type.
                list.remove(i + 1);
                list.remove(i);
                break;
            }
        }
        listeners = list.toArray();
    }

    /**
     * @return number of listeners that are still alive, of all types
     */
    public synchronized int getListenerCount() {
        ArrayList<Object> list = liveEntries();
        // Counting also compacts the stored array.
        listeners = list.toArray();
        return list.size() / 2;
    }

    /** Entries whose listener has not been collected. */
    private ArrayList<Object> liveEntries() {
        Object[] old = listeners;
        ArrayList<Object> list = new ArrayList<Object>(old.length + 2);
        for (int i = 0; i < old.length; i += 2) {
            if (((WeakReference<?>) old[i + 1]).get() != null) {
                list.add(old[i]);
                list.add(old[i + 1]);
            }
        }
        return list;
    }

    /**
     * @return an object of the listener interface; each call of its methods is passed on to all
     * live listeners added for the type
     */
    public <T> T callProxy(final Class<T> type) {
        InvocationHandler handler = new InvocationHandler() {
            public Object invoke(final Object p, final Method method, final Object[] args)
                    throws Throwable {
                // Object methods are answered by the proxy itself and not forwarded to listeners.
                if (method.getDeclaringClass() == Object.class) {
                    String name = method.getName();
                    if (name.equals("equals")) {
                        // A proxy is equal only to itself.
                        return p == args[0];
                    } else if (name.equals("hashCode")) {
                        return System.identityHashCode(p);
                    }
                    return "WeakListenerList proxy for " + type.getName();
                }
                // This is a snapshot. Listeners added while the event is sent are not called for
                // it.
                Object[] list = listeners;
                for (int i = 0; i < list.length; i += 2) {
                    if (list[i] == type) {
                        Object l = ((WeakReference<?>) list[i + 1]).get();
                        // Collected listeners are skipped but stay in the array until the next
                        // change or count.
                        if (l != null) {
                            try {
                                method.invoke(l, args);
                            } catch (InvocationTargetException e) {
                                // The first exception from a listener stops the rest and reaches
                                // the caller unwrapped.
                                throw e.getCause();
                            }
                        }
                    }
                }
                // The result is always null, which fits methods declared void.
                return null;
            }
        };
        // Each call makes a new proxy, defined in the class loader of the listener interface.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }
}
