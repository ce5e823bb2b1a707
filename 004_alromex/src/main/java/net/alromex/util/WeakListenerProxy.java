package net.alromex.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Registers a weakly held listener at a source through a proxy of the listener interface. The
 * constructor adds the proxy with the source's add method for the type (e.g.
 * addGamePreChangeListener); calls to the proxy are passed to the target while it lives, and the
 * first call after it has been collected removes the proxy from the source.
 */
public class WeakListenerProxy<T> extends WeakListener<T> implements InvocationHandler {
    private final T proxy;

    /**
     * @param target listener that receives the calls, held weakly
     * @param type listener interface
     * @param source object to register the listener at
     */
    public WeakListenerProxy(final T target, final Class<T> type, final Object source) {
        super(target, type, source);
        // Created after super so the base object exists before the proxy can reach this handler.
        // The source is then given the proxy, not the target, so it never holds the target
        // strongly.
        proxy = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        callSource(source, "add", type, proxy);
    }

    /**
     * The proxy is what was added at the source, so removal must name the proxy to find that same
     * registration.
     */
    @Override
    protected Object getListener() {
        return proxy;
    }

    public Object invoke(final Object p, final Method method, final Object[] args) throws Throwable {
        // equals, hashCode and toString are answered here by identity so they work even after the
        // target is gone. A null result from hashCode would fail on unboxing to int.
        if (method.getDeclaringClass() == Object.class) {
            String name = method.getName();
            if (name.equals("equals")) {
                return p == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(p);
            }
            return "WeakListenerProxy@" + Integer.toHexString(System.identityHashCode(p));
        }
        T t = getTarget();
        // Once the target is collected, the call is dropped and null returned.
        if (t == null) {
            return null;
        }
        try {
            return method.invoke(t, args);
        } catch (InvocationTargetException e) {
            // Rethrows the listener's own exception instead of the reflection wrapper, so callers
            // see what the listener threw.
            throw e.getCause();
        }
    }
}
