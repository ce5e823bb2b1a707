/*
 * Declares an empty class with no fields or methods.
 */
package net.alromex.engine;

public class ResultStatistics {
}
