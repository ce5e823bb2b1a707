/*
 * Renders each game tree cell as text plus, for nodes, a horizontal strip of board diagram images
 * that the renderer paints itself while acting as the cell icon. getTreeCellRendererComponent
 * chooses the label and, for a Node, calls setContentIcon, which fills the parallel images,
 * grayImages and nodes lists. paintIcon, getLocationFromPoint and the tooltip later read those
 * lists, so they always reflect the most recently rendered cell. configureTree and setGameView
 * must be called before any Location cell is rendered or painted, because boardGraphic and
 * gameView are read without checks.
 */
package alromex.gui.tree;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.view.CachedBoardMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;

import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.DiagramCache;

/**
 * Renders a tree node. In addition to text a board diagram icon is also rendered.
 *
 */
public class NodeRenderer extends DefaultTreeCellRenderer implements Icon {
	
	/**
	 * Shared by all instances and built on first use from the localized variation label pattern.
	 */
	static MessageFormat varFormat;
		
	private CachedBoardMetrics boardGraphic; 
	
	private DiagramCache diagramSource;
	
	private int iconSize;
	
	private GameView gameView;

	@Override
	public int getIconHeight() {
		return iconHeight;
	}

	@Override
	public int getIconWidth() {
		return iconWidth;
	}

	/**
	 * Entry i is the location whose diagram is images.get(i); a node that yields several images
	 * appears that many times in a row.
	 */
	private final transient ArrayList<Location> nodes = new ArrayList<Location>();
	
	transient ArrayList<Image> images = new ArrayList<Image>();
	
	transient ArrayList<Image> grayImages = new ArrayList<Image>();
	
	private int iconHeight;
	
	private int iconWidth;
	
	/**
	 * Horizontal step between consecutive images in the strip; setContentIcon sets it equal to
	 * iconSize.
	 */
	private int singeWidth;
	
	public NodeRenderer() {}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (boardGraphic == null) {
			return;
		}
		HashSet<Location> selectedLoc = gameView.getSelection().getLocationSet();
		if (images != null) {
			Graphics2D gg = (Graphics2D)g;
			Node prev = null;

			for (int ct = 0; ct < images.size(); ct++) {
				Image ic = images.get(ct);

				Node n = (Node)nodes.get(ct);
			
				// A selected node gets a red square behind its normal image; an unselected node
				// off the current path is drawn from grayImages instead.
				if (selectedLoc.contains(n)) {
					gg.setColor(Color.RED);
					gg.fillRect(x, y, iconHeight, iconHeight);
				} else if (!gameView.isInCurrentPath(n)) {
					ic = grayImages.get(ct);
				}

				gg.drawImage(ic, x, y, null);
				
				// Warning and annotation overlays go only on the first image of each node, since
				// consecutive entries in nodes can repeat the same node.
				if (prev != n) {
					int wlevel = n.warningLevel();
					if (wlevel > 0) {
						// Bit 2 of the warning level selects warning image 2, and any other
						// nonzero level selects image 1; for example level 3 gives 2 and level 5
						// gives 1.
						Image warn = boardGraphic.getWarningImage((wlevel&2) != 0?2:1);
						gg.drawImage(warn, x, y, null);
					}
					ValueMove vm = n.getValueMove();
					if (vm != null) {
						Image anno = boardGraphic.getAnnotationImage(vm.getAnnotation());
						if (anno != null)
							gg.drawImage(anno, x, y, null);
					}
				}
				prev = n;
				x += singeWidth;
			}
		}
	}
	
	public void configureTree(JTree tree) {
		boardGraphic = CachedBoardMetrics.getIconRenderMetrics(tree);
	}
	
	public CachedBoardMetrics getBoardGraphic() {
		return boardGraphic;
	}
	
	/**
	 * Maps an x offset in the cell to the location whose image lies there by dividing by the image
	 * size; with a size of 20, x = 45 gives index 2. An index past the end clamps to the last
	 * location, a negative x yields null, and y is ignored.
	 */
	public Location getLocationFromPoint(int x, int y) {
		if (x < 0)
			return null;
		int inro = x / iconHeight;
		if (inro > 0 && inro < nodes.size())
			return nodes.get(inro);
		if (inro <= 0) 
			return nodes.get(0);
		else 
			return nodes.get(nodes.size() - 1);
	}
	
	private void setContentIcon(JTree tree, GameTreeModel model, Node n) {

		// The renderer paints its own icon, so installing itself makes paintIcon and the icon size
		// getters draw the strip.
		setIcon(this); 

		images.clear();
		grayImages.clear();
		iconHeight = singeWidth = iconSize;

		nodes.clear();

		// The strip starts with the node itself, followed by whatever extra locations the model
		// presents for it.
		ArrayList<Location> all = new ArrayList<Location>();
		all.add(n);

		ArrayList<Location> allPresented = model.getPresented(n);

		if (allPresented != null) {
			all.addAll(allPresented);
		}
		
		if (boardGraphic.getComponent() == null) {
			boardGraphic.setComponent(tree);
		}
		
		for (int ct = 0; ct < all.size(); ct++) {
			 Node ns =  (Node)all.get(ct);
			 boardGraphic.addNodeImages(ns, images);
			 // Pads nodes so it stays the same length as images, however many images addNodeImages
			 // appended for this node.
			 while (images.size() > nodes.size()) {
				 nodes.add(ns);
			 }
		}

		// Example: three images at size 24 give an icon 72 pixels wide.
		iconWidth = iconSize * images.size();

		for (int ct = 0; ct < images.size(); ct++) {
			grayImages.add(boardGraphic.getGrayImage(images.get(ct)));
		}
	}
   
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		// Cleared first so that Variation cells and foreign values render without the previous
		// cell's diagram strip.
		setIcon(null);

		TreeModel tModel = tree.getModel();

		if (!(value instanceof Location) || !(tModel instanceof GameTreeModel))
			return super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);

		iconSize = boardGraphic.getImageSize();

		Location loc = (Location)value; 
		GameTreeModel model = (GameTreeModel)tModel;
		String stringValue ;
		if (!(loc instanceof Node)) {
			if (varFormat == null) {
				varFormat = new MessageFormat(Utilities.getString("TREE_VARIATION"));
			}
			Variation var = (Variation) loc;
			Node parent = var.getParentNode();
			if (parent != null) {
				// The label letter comes from the variation's one-based position under its parent
				// node.
				String ch = SgfTextUtil.variation2Char(parent.getIndex(var) + 1);
				stringValue = varFormat.format(new Object[] { ch });
			} else {
				stringValue = "root";
			}

			// Appends the annotation of the first move in the variation, and stops without one if
			// a setup node comes before any move.
			for (int ct = 0; ct < var.getChildCount(); ct++) {
				Node n = var.getNodeAt(ct);
				if (n.getValueSetup() != null)
					break;
				ValueMove vm = n.getValueMove();
				if (vm != null) {
					int anno = vm.getAnnotation();
					if (anno != 0)
						stringValue += SgfTextUtil.getAnnotationText(anno);
					break;
				}
			}
		} else {
			Node n = (Node)loc;
			stringValue = n.getTreeText();
		}

		if (stringValue == null)
			stringValue = "";

		// Only Variation rows get Swing's selection highlight; selected nodes are marked by the
		// red square painted in paintIcon instead.
		boolean isSelected = (value instanceof Variation )&&gameView.getSelection().isLocationSelected(loc);
		
		NodeRenderer render = (NodeRenderer)super.getTreeCellRendererComponent(tree, stringValue, isSelected, expanded,
				leaf, row, hasFocus);
		
		if (loc instanceof Node) {
			Node n = (Node)loc;
			setContentIcon(tree, model, n);
		} else {
			// A Variation cell has no strip, so nodes holds only the variation, which
			// getLocationFromPoint then returns for any non-negative x.
			nodes.clear();
			nodes.add(loc);
		}

		return render;
	}

	public DiagramCache getDiagramSource() {
		return diagramSource;
	}

	public void setDiagramSource(DiagramCache diagramSource) {
		this.diagramSource = diagramSource;
	}

	public void setGameView(GameView gameView) {
		this.gameView = gameView;
	}
	
	/**
	 * Builds an HTML tooltip from the node's tree text plus one line for each warning bit set (1,
	 * 2 and 4). A Variation uses its parent node, and null is returned when there is nothing to
	 * show.
	 */
	@Override
	public String getToolTipText(MouseEvent event) {
		Location loc = getLocationFromPoint(event.getX(), event.getY());
		if (loc == null)
			return super.getToolTipText(event);
		
		Node n;
		StringBuilder msg = new StringBuilder();
		if (loc instanceof Node) {
			n = (Node)loc;
		} else {
			
			n = ((Variation)loc).getParentNode();
			if (n == null)
				return super.getToolTipText(event);
		}
		msg.append(n.getTreeText());
		
		if (msg.length() > 0)
			msg.append("<br>");
		
		int w = n.warningLevel();
		if (w > 0) {
			if ((w&1) != 0) {
				msg.append(Utilities.getString("TREE_ALTERNATION_WARN"));
				msg.append("<br>");
			}
			if ((w&2) != 0) {
				msg.append(Utilities.getString("TREE_MOVEPOS_WARN"));
				msg.append("<br>");
			}
			if ((w&4) != 0) {
				msg.append(Utilities.getString("TREE_MARK_OVERLAPP_WARN"));
				msg.append("<br>");
			}
		}
		
		if (msg.length() == 0)
			return null;
		// The html prefix makes Swing render the text as HTML, so the br tags break lines.
		msg.insert(0, "<html>");
		return msg.toString();
	}
	
	
}
