/*
 * Empty interface with no members, declared in the view package.
 */
package net.alromex.sgf.view;

public interface ViewOptions {
}
