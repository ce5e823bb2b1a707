/*
 * Renders list cells of two kinds. A DiagramSource becomes a board image carried by a ProxyIcon,
 * which knows its size at once but paints the board offscreen only on first paint, and icons are
 * reused per Diagram through a weak cache when the cache exists. A Location, which is a node or a
 * variation, becomes a multiline panel with a small move icon next to comment text or a variation
 * label, wrapped to the cell width. One shared CachedBoardMetrics, created on first use and
 * repointed at each diagram, does all measuring and painting, and getCellWidth derives the cell
 * width from a sample diagram.
 */
package alromex.gui.preview;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.UserSettings;
import alromex.gui.browse.BrowseCellRenderer;
import alromex.gui.util.DefaultListCellRendererOptimized;
import alromex.gui.view.CachedBoardMetrics;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;

public class PreviewCellRenderer extends DefaultListCellRendererOptimized implements BrowseCellRenderer {
    private Game game;
    private Component comp;
    private MediaContext mc;
    /**
     * Passed to the metrics only when they are first created; changes made later do not reach
     * metrics that already exist.
     */
    private int fixedGrid = 13;

    /**
     * Scale factor passed to paintScaledBoard.
     */
    final private int mult = 1;

    private DiagramSource fixedSizeModel;

    /**
     * A value of -1 means the width is not computed yet. getCellWidth fills it in and
     * setFixedSizeModel resets it.
     */
    private int fixedWidth = -1;

    /**
     * Scratch value for the cell being rendered. It is cleared at the start of each render call,
     * then set either by updateDiagram or by the Location branch.
     */
    private Icon icon;
    private JPanel multilinePanel;
    private JLabel multilineLabel;
    private JTextArea multilineArea;
    private CachedBoardMetrics metrics;

    /**
     * Weak keys let an entry go once its Diagram is no longer referenced elsewhere. The cache is
     * created only by the grid constructor; with the Game constructor it stays null and every
     * render makes a new ProxyIcon.
     */
    protected WeakHashMap<Diagram, Icon> iconCache;

    /**
     * Holds its diagram weakly and reports its size from the metrics at construction time, but
     * paints the board image only on first use. The stored selection is passed as createImage's
     * points argument, and the areas argument is null.
     */
    private class ProxyIcon extends ImageIcon {
        private final WeakReference<Diagram> dia;
        private final BoardArea selAreas;
        int sX, sY;
        Image image;

        ProxyIcon(Diagram d, BoardArea selAreas) {
            dia = new WeakReference<Diagram>(d);
            this.selAreas = selAreas;
            configureMetrics(d);
            // The +2 matches the one-pixel margin on each side that createImage adds. For example,
            // a total width of 120.3 gives 121 + 2 = 123 pixels.
            sX = (int) Math.ceil(metrics.getTotalX()) + 2;
            sY = (int) Math.ceil(metrics.getTotalY()) + 2;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (image == null)
                image = createImage(dia.get(), selAreas, null);
            g.drawImage(image, x, y, c);
        }

        /**
         * Reports loading as complete, because the image is produced synchronously on demand and
         * nothing is loaded in the background.
         */
        public int getImageLoadStatus() {
            return MediaTracker.COMPLETE;
        }

        public int getIconWidth() {
            return sX;
        }

        public int getIconHeight() {
            return sY;
        }

        public Image getImage() {
            SGFUtil.printLog( "getImage used in ProxyIcon!" );
            if (image == null)
                image = createImage(dia.get(), selAreas, null);
            return image;
        }
    }

    /**
     * The only constructor that creates the icon cache; it also sets the grid used when the
     * metrics are first created.
     */
    public PreviewCellRenderer(int grid) {
        fixedGrid = grid;
        iconCache = new WeakHashMap<Diagram, Icon>();
    }

	/**
	 * Keeps the default grid of 13 and leaves the icon cache null.
	 */
	public PreviewCellRenderer( Game g ) {
		super();
        game = g;
	}

	public Game getGame() {
		return game;
	}

	public void setParentComponent( Component c ) {
		comp = c;
	}

	/**
	 * Reads the graphics configuration of the parent component, so setParentComponent must be
	 * called before the first image is painted. A null diagram yields a null image.
	 */
	Image createImage(Diagram d, BoardArea selPoints, BoardArea selAreas) {
		if( d == null ) return null;

		configureMetrics( d );

		GraphicsConfiguration gc = comp.getGraphicsConfiguration();
		int sx = (int) Math.ceil( metrics.getTotalX() ) + 2;
		int sy = (int) Math.ceil( metrics.getTotalY() ) + 2;
        BufferedImage image = gc.createCompatibleImage( sx, sy, Transparency.TRANSLUCENT );
		Graphics2D gg = (Graphics2D) image.getGraphics();
        // Shifting by one pixel leaves the one-pixel margin that the +2 in the image size reserves
        // on each side.
        gg.translate(1,1);
		metrics.paintScaledBoard( mult, gg, selPoints, selAreas );
		gg.dispose();
		return image;
	}

    /**
     * A new media context is created on every call. Style 4, fixed grid and non-fit mode are
     * applied only when the metrics are first created; later calls only verify the cache and
     * switch the diagram.
     */
    private void configureMetrics(Diagram d) {
        MediaFactory mf = MediaFactory.getFactory();
        mc = mf.getGraphicsMedia().createContext(mf.getBoardConfiguration());
        if (metrics == null) {
            metrics = new CachedBoardMetrics(mc);
            metrics.setComponent(comp);
            metrics.setStyle(UserSettings.getSettings().getGraphicStyle(4));
            metrics.setFitToArea(false);
            metrics.setGridSize(fixedGrid);
            metrics.setDiagram(d);
            metrics.updateDerived(mc);
        } else {
            metrics.verifyCache();
            metrics.setDiagram(d);
            metrics.updateDiagram(mc);
        }
    }

    private void updateDiagram(Diagram d, BoardArea selAreas) {
        if (d == null)
            return;

        // Looks up an icon already built for this Diagram, so repeated renders of the same diagram
        // skip building a new ProxyIcon.
        if (iconCache != null)
            icon = iconCache.get(d);

        if (icon == null) {
            icon = new ProxyIcon(d, selAreas);
            if (iconCache != null)
                iconCache.put(d, icon);
        }
    }

    private void createMultiline() {
        multilineLabel = new JLabel();
        multilineArea = new JTextArea() {
            public int getColumnWidth() {
                return 1;       // makes setColumns() count in pixels
            }
        };
        multilineArea.setRows(0);
        multilineArea.setLineWrap(true);
        multilineArea.setWrapStyleWord(true);

        multilinePanel = new JPanel(new BorderLayout());
        multilinePanel.setOpaque(true);

        JPanel hp = new JPanel(new BorderLayout());
        hp.setOpaque(false);
        hp.add(multilineLabel, BorderLayout.NORTH);

        multilinePanel.add(hp, BorderLayout.WEST);
        multilinePanel.add(multilineArea, BorderLayout.CENTER);
    }

	public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
        int cellWidth = getCellWidth();
        // Cleared so that an icon from the previously rendered cell cannot carry over into this
        // one.
        icon = null;

////
////   Render DiagramSource Objects
////
        if (value instanceof DiagramSource) {
            DiagramSource s = (DiagramSource) value;
            initFor(list);
            updateDiagram(s.getDiagram(), s.getSelected());
            String txt = s.getTitle();
            setText(txt == null ? "" : txt);
            setIcon(icon);

            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

            setOpaque(true);
            setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

            return this;
        }

////
////   Render Location Objects
////
		if( value instanceof Location ) {
            Node n = null;
            String txt = "";
            if( value instanceof Node ) {
                n = (Node)value;

                ValueComment cc = (ValueComment) n.getFamilyValue(FamilyComment.getFamilyComment());
                if (cc != null && cc.getComment() != null) {
                    // trim trailing newlines
                    txt = cc.getComment();
                    // Strips every trailing newline, so "good move\n\n" becomes "good move" and
                    // the wrapped text gets no blank last lines.
                    while (txt.endsWith("\n"))
                        txt = txt.substring(0, txt.length() - 1);
                }
            } else if( value instanceof Variation ) {
                // Fallback label, kept when no parent node exists or variation2Char returns null.
                txt = "<>";
                Variation var = (Variation)value;
                n = var.getParentNode();
                // When the game's variation style is 1, the move icon comes from the node after
                // the parent rather than from the parent itself.
                if( n != null && getGame() != null && getGame().getVariationStyle() == 1 ) {
                    n = (Node) n.getNext();
                }
                if( n != null ) {
                    // The letter comes from the variation's position under its original parent,
                    // plus one, even when n was moved to the next node above.
                    int inx = var.getParentNode().getIndex( var );
                    String ch = SgfTextUtil.variation2Char( inx+1 );
                    if( ch != null )
                        txt = "<" + ch + ">";
                }
            }

            if( n != null ) {
                // An icon is shown only when the node has a move value; otherwise the icon stays
                // null and the text gets the full cell width.
                CachedBoardMetrics boardGraphic = CachedBoardMetrics.getIconRenderMetrics( comp );
                if( boardGraphic != null ) {
    			    ValueMove vm = (ValueMove)n.getFamilyValue( FamilyMove.getFamilyMove() );
    			    if( vm != null ) {
    				    Image imag = boardGraphic.getCommentImage( vm.getFamily(), vm );

    				    icon = boardGraphic.getIconImage( imag );
    			    }
                }
            }
            if (multilinePanel == null) {
                createMultiline();
                multilineArea.setFont(list.getFont());
            }

            multilineArea.setText(txt);
            if (icon != null) {
                multilineLabel.setIcon(icon);
                // Because the area's column width is 1, columns count pixels. For example, a
                // 300-pixel cell and a 24-pixel icon leave 275 pixels for text.
                multilineArea.setColumns(cellWidth - icon.getIconWidth() - 1);
            } else {
                multilineLabel.setIcon(null);
                multilineArea.setColumns(cellWidth - 1);
            }
            // The width is fixed before layout so that the text area wraps at the cell width. The
            // height of 10 is only a starting size for that layout.
            multilinePanel.setSize(cellWidth, 10);
            multilinePanel.doLayout();

            multilinePanel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            multilinePanel.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

            multilinePanel.setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

            return multilinePanel;
        }
        // Values that are neither DiagramSource nor Location fall through to the default renderer.
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }

    public int getFixedGrid() {
        return fixedGrid;
    }

    public void setFixedGrid(int fixedGrid) {
        this.fixedGrid = fixedGrid;
    }

    /**
     * Computed once and cached until setFixedSizeModel resets it. With a sample diagram 60.2
     * pixels wide, the width is 61 + 6 = 67, which is raised to the 80 minimum. Without a sample
     * the width is 300.
     */
    private int getCellWidth() {
        if (fixedWidth < 0) {
            if (fixedSizeModel != null) {
                configureMetrics(fixedSizeModel.getDiagram());
                fixedWidth = (int) Math.ceil(metrics.getTotalX()) + 2 + 2 + 2; // border AND insets
                if (fixedWidth < 80)
                    fixedWidth = 80;
            } else
                fixedWidth = 300;
        }
        return fixedWidth;
    }

    /**
     * Gives the list a fixed cell width and a height of -1, so each row's height comes from its
     * rendered component.
     */
    public void configureList(JList list) {
        list.setFixedCellHeight(-1);
        list.setFixedCellWidth(getCellWidth());
    }

    public DiagramSource getFixedSizeModel() {
        return fixedSizeModel;
    }

    public void setFixedSizeModel(DiagramSource fixedSizeModel) {
        this.fixedSizeModel = fixedSizeModel;
        fixedWidth = -1;
    }
}
