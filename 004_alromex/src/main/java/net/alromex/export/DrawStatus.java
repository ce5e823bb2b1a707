package net.alromex.export;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.property.GameDate;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.view.Diagram;

/**
 * Tracks the layout position while content is placed on pages: page and column bounds, current y,
 * and a stack of left limits set by diagrams and references.
 */
public class DrawStatus {

	private double pageXStart, pageYStart, pageXEnd, pageYEnd;

	private int columns;
	private double columnSpace;
	private double xIndent;
	private double headerHeight;
	private double footerHeight;

	private Page page;

	// Current column properties
	private int column;
	private double xStart, yStart, xEnd, yEnd;
	
	private double xHiLimit;		// textual content stays inside this limit
	private double yCurrent;		// where the next component can be drawn

	List<LimitPoint> limits = new ArrayList<LimitPoint>();
	
	private LimitPoint currentLimit;
	
	private Diagram lastDiagram;
	private int commentsSinceDiagram;
	
	private ValueInfo lastInfo;
	
	public void init(double xs, double ys, double xe, double ye, double indent,  int cols, double colSpace) {
		pageXStart = xs;
		pageYStart = ys;
		pageXEnd = xe;
		pageYEnd = ye;
		xIndent = indent;
		columns = cols;
		columnSpace = colSpace;
		// -1 means no column is in use yet, so the first newPage moves to column 0.
		column = -1;
		resetLimits();
	}
	
	public double usedUpTo() {
		return Math.max(getLimitMaxY(),getyCurrent());
	}
	
	// Start using a column
	public void setColumn(int inx) {
		column = inx;
		xStart = getPageXStart();
		yStart = getPageYStart() + getHeaderHeight();
		xEnd = getPageXEnd();
		yEnd = getPageYEnd() - getFooterHeight();
		if (columns > 1) {
			// Column width splits the page width minus the gaps between columns; e.g. width 500, 2
			// columns, gap 20 gives cWid (500-20)/2 = 240, so column 1 starts at x 260.
			double cWid = (getxEnd() - getxStart() - ((columns - 1)*columnSpace)) / columns;
			xStart = getPageXStart() + (getColumn() * (cWid + columnSpace));
			xEnd = getxStart() + cWid;
		}
		setyCurrent(getyStart());
		resetLimits();
		xHiLimit = getxEnd();
	}
	
	
	public void updateHeaderText(ValueInfo info) {
		lastInfo = info;
		// Only the first call per page sets the header; later calls just record the info for
		// endPage.
		if (getPage().isGameInfoSet()) {
			return;
		}
		Header head = getPage().getHeader();
		// A header already given left text keeps it; the right text is cleared when the info has
		// no date.
		if (head != null && head.getLeftText() == null && info != null) {
			head.setLeftText(info.getWhitePlayer() + " - " + info.getBlackPlayer());
			GameDate gd = info.getDate();
			head.setRightText(gd == null ? null : gd.toString());
		}
		getPage().setGameInfoSet(true);
	}

	
	// Done with the page, compute the page height required
	public void endPage() {
		if (page == null) {
			return;
		}
		// A page that never showed game info still gets a header from the last info seen on
		// earlier pages.
		if (!page.isGameInfoSet()) {
			updateHeaderText(getLastInfo());
		}
		// Used height is the lower of yCurrent and the bottom of any open limit, so a diagram
		// reaching past the text is counted.
		page.setUsedPageHeight(usedUpTo());
		setPage(null);
	}


	public Page getPage() {
		return page;
	}


	public void setPage(Page page) {
		this.page = page;
	}


	public double getHeaderHeight() {
		return headerHeight;
	}


	public double getFooterHeight() {
		return footerHeight;
	}


	public int getColumn() {
		return column;
	}


	public double getxStart() {
		return xStart;
	}


	public double getyStart() {
		return yStart;
	}


	public double getxEnd() {
		return xEnd;
	}


	public double getyEnd() {
		return yEnd;
	}


	public double getxIndent() {
		return xIndent;
	}


	public double getyCurrent() {
		return yCurrent;
	}


	public double getxHiLimit() {
		return xHiLimit;
	}


	public Diagram getLastDiagram() {
		return lastDiagram;
	}


	public int getCommentsSinceDiagram() {
		return commentsSinceDiagram;
	}


	public ValueInfo getLastInfo() {
		return lastInfo;
	}


	public double getPageXStart() {
		return pageXStart;
	}


	public double getPageYStart() {
		return pageYStart;
	}


	public double getPageXEnd() {
		return pageXEnd;
	}


	public double getPageYEnd() {
		return pageYEnd;
	}

	public void setyCurrent(double y) {
		yCurrent = y;
	}


	public void addYCurrent(double y) {
		yCurrent += y;
	}


	public void setLastDiagram(Diagram d) {
		lastDiagram = d;
	}


	public void setHeaderHeight(double headerHeight) {
		this.headerHeight = headerHeight;
	}


	public void setFooterHeight(double footerHeight) {
		this.footerHeight = footerHeight;
	}
	
	// for tracking how many comments are after a given diagram
	public void clearCommentsSinceDiagram() {
		commentsSinceDiagram = 0;
	}


	public void addCommentSinceDiagram() {
		commentsSinceDiagram ++;
	}
	
	private void pop() {
		// The bottom entry is the page limit and must never be popped; currentLimit always refers
		// to the top entry.
		assert limits.size() > 1;
		limits.remove(limits.size()-1);
		currentLimit = limits.get(limits.size()-1);	
	}
	
	private void push(LimitPoint lim) {
		// Each pushed limit must lie further right than the one below it, so the stack stays
		// ordered by x and popping always widens the text area.
		assert limits.size() == 0 || (limits.get(limits.size()-1).x < lim.x);
		limits.add(lim);
		currentLimit = lim;
	}
	
	private void resetLimits() {
		limits.clear();
		pushLimits(getxStart(), pageYEnd);
	}
	
	// check all limits, except the page one, and return maximum y 
	private double getLimitMaxY() {
		double y = 0;
		// Starts at 1 to skip the page limit, whose y is the page end and would dominate; with
		// only the page limit this returns 0.
		for (int ct = 1; ct < limits.size(); ct++) {
			y = Math.max(y, limits.get(ct).y);
		}
		return y;
	}
	
	private void skipLimit() {
		// Moving yCurrent down to the limit's bottom before popping keeps text from overlapping
		// the object that set the limit.
		setyCurrent(Math.max(currentLimit.y, getyCurrent()));
		pop();
	}
	

	// can be used to check, how deep is the limit stack, to
	// later return to a given depth
	public int getLimitStackDepth() {
		return limits.size();
	}



	public void pushLimits(double x, double y)
	{
		push(new LimitPoint(x,  y));
	}


	// check, if the limit has been reached. if so, skip the limit.
	// return true if limits were popped.
	public boolean checkLimitChange() {
		boolean change = false;
		// Pops every limit whose bottom y has been reached by the current position, stopping at
		// the page limit or at the first limit still below yCurrent.
		while(limits.size() > 1) {
			if (currentLimit.y > getyCurrent()) {
				break;
			}
			pop();
			change = true;
		}
		return change;
	}
	

	// skip limits until the stack is back at the given depth,
	// moving the current position below each skipped limit
	public void restoreLimitDepth(int depth) {
		while (limits.size() > depth) {
			skipLimit();
		}
	}

	public void toAnyLimitEnd() {
		restoreLimitDepth(1);
	}

	// Check, if the current position has enough room for the given minWidth;
	// if not, move below all limits back to the root limit
	public void checkLimitMinWidth(double minWidth) {
		if ((getxHiLimit() - currentLimit.x) >= minWidth) {
			return;
		}
		toAnyLimitEnd();
	}
	
	public double getxLoLimit() {
		return currentLimit.x;
	}

	// Left x limit in effect at the given y
	public double getxLoLimitAt(double y) {
		// Walks from the top of the stack downwards and returns the x of the highest limit still
		// extending below y; falls back to the page limit.
		for (int ct = limits.size()-1; ct > 0; ct--) {
			if (limits.get(ct).y > y) {
				return limits.get(ct).x;
			}
		}
		return limits.get(0).x;
	}


	static class LimitPoint {
		final double x;
		final double y;
		LimitPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

}
