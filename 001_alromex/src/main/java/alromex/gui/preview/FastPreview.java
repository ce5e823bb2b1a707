/*
 * Builds a short text summary and a small board image of a game from an SGF stream. readStream or
 * setStream parses the stream and hands the root node to setData, which resets the cached state
 * and reads board size, player names and result. findMoves then walks the node chain and collects
 * stone positions and their bounding box. previewText and previewImage read that shared state and
 * return empty text or null until a root has been loaded. setDefaultCharset must be called before
 * reading for the charset to apply.
 */
package alromex.gui.preview;

import alromex.gui.view.FormattedProperty;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.alromex.sgf.Game;
import net.alromex.sgf.GenericProperty;
import net.alromex.sgf.PropertyFactory;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.ElementaryValue;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.PropertyValue;
import net.alromex.sgf.parser.SGFParser;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFTokenizer;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyRoot;

/**
 * Fast preview of a game for game browser. 
 */
public class FastPreview {
	
	/**
	 * Root node of the last successful parse. It is null until setData runs.
	 */
	private NodeDataContainer game;
	/**
	 * Cached result of previewText. setStream and setData clear it.
	 */
	private String txt;
	/**
	 * Board width and height. setData restores 19 when no SZ property is present.
	 */
	private int x = 19, y = 19;
    private String defaultCharset;
    
	/**
	 * Board coordinates of one stone in cells, as returned by getLocationX and getLocationY.
	 */
	static class Move {
		int xpos;
		int ypos;
		
		Move(int x, int y) {
			xpos = x;
			ypos = y;
		}
	}
	
	/**
	 * Positions are only ever appended. When both colours land on the same point, the white stone
	 * is drawn last and covers the black one.
	 */
	ArrayList<Move> whiteMoves = new ArrayList<Move>();
	ArrayList<Move> blackMoves = new ArrayList<Move>();
	
	/**
	 * Bounding box of all stones. It starts inverted (low at board size, high at 0) so the first
	 * stone sets both ends.
	 */
	private int xHi, yHi, xLo, yLo;

	public int getXSize() {
		return x;
	}
	
	public int getYSize() {
		return y;
	}
	
    /**
     * Read the game in the SGF notation from the stream.
     * @param is
     * @throws IOException
     * @throws SGFReadError
     */
    public void readStream(final InputStream is, final int format) throws IOException, SGFReadError {
    	Reader rdr = null;
        try {
            rdr = SGFFile.findReader(format, defaultCharset, is);
        	setStream(rdr, format);
        } finally {
            try {
            	if (rdr!=null) {
            		rdr.close();
            	}
            } catch (IOException e) {
            }
        }
    }
    
    public void setStream(final Reader rdr, final int format) throws IOException, SGFReadError {
    	// Cleared before parsing, so a failed parse or an empty stream leaves game null and
    	// previewText returns "".
    	game = null;
    	txt = null;
        /*
         * Create a tokenizer for the stream and parse its contents.
         */
        final SGFParser parser = new SGFParser(new SGFTokenizer(rdr));
        parser.parseFile(format, defaultCharset, 25);
        final NodeDataContainer root = parser.next();
        if (root!=null) {
        	setData(root);
        }
    }

    public void setDefaultCharset(String cs) {
    	defaultCharset = cs;
    }
    
    /**
     * Set from the PB, PW and RE properties of the root node.
     */
    String black, white;
    boolean bwin, wwin;
    
	protected void setData(NodeDataContainer g) {
		game = g;
		txt = null;
		x = 19;
		y = 19;
		whiteMoves.clear();
		blackMoves.clear();
		black = "";
		white = "";

		// Let's load dummy values to support charset conversion.
		final Game tmpGame = FamilyRoot.getFamilyRoot().getGame(game, defaultCharset);
		// Runs the node's input conversion against a game built for the default charset before any
		// property strings are read below.
		game.doInputConversion(tmpGame);
		
		final Iterator<GenericProperty> iter = game.getPropertyIterator();
		while (iter.hasNext()) {
			GenericProperty prop = iter.next();
            String id = prop.getSGFId();
            ArrayList<PropertyValue> pval = game.getProperty(prop);
            // Only the first value of each property is used.
            PropertyValue pv = pval.get(0);
            if (id.equals("SZ")) {
            	// One value gives a square board, for example 13 gives 13x13. A second value sets
            	// the height separately.
            	x = pv.getValue1().getInt();
            	y = x;
            	if (pv.getValueCount()>1) {
            		y = pv.getValue2().getInt();
            	}
            } else if (id.equals("PB")) {
            	black = pv.getValue1().getString();
            } else if (id.equals("PW")) {
            	white = pv.getValue1().getString();
            } else if (id.equals("RE")) {
            	// "B+R" lower-cased sets bwin and "W+3.5" sets wwin. "0" or "Draw" sets neither.
            	final String res = pv.getValue1().getString().toLowerCase();
            	bwin = res.startsWith("b"); //NON-NLS
            	wwin = res.startsWith("w"); //NON-NLS
            }
		}
		// Must follow the loop, because findMoves starts its bounds from the x and y just read.
		findMoves(game);
	}

	public String previewText() {
		if (game==null) {
			return "";
		}
		if (txt==null) {
			HashMap<String, String> result = new HashMap<>();
			FamilyInfo fam = FamilyInfo.getFamilyInfo();
			Iterator<GenericProperty> iter = game.getPropertyIterator();
			while (iter.hasNext()) {
				GenericProperty prop = iter.next();
	            String id = prop.getSGFId();
	            ArrayList<PropertyValue> pval = game.getProperty(prop);
	            ElementaryValue v = pval.get(0).getValue1();
	            if (v!=null) {
		            // Keeps only properties of the FamilyInfo family whose trimmed text is
		            // non-empty, keyed by SGF id.
		            if (PropertyFactory.getProperty(id).getPropertyFamily()==fam) {
		            	String str = v.getString().trim();
		            	if (str.length()>0) {
		            		result.put(id, str);
		            	}
		            }
	            }
			}
			FormattedProperty fp = new FormattedProperty();
			fp.addLongList(result, false);
			txt = fp.formattedString();
		}
		return txt;
	}
	
	/**
	 * Counts of setup stones (AB and AW). They decide both when findMoves stops and whether
	 * previewImage crops to a corner.
	 */
	int addBlackCount = 0, addWhiteCount = 0;
	
	private void findMoves(NodeDataContainer data) {
		addBlackCount = 0;
		addWhiteCount = 0;
		xHi = 0;
		yHi = 0;
		xLo = x;
		yLo = y;
		while (data!=null) {
			final Iterator<GenericProperty> iter = data.getPropertyIterator();
			while (iter.hasNext()) {
				GenericProperty prop = iter.next();
	            String id = prop.getSGFId();
	            if (id.equals("B") || id.equals("W") || id.equals("AB") || id.equals("AW")) {
	            	ArrayList<PropertyValue> pval = data.getProperty(prop);
	            	// B and AB fill the black list, and W and AW fill the white list.
	            	ArrayList<Move> moves = (id.equals("B") || id.equals("AB")) ? blackMoves : whiteMoves;
	            	for(int cp=0; cp<pval.size(); ++cp) {
	            		ElementaryValue v = pval.get(cp).getValue1();
	            		// Passes and missing values add no stone and do not affect the bounds.
	            		if (v==null || v.isPass()) {
	            			continue;
	            		}
	            		int dx = v.getLocationX();
	            		int dy = v.getLocationY();
	            		if (dx>xHi) {
	            			xHi = dx;
	            		}
	            		if (dy>yHi) {
	            			yHi = dy;
	            		}
	            		if (dx<xLo) {
	            			xLo = dx;
	            		}
	            		if (dy<yLo) {
	            			yLo = dy;
	            		}
	            		moves.add(new Move(dx, dy));
	            		if (id.equals("AB")) {
	            			++addBlackCount;
	            		} else if (id.equals("AW")) {
	            			++addWhiteCount;
	            		}
	            	}
	            }
			}
			// Checked after each whole node, with the counts accumulating across nodes. A root
			// with three AB and three AW stops before any move is read.
			if (addBlackCount>2 && addWhiteCount>2) {
				break;
			}
			data = data.getNextContainer();
		}
	}
	
	/**
     * Scale image.
     * @param scale
     * @param srcImg
     * @return new graphics
     */
    public static BufferedImage scale(final double scale, final BufferedImage srcImg){
        // Antialiasing, bicubic interpolation and quality rendering trade speed for a smoother
        // thumbnail.
        final RenderingHints hints = new RenderingHints(null);
        hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Sizes are truncated, so scale 0.5 on a 101-pixel width gives 50. The ABGR type keeps
        // transparent pixels transparent.
        final BufferedImage target = new BufferedImage((int)(srcImg.getWidth()*scale),(int)(srcImg.getHeight()*scale),
        												BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics2D g = target.createGraphics() ;
        final AffineTransform affineTransform = AffineTransform.getScaleInstance(scale, scale);
        g.setRenderingHints(hints);
        g.drawRenderedImage(srcImg, affineTransform);
        g.dispose() ;
        return target ;
    }    
	
    /**
     * Draws inside a clip of the given box. A winner gets a green-to-white gradient over the left
     * half. For h=24 the stone is a 12-pixel circle at y+6, and the name starts at x+16 with its
     * baseline at y+18.
     */
    private void drawPlayer(final Graphics2D g, String txt, int x, int y, int w, int h, boolean white, boolean win) {
    	g.setClip(x, y, w, h);
		if (win) {
			GradientPaint gradient1 = new GradientPaint(x, y,  Color.GREEN, x + w/2, y, Color.WHITE, false);
		    g.setPaint(gradient1); 
		    g.fill(new Rectangle2D.Double(x, y, w/2, h));
		}
		if (white) {
	    	g.setColor(new Color(0xd0d0d0));
	    } else {
	    	g.setColor(Color.BLACK);
	    }
		g.fill(new Ellipse2D.Double(x+1,y+h/4,h/2,h/2));
    	g.setColor(Color.BLACK);
	    g.draw(new Ellipse2D.Double(x+1,y+h/4,h/2,h/2));
	    g.drawString(txt, (float) (x+1+5*h/8), (float) (y+3*h/4));
		    
		g.setClip(null);
	}
    
	public BufferedImage previewImage(int cell, Color background, int xmax, int ymax, boolean addText, boolean transparent) {
		if (game==null) {
			return null;
		}
        // With no player names there is nothing to label, so no text strip is reserved.
        if (black.length()==0 && white.length()==0) {
        	addText = false;
        }
		int xSize = x, ySize = y, xOffset = 0, yOffset = 0;
		// Crops only a 19x19 board with more than two setup stones of each colour, and only when
		// the stones sit in one corner. For stones spanning x 12..17 and y 2..6, xDir is -1 and
		// yDir is 1, so the view shows columns 9..18 and rows 0..9.
		if (x==19 && y==19 && addBlackCount>2 && addWhiteCount>2) {
			int xDir, yDir;
			xDir = xHi<11 ? 1 : (xLo>7 ? -1 : 0);
			yDir = yHi<11 ? 1 : (yLo>7 ? -1 : 0);
			if (xDir!=0 && yDir!=0) {
				xOffset += (xDir<0 ? -9 : 0);
				yOffset += (yDir<0 ? -9 : 0);
				xSize = 10;
				ySize = 10;
			}
		}
		// Height reserved for the text strip: at least 10, or xmax/28 when that is larger.
		final int minText = addText ? Math.max(10, xmax/28) : 0;
		// Largest cell that fits the bounds. For xmax 200, ymax 220 and text, it is min(200/19,
		// 210/19) = 10. A larger requested cell is kept and the result is scaled down at the end.
		int grid = Math.min(xmax/xSize, (ymax-minText)/ySize);
		if (grid<2) {
			grid = 2;
		}
		if (grid>cell) {
			cell = grid;
		}
		final int half = cell/2;
        final int w = cell*xSize;
        int h = cell*ySize;
        int extra = 0;
        if (addText) {
        	// For cell 10 the board is 190 high. With ymax 220, extra is min(20, 30) = 20 and h
        	// becomes 210. When the board already reaches ymax, h is not grown.
        	extra = ymax - h;
        	if (extra>0) {
        		extra = Math.min(2*minText, extra);
        		h += extra;
        	}
        }
		BufferedImage image = new BufferedImage(w, h,
				BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = (Graphics2D) image.getGraphics();
		// Shifts a cropped corner to the origin. The full board is still drawn, and the image
		// bounds cut off the rest.
		g.translate(cell*xOffset, cell*yOffset);
		g.setColor(background);
		g.fillRect(0, 0, cell*x, cell*y);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(60, 60, 60));
		for (int cx=0; cx<x; ++cx) {
            g.drawLine(cell*cx + half, half, cell*cx + half, half + cell*(y-1));
        }
        for (int cy=0; cy<y; ++cy) {
            g.drawLine(half, cell*cy + half, half + cell*(x-1), cell*cy + half);
        }
        g.setColor(Color.black);
        for (int ct=0; ct<blackMoves.size(); ++ct) {
            Move mm = blackMoves.get(ct);
            // Each stone fills its whole cell, so it touches the grid lines of the neighbouring
            // cells.
            g.fillOval(cell*mm.xpos, cell*mm.ypos, cell, cell);
        }
        g.setColor(Color.white);
        for (int ct=0; ct<whiteMoves.size(); ++ct) {
        	Move mm = whiteMoves.get(ct);
            g.fillOval(cell*mm.xpos, cell*mm.ypos, cell, cell);
        }
        if (addText) {
        	// Undoes the crop shift so the strip sits at the bottom of the image.
        	g.translate(-cell*xOffset, -cell*yOffset);
        	if (transparent) {
            	g.setPaint(new Color(255,255,255, 100));
        	} else {
            	g.setPaint(new Color(255,255,255));
        	}
        	// SRC replaces pixels instead of blending, so the transparent option leaves a strip
        	// with alpha 100.
        	g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
        	g.fillRect(0, h-extra, w, extra);
        	g.setPaintMode();
        	// Font size is three quarters of the strip height, for example 15 for a 20-pixel
        	// strip.
        	g.setFont(new Font("SansSerif", Font.PLAIN, 9*extra/12)); //NON-NLS
        	g.setColor(Color.BLACK);
        	// The right half gets w-w/2, so an odd width leaves no uncovered column.
        	drawPlayer(g, white, 0, h-extra, w/2, extra, true, wwin);
        	drawPlayer(g, black, w/2, h-extra, w-w/2, extra, false, bwin);
		}

        // Scales down only when positive bounds are exceeded, using the smaller ratio so the
        // aspect ratio is kept. For example, 380x400 within 200x220 gives about 0.526.
        if (xmax>0 && ymax>0 && (xmax<image.getWidth() || ymax<image.getHeight())) {
	        final double scale = Math.min((double)xmax/image.getWidth(), (double)ymax/image.getHeight());
	        image = FastPreview.scale(scale, image);
        }
		return image;
	}
}
