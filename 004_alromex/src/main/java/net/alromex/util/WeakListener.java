package net.alromex.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Base of listeners that refer to their real receiver (the target) only weakly, so that being
 * registered at an event source does not keep the target alive. Once the target has been
 * collected, getTarget returns null and removes the listener from the source with the source's
 * remove method for the listener type, e.g. removeGameChangeListener for GameChangeListener.
 * <p>
 * A subclass implements the listener interface and forwards each event to getTarget() when it
 * is not null. The listener is registered at the source by the caller.
 */
public class WeakListener<T> {
    private final WeakReference<T> target;
    private final Class<?> type;
    private Object source;

    /**
     * @param target receiver of the events, held weakly
     * @param type listener interface the source registers this with
     * @param source object this listener is registered at
     */
    public WeakListener(final T target, final Class<?> type, final Object source) {
        // Only the target is held weakly. The source and type are held strongly until unregister.
        this.target = new WeakReference<T>(target);
        this.type = type;
        this.source = source;
    }

    /**
     * @return the target, or null if it has been collected; then this listener is also removed
     * from its source
     */
    public T getTarget() {
        T t = target.get();
        if (t == null) {
            // The listener is removed on the first access after the target was collected, not when
            // it is collected.
            unregister();
        }
        return t;
    }

    /**
     * @return the object registered at the source: this listener
     */
    protected Object getListener() {
        return this;
    }

    /**
     * Removes the listener from the source, at most once.
     */
    protected void unregister() {
        Object src;
        // The source is taken and cleared under the lock, so concurrent calls remove the listener
        // only once. The reflective call runs outside the lock.
        synchronized (this) {
            src = source;
            source = null;
        }
        if (src != null) {
            // getListener can be overridden, so the object removed is the same one a subclass
            // registered.
            callSource(src, "remove", type, getListener());
        }
    }

    /**
     * Calls the method prefix + simple name of type (e.g. addGameChangeListener) of the source
     * with the listener.
     */
    static void callSource(final Object source, final String prefix, final Class<?> type,
            final Object listener) {
        String name = prefix + type.getSimpleName();
        try {
            // getMethod finds only public methods, inherited ones included, whose parameter is
            // exactly type.
            Method m = source.getClass().getMethod(name, type);
            // The method may be declared in a class that is not public.
            m.setAccessible(true);
            m.invoke(source, listener);
        } catch (ReflectiveOperationException e) {
            // An exception thrown by the source's method itself also arrives here, wrapped in
            // InvocationTargetException.
            throw new IllegalArgumentException("Cannot call " + name + " of "
                    + source.getClass().getName(), e);
        }
    }
}
