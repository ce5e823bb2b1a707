/*
 * Collects the nodes to print, each with an optional diagram and text comments, then lays them out
 * onto Page objects. The add methods fill the nodes list and the nodeContent map and set
 * paginationNeeded. dividePages walks the nodes in order, and for each one layoutPageNode places
 * game info, the diagram and the comments through a DrawStatus. The DrawStatus tracks the current
 * column, the vertical position and a stack of left-edge limits, so text flows beside diagrams and
 * move references. Subclasses supply the diagram and reference sizes and the actual text layout;
 * newPage starts a new column or page whenever something does not fit.
 */
package net.alromex.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.BoardItemImpl;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;
import net.alromex.sgf.view.TextComment;

// ExportContent collects nodes, diagrams and comments, and lays them out
// on pages according to the metrics given by the subclass.
//
// NOTE: Draw rectangles use the top-left corner coordinates as start value,
// and width/height as size.

public abstract class ExportContent<DMetric extends ExportMetrics> {

	/**
	 * newPage steps through columns 0 to columns-1 before closing the page, while the column
	 * widths come from the count given to DrawStatus.init.
	 */
	protected int columns = 1;

	protected boolean printHeader = true;

	protected boolean printFooter = true;

	/**
	 * Minimum gap between the current left limit and the right text limit before a comment is laid
	 * out; with less room, layout drops below all limits first.
	 */
	protected float minTextWidth = 100f;

	protected float refToTextGap = 10f;

	/**
	 * Added to the right and bottom of a move reference box when it is pushed as a limit, so long
	 * text keeps this distance from the box.
	 */
	protected float refMargin = 5f;
	
	protected ArrayList<Node> nodes = new ArrayList<Node>();

	/**
	 * Nodes without an entry here take no space in the layout, but dividePages still records their
	 * position.
	 */
	protected HashMap<Node, NodeComments> nodeContent = new HashMap<Node, NodeComments>();

	/**
	 * Filled by addDiagram and then overwritten during layout with the result of
	 * updateDiagramMetrics.
	 */
	protected HashMap<Diagram, DMetric> diagramMetrics = new HashMap<Diagram, DMetric>();

	protected int diagramNro;	// count printed diagrams in numbering order

	/**
	 * Maps a reference id to the next number nextRef will hand out.
	 */
	protected HashMap<String, Integer> refs = new HashMap<String, Integer>();	// keep track of used reference IDs
	
	/**
	 * Last diagram seen by checkDiagramReference; this is separate from the last diagram that
	 * DrawStatus tracks during layout.
	 */
	protected Diagram lastDiagram;

	protected boolean paginationNeeded = true;  // Flag for pagination

	protected ArrayList<Page> pages = new ArrayList<Page>();

	/**
	 * Each move reference item drawn by createReference, mapped to the diagram it refers to.
	 */
	protected HashMap<BoardItem, Diagram> boDiagrams = new HashMap<BoardItem, Diagram>();

	// Page position of each node
	protected HashMap<Node, Double> node2pos = new HashMap<Node, Double>();

	/**
	 * Called for each diagram and each reference at layout time. getTotalX and getTotalY size a
	 * diagram, and getMoveXSize and getMoveYSize size a reference box.
	 */
	abstract protected DMetric updateDiagramMetrics(DrawStatus ds, Diagram inp);

	// Try to write text, starting from ds yCurrent.
	abstract protected boolean layoutCommentText(DrawStatus ds, String key, String value, double indent);
	
	/**
	 * Lays out a label starting at y and returns the y where the label ends; layoutShortValue uses
	 * that to stay below tall labels.
	 */
	abstract protected double layoutKeyText(DrawStatus ds, String text, double y);
	
	
	protected String getPropertyValue(String id, Map<String, String> others) {
		return SgfTextUtil.getPropertyValue(id, others);
	}


	protected String getPropertyKeyText(String sgfKey) {
		// Comments and names get an empty label, so layoutShortValue prints their value without a
		// label and without indent.
		if (sgfKey.equals("C") || sgfKey.equals("N")) {
			return "";
		}
		String keyName = SgfTextUtil.getPropertyLabel(sgfKey);
		// In case of unsupported cases, just output the key itself
		if (keyName != null) {
			return keyName;
		}
		return sgfKey;
	}


	/**
	 * Keys in the no-print set of the global SGFSettings are skipped by layoutPageComment.
	 */
	protected boolean excludeProperty(String key) {
		final SGFSettings set = SGFSettings.getSGFSettings();
		return set.getNoPrintPropertySet().contains(key);
	}


	public void newPage(final DrawStatus ds) {
		// Example with columns 2: from column 1, 1+1 >= 2, so the column resets to 0 and the page
		// ends; from column 0 it moves to column 1. Right after DrawStatus.init the column is -1,
		// so the first call selects column 0.
		if ((ds.getColumn()+1) >= columns) {
			ds.setColumn(0);
			ds.endPage();
		}
		else {
			ds.setColumn(ds.getColumn()+1);
		}

		// Only a new page is created and listed here, with its header and footer; moving to another
		// column keeps the current page.
		if (ds.getPage() != null) {
			return;
		}
		// The page is appended to pages first, so pages.size() below is the 1-based number printed
		// in the footer.
		ds.setPage(new Page());
		pages.add(ds.getPage());

		if (printHeader) {
			final Header h = new Header(true);
			// Header and footer span the full page width, above and below the column area that
			// setColumn computes.
			ds.getPage().add(h, new DrawRect(ds.getPageXStart(), ds.getPageYStart(), ds.getPageXEnd()-ds.getPageXStart(), ds.getHeaderHeight()));
			ds.getPage().setHeader(h);
		}
		if (printFooter) {
			final Header h = new Header(false);
			h.setRightText(Integer.toString(pages.size()));
			ds.getPage().add(h, new DrawRect(ds.getPageXStart(), ds.getPageYEnd()-ds.getFooterHeight(), ds.getPageXEnd()-ds.getPageXStart(), ds.getFooterHeight()));
			ds.getPage().setFooter(h);
		}
	}


	/**
	 * Keeps pages, node positions and numbering; clearPagination and clearNumbering reset those.
	 */
	public void clear() {
		paginationNeeded = true;
		nodes.clear();
		nodeContent.clear();
		diagramMetrics.clear();
	}

	public void clearPagination() {
		paginationNeeded = true;
		pages.clear();
		boDiagrams.clear();
		node2pos.clear();
	}

	public void clearNumbering() {
		diagramNro = 0;
		refs.clear();
	}

	public void paginationNeeded() {
		paginationNeeded = true;
	}


	// Return the next running number for the given reference id, starting from 1
	protected int nextRef(String rid) {
		// Example: the first call for "A" returns 1 and stores 2; the next returns 2.
		Integer nro = refs.get(rid);
		if (nro == null) {
			nro = 1;
		}
		refs.put(rid, nro + 1);
		return nro;
	}


	public int getColumnCount() {
		return columns;
	}


	public void setColumnCount(int cnt) {
		columns = cnt;
		paginationNeeded = true;
	}


	public void setHeaders(boolean head, boolean foot) {
		printHeader = head;
		printFooter = foot;
		paginationNeeded = true;
	}


	public void addNode(Node n) {
		paginationNeeded = true;
		nodes.add(n);
	}


	/**
	 * Comments are appended in call order, and the node's reference diagram becomes the diagram of
	 * this comment.
	 */
	public void addComment(Game g, TextComment txt) {
		paginationNeeded = true;
		Node n = txt.getNode();
		NodeComments content = nodeContent.get(n);
		if (content == null) {
			content = new NodeComments(g, n);
			nodeContent.put(n, content);
		}
		content.setReferenceDiagram(txt.getDiagram());
		content.getComments().add(txt);
	}


	/**
	 * A second diagram for the same node replaces the first in its NodeComments.
	 */
	public void addDiagram(Game g, Node n, Diagram d, DMetric met) {
		paginationNeeded = true;
		NodeComments content = nodeContent.get(n);
		if (content == null) {
			content = new NodeComments(g, n);
			nodeContent.put(n, content);
		}
		content.setDiagram(d);
		diagramMetrics.put(d, met);
	}



	public void addNodeDiagram(Game g, Diagram d, DMetric met, Node n) {
		addNode(n);
		addDiagram(g, n, d, met);
	}



	/**
	 * The diagram goes to its figure node. Comments are kept only if their kind is enabled. With
	 * addNodes, a comment's node is added when it differs from the previous one, so consecutive
	 * comments on one node add it once.
	 */
	public void addDiagramComments(Game g, Diagram d, DMetric met, boolean addNodes, boolean printGameinfo, boolean printComments) {

		Node n = d.getFigureNode();
		if (addNodes) {
			addNode(n);
		}
		addDiagram(g, n, d, met);
		ArrayList<TextComment> cmt = d.getComments();
		if (cmt != null) {
			for (int ct = 0; ct < cmt.size(); ct++) {
				TextComment txt = cmt.get(ct);
				// Game info comments are governed by printGameinfo and all others by
				// printComments.
				if (txt.getValue() instanceof ValueInfo ? printGameinfo : printComments) {
					if (n != txt.getNode()) {
						n = txt.getNode();
						if (addNodes) {
							addNode(n);
						}
					}
					addComment(g, txt);
				}
			}
		}	
	}


	/**
	 * Every node in reading order is added here, so the diagram helpers are called with addNodes
	 * false to avoid adding nodes twice.
	 */
	public void addGame(GameCursor cursor, Game g, DMetric met, boolean printGameinfo, boolean printComments) {

		Iterator<Location> iter = g.getReadingOrderIterator();
		while(iter.hasNext()) {
			Location loc = iter.next();
			if (loc instanceof Node) {
				Node n = (Node)loc;
				addNode(n);
				if (g.isFigureStart(n)) {
					Diagram d = cursor.createPrintDiagram(g, n);
					addDiagramComments(g, d, met, false, printGameinfo, printComments); 
					continue;
				}
				// The first node of the root variation gets a diagram up to its figure end even
				// when it is not a figure start, so the game opens with a diagram.
				if (n.getParentVariation() == g.getRoot() && n.getParentVariation().getIndex(n) == 0) {
					Diagram d = cursor.createPrintDiagram(g, n, g.findFigureEnd(n));
					addDiagramComments(g, d, met, false, printGameinfo, printComments);
				}
			}
		}
	}



	public void addFile(GameCursor cursor, SGFFile f, DMetric met, boolean printGameinfo, boolean printComments) {
		for (int ct = 0; ct < f.getGameCount(); ct++) {
			addGame(cursor, f.getGame(ct), met, printGameinfo, printComments);
		}
	}

	
	protected void outputDiagram(DrawStatus ds, Diagram d, DrawRect r) {
		ds.getPage().add(d, r);
	}

	protected void outputReference(DrawStatus ds, BoardItem bi, DrawRect r) {
		ds.getPage().add(bi, r);
	}


	/**
	 * Applied to each line in layoutLongValue and to the whole value in layoutShortValue; by
	 * default it returns the text unchanged.
	 */
	protected String filterExportText(String key, String value) {
		return value;
	}	



	// If the diagram differs from the last one, return its title in
	// parentheses as a reference. Only done for diagrams with a title
	protected String checkDiagramReference(Diagram d) {
		if (d != null && lastDiagram != d) {
			// The last diagram is updated even when there is no title, so repeating the same
			// diagram later returns null.
			lastDiagram = d;
			String title = d.getDiagramTitle();
			if (title != null && title.length() > 0) {
				// Numbering fields such as {3} left in the title are replaced as in the diagram caption.
				return "(" + SgfTextUtil.formatTitle(d.getGameConf() instanceof Game ? (Game) d.getGameConf() : null, d.getFigureNode(), title, null) + ")";
			}
		}
		return null;
	}


	// Lay out a multi-line value one line at a time
	protected void layoutLongValue(DrawStatus ds, DMetric met, 
			double indent, String key, String value) {
		// Example: "a\n\nb" yields the lines "a", "" and "b", and the empty middle line is
		// skipped. checkLimitChange runs before each line, so text widens once yCurrent passes a
		// limit.
		while (value != null && value.length() > 0) {
			ds.checkLimitChange();
			String atxt; 
			int brk = value.indexOf('\n');
			if (brk >= 0) {
				atxt = value.substring(0, brk);
				value = value.substring(brk+1);
			}
			else {
				atxt = value;
				value = null;
			}
			if (atxt.length() > 0) {
				atxt = filterExportText(key, atxt); 
				layoutCommentText(ds, key, atxt, indent);				
			}
		}
	}


	protected void layoutShortValue(DrawStatus ds, DMetric met, String key, String value) {

		final String ktxt = getPropertyKeyText(key);
		final boolean hasLabel = ktxt.length() > 0 ? true : false;
		double kEnd = ds.getyCurrent();
		if (hasLabel) {
			kEnd = layoutKeyText(ds, ktxt, kEnd);
		}

		value = filterExportText(key, value); 

		// If the value reports no text laid out, yCurrent moves down to the end of the label when
		// that is lower, so nothing overlaps the label.
		if (!layoutCommentText(ds, key,  value, hasLabel ? ds.getxIndent() : 0)) {		
			if (kEnd > ds.getyCurrent()) {
				ds.setyCurrent(kEnd);
			}
		}
	}


	// Create a diagram reference, and return the drawn rectangle of it
	protected DrawRect createReference(DrawStatus ds, Diagram d, BoardObject bobj) {
		// Only moves get a reference, shown as the stone with its move number. A new page is
		// started if the box does not fit below yCurrent, and the box is placed at the current
		// left limit.
		if (bobj instanceof BoardMove) {
			final BoardMove bm = (BoardMove)bobj;
			BoardItem bi = new BoardItemImpl();
			bi.setStone(bm);
			bi.setViewStoneNumber(true);
			
			DMetric metrics = updateDiagramMetrics(ds, d);
			diagramMetrics.put(d, metrics);
			
			double sx = metrics.getMoveXSize();
			double sy = metrics.getMoveYSize();

			if (sy + ds.getyCurrent() > ds.getyEnd()) {
				newPage(ds);
			}

			DrawRect rec = new DrawRect(ds.getxLoLimit(), ds.getyCurrent(), sx, sy);
			outputReference(ds, bi, rec);
			boDiagrams.put(bi, d);
			return rec;
		}
		else {
			return null;
		}
	}


	// Return "true" if at least some text was printed
	protected boolean layoutPageComment(DrawStatus ds, DMetric met, BoardObject bobj, TextComment txt) {

		// Two passes run: short text values first, then long values. The limit depth is saved and
		// restored after each pass, so any reference box pushed during a pass is skipped and
		// yCurrent ends below it. Diagram change handling, the back-reference title and the
		// reference box happen only before the first printed value.
		boolean hasContent = false;

		FamilyValue val = txt.getValue();

		float indent = 0f;

		// 2 passes: first the short text values, then the long values

		boolean diagramChange = ds.getLastDiagram() != txt.getDiagram();
		// A back-reference needs both diagrams set. Example: with no previous diagram,
		// diagramChange is true but diagramBackref is false, so limits are ended but no title is
		// printed.
		boolean diagramBackref = ds.getLastDiagram() != null && txt.getDiagram() != null  && ds.getLastDiagram() != txt.getDiagram();

		final int depth = ds.getLimitStackDepth();

		for(int cc = 1; cc >= 0; cc--) {

			SortedMap<String, String> vals = cc == 0 ? val.getLongValues() : val.getTextValues();

			// The depth is restored even for an empty pass, so limits left by the earlier pass are
			// skipped.
			if (vals == null || vals.isEmpty()) {
				ds.restoreLimitDepth(depth);
				continue;
			}
			
			// Short text values need at least the indent width next to the limits
			if (cc == 1) {
				ds.checkLimitMinWidth(ds.getxIndent());
			}

			Iterator<String> iter = vals.keySet().iterator();

			while(iter.hasNext()) {
				String key = iter.next();

				if (excludeProperty(key)) {
					continue;
				}

				String value = getPropertyValue(key, vals);
				if (value == null) {
					continue;
				}

				value = value.trim();
				if (value.length() == 0) {
					continue;
				}

				ds.checkLimitChange();

				// A diagram change effectively ends all of the current
				// limits
				if (diagramChange) {
					ds.toAnyLimitEnd();
					diagramChange = false;
				}	

				final Diagram d = txt.getDiagram();
				if (diagramBackref) {
					String title = txt.getDiagram().getDiagramTitle();
					if (title != null && title.length() > 0) {
						title = SgfTextUtil.formatTitle(d.getGameConf() instanceof Game ? (Game) d.getGameConf() : null, d.getFigureNode(), title, null);
						// The title goes out as a long value with a null key, placed before this
						// value and any reference.
						layoutLongValue(ds, met, indent, null, "(" + title + ")");
					}
					ds.setLastDiagram(d);
				}


				if (bobj != null) {
					DrawRect rec = createReference(ds, d, bobj);
					// In the long pass the box becomes a limit and text flows to its right until
					// yCurrent passes its bottom plus refMargin. In the short pass the text goes
					// below the box instead.
					if (cc == 0) {
						ds.pushLimits(rec.getMaxX() + refMargin, rec.getMaxY() + refMargin);
					}
					else {
						ds.addYCurrent(rec.height);
						if (ds.getyCurrent() > ds.getyEnd()) {
							newPage(ds);
						}
					}
				}

				if (cc == 0) {
					layoutLongValue(ds, met, indent, key,  value);								
				}
				else {
					layoutShortValue(ds, met, key,  value);
				}				
				// Clearing these makes the back-reference and the reference box appear only once
				// per comment.
				diagramBackref = false;
				bobj = null;
				hasContent = true;
			}

			ds.restoreLimitDepth(depth);
		}
		// This is true once any value reached layout, whatever layoutCommentText returned.
		return hasContent;
	}

	
	// Draw the diagram on page, and finish by pushing the limits at bottom-right
	protected void layoutPageDiagram(DrawStatus ds, Diagram d, double dxSize, double dySize) {
		
		// After comments, the diagram drops below all limits instead of sitting beside comment
		// text.
		if (ds.getCommentsSinceDiagram() > 0) {
			ds.toAnyLimitEnd();
		}

		if (ds.getyCurrent() + dySize > ds.getyEnd()) {
			newPage(ds);
		}
		DrawRect r = new DrawRect(ds.getxLoLimit(), ds.getyCurrent(), dxSize, dySize);
		outputDiagram(ds, d, r);	

		// Example: left limit 50, yCurrent 100 and size 200x180 push the limit (250, 280), so text
		// starts at x 250 until yCurrent reaches 280.
		ds.pushLimits(ds.getxLoLimit() + dxSize, ds.getyCurrent() + dySize);
	}

	
	/**
	 * The order is: drop passed limits, end all limits if game info is present, size the diagram
	 * and break the page, lay out game info, draw the diagram, then lay out the other comments.
	 */
	protected void layoutPageNode(DrawStatus ds, NodeComments nc) {
		
		Diagram d = nc.getDiagram();
		ArrayList<TextComment> cmt = nc.getComments();

		// drop the limits that have been passed
		ds.checkLimitChange();
		
		boolean gameinfo = false;
		if (cmt != null) {
			for(int cc = 0; cc < cmt.size(); cc++) {
				TextComment txt = cmt.get(cc);
				if (txt.getValue() instanceof ValueInfo) {
					gameinfo = true;
					ds.toAnyLimitEnd();
					break;
				}
			}	
		}
		
		double dxSize = 0, dySize = 0;
		
		if (d != null) {

			if (ds.getCommentsSinceDiagram() > 0) {
				ds.toAnyLimitEnd();
			}

			DMetric met = updateDiagramMetrics(ds, d);
			diagramMetrics.put(d, met);

			dxSize = met.getTotalX();
			dySize = met.getTotalY();
	
			// If the diagram is too wide for the room beside the current limits, layout moves
			// below them.
			ds.checkLimitMinWidth(dxSize);
	
			// with game info on a started column, require extra room
			// or start a new page when past the middle of the column
			boolean addSpace = gameinfo & ds.getyCurrent() > ds.getyStart();
			// Example: with yStart 50 and yEnd 850, a quarter is 200. At yCurrent 400 with dySize
			// 300, 900 > 850 forces a new page. At yCurrent 500 with dySize 100, 800 fits, but 500
			// > 400 still forces one.
			if (ds.getyCurrent() + dySize + (addSpace ? (ds.getyEnd()-ds.getyStart())/4 : 0) > ds.getyEnd()) {
				newPage(ds);
			}
			else if (addSpace && ds.getyCurrent() > (ds.getyEnd()-ds.getyStart()) / 2) {
				newPage(ds);
			}

			// Set before game info is laid out, so game info comments on this diagram do not count
			// as a diagram change.
			ds.setLastDiagram(d);
			ds.clearCommentsSinceDiagram();
		}

		if (gameinfo && cmt != null) {
			for(int cc = 0; cc < cmt.size(); cc++) {
				TextComment txt = cmt.get(cc);
				if (txt.getValue() instanceof ValueInfo) {
					// Game info also fills the page header with the players and date, once per
					// page.
					ds.updateHeaderText((ValueInfo)txt.getValue());
					ds.checkLimitMinWidth(minTextWidth);
					DMetric met = diagramMetrics.get(txt.getDiagram());
					layoutPageComment(ds, met, null, txt);	
					ds.addCommentSinceDiagram();
				}
			}	
		}	
				
		if (d != null) {
			layoutPageDiagram(ds, d, dxSize, dySize);
			// Game info comments incremented the counter, so it is cleared again after the
			// diagram.
			ds.clearCommentsSinceDiagram();
		}
		
		BoardObject bobj = null;

		if (cmt != null) {
			// The node's move is passed to each comment until one prints, so only the first
			// printed comment gets the reference box.
			bobj = nc.getReadingReference();
			for(int cc = 0; cc < cmt.size(); cc++) {
			
				TextComment txt = cmt.get(cc);
				if (txt.getValue() instanceof ValueInfo) {
					continue;
				}			
						
				ds.checkLimitMinWidth(minTextWidth);

				DMetric met = diagramMetrics.get(txt.getDiagram());
				if (layoutPageComment(ds, met, bobj, txt)) {
					bobj = null;
				}
				ds.addCommentSinceDiagram();
			}
		}
	}
	

	protected void dividePages(DrawStatus ds) {

		newPage(ds);

		for(int ct = 0; ct < nodes.size(); ct++) {

			Node n = nodes.get(ct);
			
			// Track the page position of each node
			node2pos.put(n, ds.getyCurrent());
			
			NodeComments nc = nodeContent.get(n);
			if (nc != null) {
				layoutPageNode(ds, nc);
			}
		}
		// This closes the last page, which no later newPage would end.
		ds.endPage();
	}

	
}
