/*
 * Running totals of diagrams and comments in a variation tree. add ignores null, so absent child
 * counters can be summed directly.
 */
package net.alromex.sgf.editing.printPrep;

public class PrintContentCounters {
	
	int diagrams;
	int comments;
	
	public void add(PrintContentCounters c) {
		if (c == null) {
			return;
		}
		diagrams += c.diagrams;
		comments += c.comments;
	}
	
	public void reset() {
		diagrams = 0;
		comments = 0;
	}
	
}
