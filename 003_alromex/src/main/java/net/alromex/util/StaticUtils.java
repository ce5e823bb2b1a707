package net.alromex.util;

import java.security.SecureRandom;
import java.util.Random;

public class StaticUtils {
	/**
	 * One shared generator for the whole process; SecureRandom is safe to use from several
	 * threads.
	 */
	private static final Random rnd = new SecureRandom();
	/**
	 * Get the System's singleton Random object, which for best security, is
	 * supposed to be a SecureRandom object.
	 * @return Shared random number generator to use whenever possible instead
	 * of creating a new one..
	 */
	public static Random getSecureRandom() {
		return rnd;
	}
	
    public static boolean equalNulls(Object o1, Object o2){
        if(o1 == null && o2 == null) {
            return true;
        } else if (o1 != null &&o2 != null) {
            return o1.equals(o2);
        } else {
            return false;
        }
    }
    /**
     * nullPos sets where null sorts: a positive value puts null after non-null values, a negative
     * one puts it before, and two nulls are equal.
     */
    public static <T extends Comparable<T>> int compareNulls(T o1, T o2, int nullPos) {
        if ( o1 == null && o2 == null ) {
            return 0;
        } else if (o1 == null) {
            return (nullPos);
        } else if (o2 == null) {
            // Negated so that compare(a, b) stays the opposite of compare(b, a) when exactly one
            // side is null.
            return -1*(nullPos);
        } else {
            return o1.compareTo(o2);
        }
    }
}
