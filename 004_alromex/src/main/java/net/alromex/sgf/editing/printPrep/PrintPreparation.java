/*
 * Marks where printed diagrams begin in a game tree by inserting figure values, then fills in
 * their titles, move ranges and export names. doBatchEdit runs two passes, each building its own
 * BatchEdit and applying it with editBatch. addDiagrams walks the main line and every variation,
 * decides where diagrams start from move limits, child diagram counts, setup positions or given
 * start numbers, and places the figures. configureDiagrams then walks the edited tree and applies
 * the settings to the figures recorded in the shared PrintGenerationState.
 */
package net.alromex.sgf.editing.printPrep;

import net.alromex.sgf.BatchEdit;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.DiagramCounters;

public class PrintPreparation {
	
	protected PrintPrepSettings state;
	
	public PrintPreparation(PrintPrepSettings s) {
		this.state = s;
	}
	
	private BoardArea adjustArea(Game g, BoardArea aa, int extra) {
		return g.adjustArea(aa, 3, extra, 3, 0.20f);
	}

	/**
	 * Starts from the area used by nodes spos to epos of var. It passes an extra value of 3
	 * instead of 2 to adjustArea when the position at the starting node reaches past that area on
	 * any side. For example, a used area with low X 4 and a starting position with low X 2 gives
	 * 3.
	 */
	private BoardArea guessArea(Game g, Variation var, int spos, int epos) {
		BoardArea aa = g.findUsedArea(var, spos, epos, true);
		
		if (aa == null) {
			return null;
		}
		
		Node endNode = var.getNodeAt(spos);
		
		BoardArea preArea = g.findUsedArea(Game.getLinearSequence(endNode, endNode));
		boolean preExtends = (preArea != null && (preArea.getLowX() < aa.getLowX() ||
				preArea.getLowY() < aa.getLowY() || preArea.getHighX() > aa.getHighX() ||
				preArea.getHighY() > aa.getHighY()));
		
		return adjustArea(g, aa, preExtends ? 3 : 2);
	}

	/**
	 * Returns the bounding box of the areas used by var and all its nested variations, or null
	 * when none of them uses any area. For example, (2,2)-(8,8) merged with (5,1)-(12,6) gives
	 * (2,1)-(12,8). Here var.getChildCount() counts nodes, while a node's getChildCount() counts
	 * the variations branching from it.
	 */
	private BoardArea findAreaRecursive(Game g, Variation var) {
		BoardArea aa = g.findUsedArea(var, true);
		
		for (int ct = 0; ct < var.getChildCount(); ct++) {
			Node nn = var.getNodeAt(ct);
			
			for (int cn = 0; cn < nn.getChildCount(); cn++) {
				BoardArea ar = findAreaRecursive(g, nn.getVariationAt(cn));
				
				if (ar != null) {
					if (aa == null) {
						aa = ar;
					} else {
						aa = BoardArea.getArea(
								Math.min(aa.getLowX(),  ar.getLowX()),
								Math.min(aa.getLowY(),  ar.getLowY()),
								Math.max(aa.getHighX(), ar.getHighX()),
								Math.max(aa.getHighY(), ar.getHighY()));
					}
				}
			}
		}
		
		return aa;
	}
	
	/**
	 * Applies the same margin rule as guessArea, but over the whole variation tree and measured
	 * against its first node. GUESS_SAME uses this so one area covers all diagrams below.
	 */
	private BoardArea guessAreaRecursive(Game g, Variation var) {
		BoardArea aa = findAreaRecursive(g, var);
		
		if (aa == null) {
			return null;
		}
		
		Node endNode = var.getNodeAt(0);
		
		BoardArea preArea = g.findUsedArea(Game.getLinearSequence(endNode, endNode));
		boolean preExtends = (preArea != null && (preArea.getLowX() < aa.getLowX() ||
				preArea.getLowY() < aa.getLowY() || preArea.getHighX() > aa.getHighX() ||
				preArea.getHighY() > aa.getHighY()));
		
		return adjustArea(g, aa, preExtends ? 3 : 2);
	}
	
	/**
	 * Puts the figure on n itself when n is the first node under the root or has no move.
	 * Otherwise it goes on the previous node, if merging is allowed and that node has no move,
	 * markup or setup. Failing both, it goes in a new node holding only the figure, inserted next
	 * to prev, or under n's parent when n is first. Each placement is recorded in gState.diagrams.
	 */
	private void insertDiagram(PrintGenerationState gState, Variation var, int sPos, int ePos, DiagramArea guessArea, BoardArea area, boolean allowMergePrev) {
		ValueFigure defDiagram = SGFSettings.getSGFSettings().getDefaultFigureCopy();
		Node n = var.getNodeAt(sPos);
		Node prev = (Node) n.getPrevious();
		
		if (prev == null && n.getParent() == gState.g.getRoot()) {
			// Root variation
			gState.edit.addEditNode(n, defDiagram);
			gState.diagrams.put(n, defDiagram);
		} else {
			boolean add = true;
			
			if (n.getValueMove() == null) {
				gState.edit.addEditNode(n, defDiagram);
				gState.diagrams.put(n, defDiagram);
				add = false;
			} else if (allowMergePrev && prev != null && (prev.getValueMove() == null && prev.getValueMark() == null &&
					prev.getValueSetup() == null)) {
				// Previous node has no move, markup or setup: put the diagram there
				gState.edit.addEditNode(prev, defDiagram);
				gState.diagrams.put(prev, defDiagram);
				add = false;
			}
			if (add) {
				Node nn = new Node(defDiagram);
				gState.edit.insertNode(prev == null ? n.getParent() : prev, nn);
				gState.diagrams.put(nn, defDiagram);
			}
		}
		
		// A given area wins. Without one, only GUESS computes an area, for nodes sPos to ePos;
		// other modes keep the default figure's area.
		if ((guessArea == DiagramArea.GUESS) || (area != null)) {
			defDiagram.setVisibleArea(area != null ? area : guessArea(gState.edit.getGame(), var, sPos, ePos));
		}
	}
	
	/**
	 * Counts setup stones by color value, and any value other than 1 or 2 counts as a setup at
	 * once. Otherwise the node qualifies when both colors are present or one color has more than 9
	 * stones: 10 stones of color 1 alone give true, 5 give false.
	 */
	private boolean isSetup(Node n) {
		ValueSetup setup = n.getValueSetup();
		boolean positionSetup = false;
		
		if (setup != null) {
			BoardObjectArray<BoardSetup> boa = setup.getMove();
			
			if (boa != null) {
				int wcnt = 0;
				int bcnt = 0;
				
				for (BoardSetup bs : boa) {
					if (bs.getColor() == 1) {
						bcnt++;
					} else if (bs.getColor() == 2) {
						wcnt++;
					} else {
						return true;
					}
				}
				
				positionSetup = (wcnt >= 1 && bcnt >= 1) || (wcnt > 9) || (bcnt > 9);
			}
		}
		return positionSetup;
	}
	
	/**
	 * Returns the diagram and comment counts of var and everything below it, so the caller can
	 * weigh a node's subvariations. Works in three steps over var's nodes: gather per-node flags
	 * while recursing into each subvariation at depth plus one, choose where new diagrams start,
	 * then queue insertions and deletions on gState.edit.
	 */
	protected PrintContentCounters addDiagrams(PrintGenerationState gState, Variation var, int recDept, BoardArea area) {
		PrintContentCounters cont = new PrintContentCounters();
		boolean removeOld = state.getOldDiagramHandling() == OldDiagrams.REMOVE;
		int[] startPos = null;
		int moveLimit = state.getMoveLimit();
		int diaLimit = state.getDiagramLimit();
		DiagramArea diaArea;
		boolean addDiagram;
		
		if (recDept == 0) {
			diaArea = state.getMainArea();
			addDiagram = state.isAddGameDiagram();
			startPos = state.isUseDiagramStartNro() ? state.getDiagramStartNro() : null;
		} else {
			// A GUESS_SAME main setting overrides the variation setting, so the area computed once
			// at the top is passed down and shared. If only the variation setting is GUESS_SAME,
			// the root passes a null area and each top-level variation computes its own area for
			// its subtree.
			diaArea = (state.getMainArea() == DiagramArea.GUESS_SAME) ? DiagramArea.GUESS_SAME : state.getVarArea();
			addDiagram = state.isAddVariationDiagram();
		}
		if (diaArea == DiagramArea.GUESS_SAME) {
			if (area == null) {
				area = guessAreaRecursive(gState.g, var);
			}
		} else if (diaArea == DiagramArea.FIXED) {
			area = (recDept == 0) ? state.rawFixedMainArea() : state.rawFixedVarArea();
		} else {
			area = null;
		}
		
		// One entry per node of var, indexed the same way as getNodeAt.
		PrintNodeData[] data = new PrintNodeData[var.getChildCount()];
		
		for (int ct = 0; ct < var.getChildCount(); ct++) {
			PrintNodeData d = new PrintNodeData();
			data[ct] = d;
			
			Node n = var.getNodeAt(ct);
			FamilyValue v = n.getFamilyValue(FamilyComment.getFamilyComment());
			
			d.comment = v != null && !v.isEmpty();
			d.move = n.getValueMove() != null;
			d.setup = isSetup(n);
			
			if (d.comment) {
				cont.comments++;
			}

			// Recurse variations
			for (int cv = 0; cv < n.getChildCount(); cv++) {
				// The child counters are added both to this node's data, for the diagram limit
				// check below, and to the totals returned to the caller.
				PrintContentCounters c = addDiagrams(gState, n.getVariationAt(cv), recDept + 1, area);
				
				if (d.child == null) {
					d.child = new PrintContentCounters();
				}
				d.child.add(c);
				cont.add(c);
			}
			
			// Check old figures
			ValueFigure vf = (ValueFigure) n.getFamilyValue(FamilyFigure.getFamilyFigure());
			boolean old = vf != null && vf.isStartFigure();
			
			if (removeOld) {
				// A start figure on a node that holds nothing else, has no subvariations and is
				// not first in its parent is deleted together with its node; otherwise only the
				// figure value is cleared.
				if (old) {
					if (n.getValueCount() <= 1 && n.getChildCount() <= 0 &&
							n.getParent().getIndex(n) != 0) {
						// Only diagram -> remove
						d.delete = true;
					} else {
						// Has real content -> remove only diagram
						gState.edit.addEditNode(n, FamilyFigure.getFamilyFigure(), null);
					}
				}
			} else {
				// With KEEP or UPDATE, an existing start figure stays and counts as a diagram
				// boundary.
				d.oldDia = old;
			}
		}
		if (addDiagram) {
			// In start-number mode with start numbers {0, 50, 100}, node 0 starts a diagram, and
			// so do the first move numbered above 50 and the first above 100. After that sinx is 3
			// and no further move triggers. An empty setup node starts a diagram, and the next
			// move or non-empty node then starts another.
			if (startPos != null) {
				boolean setups = false;
				int sinx = 0;
				
				for (int ct = 0; ct < var.getChildCount(); ct++) {
					PrintNodeData d = data[ct];
					Node n = var.getNodeAt(ct);
					
					if (sinx == 0 && startPos.length > 0 && startPos[sinx] == 0) {
						d.newDia = true;
						setups = d.setup;
						sinx++;
					} else if (!d.move && n.isEmpty()) {
						// Ignore no move nodes without property...
						if (d.setup) {
							d.newDia = true;
							setups = true;
						}
					} else {
						boolean nxt = false;
						
						if (d.move) {
							ValueMove vm = n.getValueMove();
							BoardMove bm = vm.getMove();
							
							nxt = (bm != null) &&
									(sinx < startPos.length) &&
									(bm.getCachedNumber() > startPos[sinx]);
						}
						if (setups || nxt) {
							d.newDia = true;
							setups = false;
							
							if (nxt) {
								sinx++;
							}
						}
					}
				}
			} else {
				boolean setups = false;
				// The value 9999 makes the first eligible node start a diagram. For example, with
				// moveLimit 20, node 0 starts one and the node after the twentieth counted move
				// starts the next.
				int moves = 9999;
				PrintContentCounters c = new PrintContentCounters();
				boolean create = true;
				boolean childs = false;
				
				for (int ct = 0; ct < var.getChildCount(); ct++) {
					PrintNodeData d = data[ct];
					boolean lastChilds = childs;
					
					childs = (d.child != null) && (d.child.diagrams > 0);
					
					Node n = var.getNodeAt(ct);
					
					if (!d.oldDia) {
						// create is on at the start and turns on again once a node's subvariations
						// hold more than diaLimit diagrams. It then starts a diagram at the next
						// node that has no subvariations and follows a node without child
						// diagrams.
						create |= childs && d.child.diagrams > diaLimit;
						
						// Ignore no move nodes without property...
						if (((d.move || !n.isEmpty()) && setups) ||
								(moves >= moveLimit) ||
								(create && !lastChilds && n.getChildCount() == 0)) {
							d.newDia = true;
						} else if (d.setup) {
							// Setup after moves or other setups starts a new diagram
							if (moves > 0 || setups) {
								d.newDia = true;
							}
						}
					}
					// Any boundary, old or new, restarts the move count and clears the pending
					// setup and create flags.
					if (d.oldDia || d.newDia) {
						c.reset();
						moves = 0;
						setups = false;
						create = false;
					}
					
					setups |= d.setup;
					
					if (d.move) {
						moves++;
					}
					c.add(d.child);
				}
			}
		}
		// Insert
		for (int ct = 0; ct < var.getChildCount(); ct++) {
			PrintNodeData d = data[ct];
			
			if (d.newDia || d.oldDia) {
				int endPos;
				
				// Old figures count too, so the parent sees every diagram in this tree.
				cont.diagrams++;
				
				// The diagram spans from ct up to, but not including, the next boundary node.
				// Merging into the previous node is allowed only when that node is not itself a
				// boundary and is not being deleted.
				if (d.newDia) {
					for (endPos = ct+1; (endPos < var.getChildCount()) &&
							!data[endPos].newDia && !data[endPos].oldDia; endPos++);
					
					boolean allowMergePrev = (ct > 0) &&
							!data[ct-1].newDia && !data[ct-1].oldDia && !data[ct-1].delete;
					
					insertDiagram(gState, var, ct, endPos, diaArea, area, allowMergePrev);
				}
			} else if (d.delete) {
				gState.edit.addDeleteLocationTree(var.getNodeAt(ct));
			}
		}
		return cont;
	}
	
	/**
	 * Picks game or variation settings by depth. A disabled title becomes an empty string, and the
	 * print-title flag follows whether the title is non-empty after any variable replacement. The
	 * first diagram of a variation is renumbered from 1 when isVariationFrom1 is set.
	 */
	private void setConfig(PrintGenerationState gState, Node n, ValueFigure vf, int recDept, boolean firstVardia) {
		boolean range;
		String title;
		String export;

		if (recDept == 0) {
			range = state.isAddGameRange();
			title = state.isAddGameTitle() ? state.getGameTitle() : ""; //$NON-NLS-1$
			export = state.getGameExportName();
		} else {
			range = state.isAddVariationRange();
			title = state.isAddVariationTitle() ? state.getVariationTitle() : ""; //$NON-NLS-1$
			if (state.isVariationFrom1() && firstVardia) {
				vf.setNewNumber(1);
			}
			export = state.getVariationExportName();
		}
		
		if (state.isReplaceVariables()) {
			title = SgfTextUtil.formatTitle(gState.g, n, title, gState.counts);
		}
		vf.setAddMoveRange(range);
		vf.setPrintTitle(title.length() > 0);
		vf.setDiagramTitle(title);
		vf.setExportName(export);
	}

	/**
	 * Figures inserted in the first pass are configured in place. An existing start figure is
	 * cloned, configured and queued as an edit only under UPDATE, but it still clears firstVardia.
	 * Variations off the main line always start with firstVardia true; deeper ones inherit the
	 * current value.
	 */
	protected void configureDiagrams(PrintGenerationState gState, Variation var, int recDept, boolean firstVardia) {
		for (int ct = 0; ct < var.getChildCount(); ct++) {
			Node n = var.getNodeAt(ct);
			ValueFigure vf = gState.diagrams.get(n);
			
			if (vf != null && vf.isStartFigure()) {
				setConfig(gState, n, vf, recDept, firstVardia);
				firstVardia = false;
			} else if (vf == null) {
				vf = n.getValueFigure();
				if (vf != null && vf.isStartFigure()) {
					if (state.getOldDiagramHandling() == OldDiagrams.UPDATE) {
						vf = (ValueFigure)vf.clone();
						setConfig(gState, n, vf, recDept, firstVardia);
						gState.edit.addEditNode(n, vf);
					}
					firstVardia = false;
				}
			}
			// Recurse variations
			for (int cv = 0; cv < n.getChildCount(); cv++) {
				configureDiagrams(gState, n.getVariationAt(cv), recDept + 1, firstVardia || recDept == 0);
			}
		}
	}
	
	public void doBatchEdit(Game g, DiagramCounters counts) {
		PrintGenerationState gState = new PrintGenerationState();
		
		gState.counts = counts;
		gState.g = g;
		gState.edit = new BatchEdit(g);
		
		Variation root = g.getRoot();
		
		gState.variationOrder = g.getVariationOrder();
		addDiagrams(gState, root, 0, null);
		g.editBatch(gState.edit, null);
		
		// A fresh BatchEdit keeps the configuration edits apart from the structural edits already
		// applied, whose inserted nodes the second pass walks.
		gState.edit = new BatchEdit(g);
		configureDiagrams(gState, root, 0, false);
		g.editBatch(gState.edit, null);
	}
	
}
