/*
 * Draws board items (stones, property-kind symbols, warning and annotation marks) into small
 * square bitmaps and keeps them in hash-map caches, so board painting can draw a stored bitmap
 * instead of redrawing each stone. The move, comment, warning, annotation and object-icon getters
 * each call verifyCache first. verifyCache compares grid size, board colour and board options
 * against a snapshot and empties every cache when any of them differ, so a stored image always
 * matches the current metrics. Icons and grayed copies are cached separately, keyed by their
 * source image. Static factories build metrics for utility drawing, and one auto-sized instance
 * per window is shared through weak references.
 */
package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.GameView;
import alromex.gui.GuiSettings;
import alromex.gui.UserSettings;
import alromex.gui.util.LowPassImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTime;
import net.alromex.sgf.property.FamilyUnknown;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTime;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.BoardItemImpl;
import net.alromex.util.WeakPropertyChangeListener;

public class CachedBoardMetrics extends BoardMetrics
{
    /**
     * Window or component whose graphics configuration supplies images compatible with the screen;
     * when null, plain BufferedImages are created instead.
     */
    private Component comp;
    /**
     * When true, new images are opaque and pre-filled with the board colour; otherwise they are
     * translucent.
     */
    private boolean fillBackground;
    /**
     * Incremented each time verifyCacheState finds the snapshot stale and clears the caches.
     */
    private int version;
    private Color cachedBoardColor;
    private double cachedSize;
    private BoardOptions cachedOptions;
    /**
     * Snapshot of the options version taken when the caches were last rebuilt; compared together
     * with the options reference so that an options object changed in place also invalidates the
     * caches.
     */
    private int cachedOptionVersion = -1;
    /**
     * Holds stone images under Integer keys from getKey, and comment, warning and annotation
     * images under String keys ("F", "G", "S", "T", "M", "C", "Err<n>", "Ann<n>"), so the two key
     * kinds never collide.
     */
    private final HashMap<Object, Image> moveCache = new HashMap<>();
    private final HashMap<Object, ImageIcon> iconCache = new HashMap<>();
    /**
     * Keyed by the image object, so each cached image gets exactly one ImageIcon.
     */
    private final HashMap<Image, ImageIcon> image2iconCache = new HashMap<>();
    private final HashMap<Image, Image> grayCache = new HashMap<>();

    private final MediaContext context;

    /**
     * Converts pixels to a lightened gray while keeping their alpha, for drawing disabled-looking
     * images.
     */
    static class InactiveFilter extends RGBImageFilter
    {
        private final boolean brighter = true; // if not, then darker
        private final int percent = 25;
        private final double mult = 0.8;

        InactiveFilter()
        {
            // The result depends only on the colour and not on x or y, so palette images can be
            // filtered by converting their colour table once.
            canFilterIndexColorModel = true;
        }

        public int filterRGB(int x, int y, int rgb)
        {
            // Luminance with 0.3/0.59/0.11 weights, scaled by 0.8; for white, 0.8 * 255 gives 204.
            int gray = (int) (mult * (0.3 * ((rgb >> 16) & 0xff) + 0.59 * ((rgb >> 8) & 0xff) + 0.11 * ((rgb >> 0) & 0xff)));
            if (brighter)
            {
                // Moves the gray 25% of the way toward white: 204 becomes 255 - 51 * 75 / 100 =
                // 217, and black (0) becomes 64.
                gray = 255 - ((255 - gray) * (100 - percent) / 100);
            } else
            {
                gray = (gray * (100 - percent) / 100);
            }
            if (gray < 0)
            {
                gray = 0;
            }
            if (gray > 255)
            {
                gray = 255;
            }
            // Keeps the source alpha byte and writes the same gray into all three colour channels.
            return (rgb & 0xff000000) | (gray << 16) | (gray << 8) | (gray << 0);
        }
    }
    private static InactiveFilter filter = new InactiveFilter();

    /**
     * Metrics that render into the given media context.
     *
     * @param c media context to use.
     */
    public CachedBoardMetrics(MediaContext c)
    {
        assert c != null;
        context = c;
    }

    /**
     * Builds a context from the display configuration, applies the first graphic style and
     * interactive mode, and binds the images to the window that encloses c.
     */
    protected CachedBoardMetrics(Component c)
    {
        UserSettings set = UserSettings.getSettings();
        MediaFactory mf = MediaFactory.getFactory();
        context = mf.getGraphicsMedia().createContext(mf.getDisplayConfiguration());
        setStyle(set.getGraphicStyle(0));
        setInteractive(true);

        setComponent(getWindow(c));
    }

    /**
     * Walks up the parent chain; returns null when c is null or the chain ends without reaching a
     * Window.
     */
    private static Window getWindow(Component c)
    {
        while (!(c instanceof Window))
        {
            if (c == null || c.getParent() == null)
            {
                return null;
            }
            c = c.getParent();
        }
        return (Window) c;
    }

    @Override
    public boolean isBitmapCache()
    {
        return true;
    }

    public void updateDerived()
    {
        updateDerived(context);
    }

    /**
     * Version number of the caches. For informational purposes.
     *
     * @return version number.
     */
    public int getVersion()
    {
        return version;
    }

    @Override
    void updateSettings()
    {
        clearCache();
        super.updateSettings();
    }

    @Override
    public void clearCache()
    {
        // A method called during superclass construction can run before field initialisers, when
        // this final map is still null; the check makes clearing a no-op in that case.
        if (moveCache == null)
        {
            return;
        }
        moveCache.clear();
        grayCache.clear();
        iconCache.clear();
        image2iconCache.clear();
        // A size that no grid can have, so the next verifyCacheState call always takes the rebuild
        // path.
        cachedSize = -1.0;
    }

    /**
     * verify that the board metrics have not changed.
     */
    @Override
    public void verifyCache()
    {
        super.verifyCache();

        if (verifyCacheState())
        {
            return;
        }

        // Recomputes derived metrics only when the snapshot changed, so repeated calls with
        // unchanged settings cost a few comparisons.
        updateDerived(context);
    }

    /**
     * verify that the board metrics have not changed.
     *
     * @param mc media context, used for sizing strings.
     */
    @Override
    public void verifyCache(MediaContext mc)
    {
        super.verifyCache();

        if (verifyCacheState())
        {
            return;
        }

        // Same as verifyCache(), but recomputes derived sizes with the given context, which is
        // then used to measure strings.
        updateDerived(mc);
    }

    /**
     * Verify that the cached images are still valid.
     *
     * @return true if the images are still valid.
     */
    private boolean verifyCacheState()
    {
        // Board colour and options are compared by reference, so an equal but distinct object
        // still counts as a change and triggers a rebuild.
        if (cachedSize == getGridSize()
                && cachedBoardColor == getBoardColor()
                && cachedOptions == getBoardOptions()
                && cachedOptionVersion == getBoardOptions().getVersion())
        {
            return true;
        }

        clearCache();
        version++;
        cachedSize = getGridSize();
        cachedBoardColor = getBoardColor();
        cachedOptions = getBoardOptions();
        cachedOptionVersion = cachedOptions.getVersion();
        return false;
    }

    /**
     * Draws a d-by-d symbol for a property kind at (x, y): a grid for figures, a ruled box for
     * info, three black and three white stones for setup, a centred "A" for marks, and text lines
     * otherwise. A null val with a null family falls through to the text-lines symbol.
     */
    protected void paintPropertyImage(Graphics2D g, double x, double y, FamilyValue val, FamilyDef family)
    {
        // Takes the family from the value when no family was given, so callers may pass either
        // one.
        if (val != null && family == null)
        {
            family = val.getFamily();
        }
        int d = getImageSize();
        if (family instanceof FamilyFigure)
        {
            g.setColor(getBoardColor());
            g.fill(new Rectangle2D.Double(x + 1, y + 1, d - 3, d - 3));
            g.setColor(Color.black);
            // With d = 22, lines are drawn at offsets 4, 8, 12 and 16, all inside the 4-pixel
            // margin.
            for (int ct = 4; ct < d - 4; ct += 4)
            {
                g.draw(new Line2D.Double(x + ct, y + 4, x + ct, y + d - 4));
                g.draw(new Line2D.Double(x + 4, y + ct, x + d - 4, y + ct));
            }
        } else if (family instanceof FamilyInfo)
        {
            g.setColor(Color.black);
            g.draw(new Rectangle2D.Double(x + 1, y + 1, d - 3, d - 3));
            g.fill(new Rectangle2D.Double(x + 4, y + 4, d - 8, 2));
            g.fill(new Rectangle2D.Double(x + 4, y + 8, d - 8, 2));
            g.setColor(getBoardColor());
            g.fill(new Rectangle2D.Double(x + 4, y + 12, d - 8, d - 15));
        } else if (val instanceof ValueSetup)
        {
            g.setColor(getBoardColor());
            g.fill(new Rectangle2D.Double(x + 1, y + 1, d - 3, d - 3));
            g.setColor(Color.black);
            g.fill(new Ellipse2D.Double(x + 2 + 0, y + 2 + 0, 5, 5));
            g.fill(new Ellipse2D.Double(x + 2 + 5, y + 2 + 5, 5, 5));
            g.fill(new Ellipse2D.Double(x + 2 + 5, y + 2 + 10, 5, 5));
            g.setColor(Color.white);
            g.fill(new Ellipse2D.Double(x + 2 + 5, y + 2 + 0, 5, 5));
            g.fill(new Ellipse2D.Double(x + 2 + 10, y + 2 + 5, 5, 5));
            g.fill(new Ellipse2D.Double(x + 2 + 10, y + 2 + 10, 5, 5));
        } else if ((Object) val instanceof ValueMark)
        {
            g.setColor(getBoardColor());
            g.fill(new Rectangle2D.Double(x + 1, y + 1, d - 3, d - 3));
            g.setColor(Color.black);
            Font f = new Font("sans-serif", Font.PLAIN, d - 2);
            Rectangle2D fb = f.getStringBounds("A", g.getFontRenderContext());
            g.setFont(f);
            // Subtracts the bounds origin so the glyph box, not its baseline, is centred in the
            // square.
            g.drawString("A",
                         (float) ((d - fb.getWidth()) / 2 - fb.getX() + x),
                         (float) ((d - fb.getHeight()) / 2 + y - fb.getY()));
        } else
        {
            g.setColor(Color.black);
            g.fill(new Rectangle2D.Double(x + 3, y + 3, d - 6, 2));
            g.fill(new Rectangle2D.Double(x + 3, y + 7, d - 10, 2));
            g.fill(new Rectangle2D.Double(x + 3, y + 11, d - 6, 2));
            g.fill(new Rectangle2D.Double(x + 3, y + 14, d - 12, 2));
        }
    }

    public Image getNewCommentImage(FamilyValue val, FamilyDef family)
    {
        int d = getImageSize();
        BufferedImage im = createImage(d, d);
        Graphics2D g = initImage(im, d, d);

        paintPropertyImage(g, 0, 0, val, family);

        g.dispose();
        return im;
    }

    /**
     * Paints into the centre of a fresh square image. The call goes to super.paintMove because
     * this class's paintMove reads from the cache, which would call back here and recurse.
     */
    public Image getNewMoveImage(BoardItem item, boolean viewNumber, int numOffset)
    {
        int d = getImageSize();
        int hd = d / 2;
        // The half-pixel shift puts the stone centre on pixel centres; with d = 22 the centre is
        // at 11.5.
        double offset = hd + 0.5;
        BufferedImage im = createImage(d, d);
        Graphics2D g = initImage(im, d, d);
        super.paintMove(item, viewNumber, numOffset, null, Graphics2DMedia.createContext("Display", g), offset, offset);
        g.dispose();
        return im;
    }

    /**
     * The size of the square that holds move and text images.
     *
     * @return size in pixels.
     */
    public int getImageSize()
    {
        // Always even and two pixels wider than the largest stone: a maximum diameter of 20 or 21
        // gives 2 * ceil(9.5 or 10) + 2 = 22.
        double s = 2 * Math.ceil(getMoveDiameterMax() / 2.0 - 0.5) + 2;
        return (int) s;
    }

    private void configGraphics(Graphics2D g)
    {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Fractional metrics and text antialiasing are turned off so small labels in cached images
        // render on whole pixels.
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    private BufferedImage createImage(int x, int y)
    {
        BufferedImage im;
        if (comp != null)
        {
            im = comp.getGraphicsConfiguration().createCompatibleImage(x, y,
                                                                       fillBackground ? Transparency.OPAQUE : Transparency.TRANSLUCENT);
        } else
        {
            im = new BufferedImage(x, y, fillBackground
                    ? BufferedImage.TYPE_3BYTE_BGR : BufferedImage.TYPE_4BYTE_ABGR);
            // The Exception is created only so the log records the stack of the caller that had no
            // component.
            SGFUtil.logInfo("generic cache used", new Exception());
        }
        return im;
    }

    private Graphics2D initImage(BufferedImage im, int x, int y)
    {
        Graphics2D g = (Graphics2D) im.getGraphics();
        if (fillBackground)
        {
            g.setColor(getBoardColor());
            g.fillRect(0, 0, x, y);
        }
        configGraphics(g);
        return g;
    }

    /**
     * Packs colour, shown number and dimming into one int: key = 2*color + 10*(number+1) when a
     * number is shown, plus 1 when dimmed; colour 1, number 3, dimmed gives 2 + 40 + 1 = 43.
     */
    private Object getKey(int color, boolean viewNumber, int number, boolean dim)
    {
        int key = 2 * color;
        if (viewNumber)
        {
            key += 10 * (number + 1);
        }
        if (dim)
        {
            key ++;
        }
        return (Integer) key;
    }

    /**
     * Returns null when the item holds no stone; otherwise returns one shared image per
     * colour/number/dimming combination, drawing it on the first request.
     */
    public Image getMoveImage(BoardItem item, boolean viewNumber, int numOffset)
    {
        verifyCache();
        BoardSetup move = item.getStone();
        if (move == null)
        {
            return null;
        }
        // The number is counted relative to numOffset, so equal displayed numbers share one image
        // across offsets.
        Object id = getKey(move.getColor(), viewNumber && item.isViewStoneNumber(),
                           move.getCachedNumber() - numOffset, item.getDimming() != null);
        if (moveCache.containsKey(id))
        {
            return moveCache.get(id);
        }

        Image image = getNewMoveImage(item, viewNumber, numOffset);
        moveCache.put(id, image);
        return image;
    }

    public Image getCommentImage(FamilyDef fam, FamilyValue val)
    {
        verifyCache();
        if ((Object) val instanceof ValueUnknown || fam instanceof FamilyUnknown)
        {
            return null;
        }
        // Move values are drawn as stones through the stone cache; all other kinds share one image
        // per kind letter from showCommentId, whatever their actual value.
        if (val instanceof ValueMove)
        {
            ValueMove vm = (ValueMove) val;
            net.alromex.sgf.board.BoardMove move = vm.getMove();
            BoardItem item = new BoardItemImpl();
            if (move != null && move.getCachedNumber() > 0)
            {
                item.setViewStoneNumber(true);
            }
            item.setStone(move);
            return getMoveImage(item, true, 0);
        } else
        {
            String id = showCommentId(fam, val);
            if (moveCache.containsKey(id))
            {
                return moveCache.get(id);
            }

            // Gives paintPropertyImage a value of the family's type when only the family is known.
            if (val == null && fam != null)
            {
                val = fam.getNewValue();
            }
            Image image = getNewCommentImage(val, fam);

            if (image != null)
            {
                moveCache.put(id, image);
            }
            return image;
        }
    }

    /**
     * Draws a "?" with a white highlight up-left and a black shadow down-right so it stays
     * readable on any background; level 1 is yellow and every other level is red.
     */
    public Image getWarningImage(int level)
    {
        verifyCache();
        String id = "Err" + level;
        if (moveCache.containsKey(id))
        {
            return moveCache.get(id);
        }

        int d = getImageSize();
        BufferedImage image = createImage(d, d);
        Graphics2D g = initImage(image, d, d);

        // Places the glyph right of centre: with d = 22 the baseline starts at x 15.4, y 11.
        float errx = d * 0.7F;
        float erry = d * 0.5F;
        g.setFont(new Font("SansSerif", Font.BOLD, 1).deriveFont((float) (d / 2.0)));

        g.setColor(Color.WHITE);
        g.drawString("?", errx - 1, erry - 1);
        g.drawString("?", errx - 1, erry - 0);
        g.drawString("?", errx - 0, erry - 1);
        g.setColor(Color.BLACK);
        g.drawString("?", errx + 1, erry + 1);
        g.drawString("?", errx + 1, erry + 2);
        if (level == 1)
        {
            g.setColor(Color.YELLOW);
        } else
        {
            g.setColor(Color.RED);
        }
        g.drawString("?", errx, erry);
        g.drawString("?", errx, erry + 1);

        g.dispose();
        if (image != null)
        {
            moveCache.put(id, image);
        }
        return image;
    }

    /**
     * Annotation 0 yields no image. Codes fall through the switch to count a level: 4 gives "!!"
     * and 3 gives "!" (green), 6 gives a gray "!", 2 gives "??" and 1 gives "?" (red), 5 gives a
     * gray "?".
     */
    public Image getAnnotationImage(int anno)
    {
        verifyCache();
        if (anno == 0)
        {
            return null;
        }
        String id = "Ann" + anno;
        if (moveCache.containsKey(id))
        {
            return moveCache.get(id);
        }

        int d = getImageSize();
        BufferedImage image = createImage(d, d);
        Graphics2D g = initImage(image, d, d);

        String txt;
        int lvl = 0;
        // Codes not handled by the switch keep ok true and level 0, so they render as a gray "!".
        boolean ok = true;
        switch (anno)
        {
            case 4:
                lvl++;
            case 3:
                lvl++;
            case 6:
                ok = true;
                break;
            case 2:
                lvl++;
            case 1:
                lvl++;
            case 5:
                ok = false;
                break;
        }
        if (ok)
        {
            txt = lvl > 1 ? "!!" : "!";
        } else
        {
            txt = lvl > 1 ? "??" : "?";
        }
        float errx = d * 0.1F;
        float erry = d * 0.9F;
        g.setFont(new Font("SansSerif", Font.BOLD, 1).deriveFont((float) (d / 2.5)));

        g.setColor(Color.WHITE);
        g.drawString(txt, errx - 1, erry - 1);
        g.drawString(txt, errx - 1, erry - 0);
        g.drawString(txt, errx - 0, erry - 1);
        g.setColor(Color.BLACK);
        g.drawString(txt, errx + 1, erry + 1);
        if (lvl == 0)
        {
            g.setColor(Color.GRAY);
        } else if (ok)
        {
            g.setColor(Color.GREEN);
        } else
        {
            g.setColor(Color.RED);
        }
        g.drawString(txt, errx, erry);

        g.dispose();
        if (image != null)
        {
            moveCache.put(id, image);
        }
        return image;
    }

    public ImageIcon getNewIconImage(Image im)
    {
        if (im == null)
        {
            return null;
        }
        return new ImageIcon(im);
    }

    /**
     * Returns the cached icon for this image, creating and storing one on the first request; null
     * in gives null out.
     */
    public ImageIcon getIconImage(Image im)
    {
        if (im == null)
        {
            return null;
        }
        ImageIcon ico = image2iconCache.get(im);
        if (ico != null)
        {
            return ico;
        }
        ico = getNewIconImage(im);
        image2iconCache.put(im, ico);
        return ico;
    }

    /**
     * The result comes from the default toolkit and its pixels may be produced lazily when first
     * drawn.
     */
    private Image createDisabledImage(Image i)
    {
        ImageProducer prod = new FilteredImageSource(i.getSource(), filter);
        Image grayImage = Toolkit.getDefaultToolkit().createImage(prod);
        return grayImage;
    }

    /**
     * Gray copies are cached per source image, so repeated disabled painting does not filter the
     * image again.
     */
    public Image getGrayImage(Image im)
    {
        if (im == null)
        {
            return null;
        }
        Image gim = grayCache.get(im);
        if (gim != null)
        {
            return gim;
        }
        gim = createDisabledImage(im);
        grayCache.put(im, gim);
        return gim;
    }

    /**
     * Only BoardMove objects produce an icon, keyed like stone images but never dimmed; any other
     * object gets null, which is not cached.
     */
    public ImageIcon getObjectIcon(BoardObject obj, int numOffset)
    {
        verifyCache();
        Object id = null;
        Image im = null;
        if (obj instanceof BoardMove)
        {
            BoardMove move = (BoardMove) obj;
            id = getKey(move.getColor(), true, move.getCachedNumber() - numOffset, false);
            if (iconCache.containsKey(id))
            {
                return iconCache.get(id);
            }

            BoardItem item = new BoardItemImpl();
            // Numbers are shown only for moves that have a positive cached number.
            if (move.getCachedNumber() > 0)
            {
                item.setViewStoneNumber(true);
            }
            item.setStone(move);

            im = getNewMoveImage(item, true, numOffset);
        }
        ImageIcon ico = getNewIconImage(im);
        if (id != null)
        {
            iconCache.put(id, ico);
        }
        return ico;
    }

    public ImageIcon getCommentIcon(FamilyDef fam, FamilyValue val)
    {
        Image ima = getCommentImage(fam, val);
        if (ima == null)
        {
            return null;
        }
        return getIconImage(ima);
    }

    public ImageIcon getWarningIcon(int level)
    {
        Image ima = getWarningImage(level);
        if (ima == null)
        {
            return null;
        }
        return getIconImage(ima);
    }

    /**
     * Paint a board item using the cached move image.
     */
    @Override
    protected void paintBoardBody(BoardItem item, int numOffset,
                                  MediaContext mc, double x, double y)
    {

        // Always requests the number; paintMove then uses the item's own number flag, as encoded
        // by getMoveImage.
        paintMove(item, true, numOffset, null, mc, x, y);
    }

    @Override
    protected void paintBoardText(BoardItem item, int numOffset,
                                  Set<BoardObject> selected, MediaContext mc, double x, double y)
    {
        // The trailing 1 and the selection set are passed unchanged to the superclass text
        // painter.
        super.paintText(item, numOffset, mc, x, y, selected, 1);
    }

    /**
     * Paint a specific stone.
     */
    @Override
    public void paintMove(BoardItem item, boolean paintNumber, int numOffset,
                          Set<BoardObject> selected, MediaContext mc, double x, double y)
    {
        // The image is centred on (x, y) by flooring its top-left corner: d = 22 at x = 100.5
        // draws from column 89.
        Image image = getMoveImage(item, paintNumber, numOffset);
        if (image != null)
        {
            double d = image.getWidth(null);
            mc.getGraphics2D().drawImage(image, (int) Math.floor(x - d / 2), (int) Math.floor(y - d / 2), null);
        }

        // Selection is drawn on top of the cached image rather than into it, so selected and
        // unselected stones share one image.
        if (selected != null && item.getStone() != null && selected.contains(item.getStone()))
        {
            paintMoveSelection(mc, x, y);
        }
    }

    /**
     * From a property kind to a short cache id.
     *
     * @param fam property family, may be null.
     * @param val property value, may be null.
     * @return id of the property kind.
     */
    public String showCommentId(FamilyDef fam, FamilyValue val)
    {
        String id = "C";
        // Checks run in order figure, info, setup, time, mark, so a value and a family of
        // different kinds resolve to the earlier kind; anything unmatched, including two nulls,
        // maps to "C".
        if (val instanceof ValueFigure || fam instanceof FamilyFigure)
        {
            id = "F";
        } else if (val instanceof ValueInfo || fam instanceof FamilyInfo)
        {
            id = "G";
        } else if (val instanceof ValueSetup || (Object) fam instanceof FamilySetup)
        {
            id = "S";
        } else if ((Object) val instanceof ValueTime || (Object) fam instanceof FamilyTime)
        {
            id = "T";
        } else if ((Object) val instanceof ValueMark || (Object) fam instanceof FamilyMark)
        {
            id = "M";
        }
        return id;
    }

    public Component getComponent()
    {
        return comp;
    }

    public final void setComponent(Component c)
    {
        comp = c;
    }

    /**
     * Adds one symbol per distinct property kind of the node, skipping time properties. When no
     * new image was added, the generic "C" symbol is appended instead, so the list always gains an
     * entry.
     */
    public void addNodeImages(Node n, ArrayList<Image> images)
    {
        boolean imageFound = false;
        Iterator<FamilyValue> iter = n.valueIterator();
        while (iter.hasNext())
        {
            FamilyValue val = iter.next();
            FamilyDef fam = val.getFamily();

            String id = showCommentId(fam, val);
            if (id.equals("T"))
            {
                continue;
            }

            Image commentImage = getCommentImage(fam, val);
            // Kinds share cached images, so the identity check in contains drops repeats of the
            // same kind.
            if (commentImage != null && !images.contains(commentImage))
            {
                images.add(commentImage);
                imageFound = true;
            }
        }
        if (!imageFound)
        {
            images.add(getCommentImage(null, null));
        }
    }

    /**
     * Cached metrics that follow the move icon size setting.
     */
    static class AutoSizedMetrics extends CachedBoardMetrics implements PropertyChangeListener
    {

        AutoSizedMetrics(Component c)
        {
            super(c);
            UserSettings set = UserSettings.getSettings();
            // The weak listener lets this metrics object be garbage-collected even though the
            // settings object lives on.
            set.addPropertyChangeListener(new WeakPropertyChangeListener(this, set));
        }

        @Override
        public void propertyChange(PropertyChangeEvent propertyChangeEvent)
        {
            // Every settings change triggers this; verifyCache only rebuilds the images when the
            // resulting size, colour or options actually differ.
            setGridSize(GuiSettings.getGuiSettings().getMoveIconSize());
            verifyCache();
        }
    }

    /**
     * Utility graphics.
     *
     * @param comp component to use for metrics.
     * @param autoSize whether the metrics follow the move icon size setting.
     * @return new metrics.
     */
    public static CachedBoardMetrics getUtilityBoardGraphics(Component comp, boolean autoSize)
    {
        // Drops a component that has no graphics configuration yet, so createImage uses plain
        // buffered images rather than calling a missing configuration.
        if (comp != null && comp.getGraphicsConfiguration() == null)
        {
            comp = null;
        }
        CachedBoardMetrics cache;
        if (autoSize)
        {
            cache = new AutoSizedMetrics(comp);
            cache.setGridSize(GuiSettings.getGuiSettings().getMoveIconSize());
            // An empty diagram from the neutral view gives the metrics board data before
            // updateDerived runs.
            cache.setDiagram(GameView.neutral.createEmptyDiagram());
            cache.updateDerived(cache.context);
        } else
        {
            cache = new CachedBoardMetrics(comp);
        }
        return cache;
    }

    public static CachedBoardMetrics getUtilityBoardGraphics(Component comp)
    {
        return getUtilityBoardGraphics(comp, false);
    }

    /**
     * Get auto-resized metrics for drawing icons on a window.
     *
     * @return new metrics.
     */
    public static CachedBoardMetrics getIconRenderMetricsPrivate(Component comp)
    {
        return getUtilityBoardGraphics(comp, true);
    }

    /**
     * Weak keys let a closed window's entry disappear, and weak values let the metrics be
     * collected; a null window, when the component is not inside one, is also a valid key.
     */
    private static WeakHashMap<Window, WeakReference<CachedBoardMetrics>> sharedIconMetrics
        = new WeakHashMap<>();

    public static CachedBoardMetrics getIconRenderMetrics(Component c)
    {
        Window w = getWindow(c);
        WeakReference<CachedBoardMetrics> ref = sharedIconMetrics.get(w);
        CachedBoardMetrics metrics = null;
        if (ref != null)
        {
            metrics = ref.get();
        }
        // Creates new metrics both when the window has no entry and when the previous metrics were
        // collected.
        if (metrics == null)
        {
            metrics = getIconRenderMetricsPrivate(w);
            sharedIconMetrics.put(w, new WeakReference<>(metrics));
            // Binds the images to the window itself, not to the component that was passed in.
            metrics.setComponent(w);
        }
        return metrics;
    }

    /**
     * Paint board part of widgets and thumbnails.
     *
     * @param mult  multiplication factor, used for smoothing drawn items.
     * @param gg    graphics context
     */
    public void paintScaledBoard(int mult, Graphics2D gg,
                                 BoardArea selectedPoints, BoardArea selectedAreas)
    {
        // A factor of 1 paints directly with no intermediate image.
        if (mult == 1)
        {
            paintBoard(Graphics2DMedia.createContext("Display", gg), selectedPoints, selectedAreas, null, null);
            return;
        }

        // Two extra pixels give a one-pixel border on each side so strokes at the board edge are
        // not clipped in the intermediate image.
        int sx = (int) Math.ceil(getTotalX()) + 2; // add extra for borders
        int sy = (int) Math.ceil(getTotalY()) + 2;
        LowPassImage multImage = new LowPassImage(sx, sy, 2, mult);

        Graphics2D g = multImage.getGraphics();
        // Shifts painting into the border; the matching -1 shift on gg puts the result back at the
        // original position.
        g.translate(1, 1);
        paintBoard(Graphics2DMedia.createContext("Display", g), selectedPoints, selectedAreas, null, null);
        g.dispose();
        gg.translate(-1, -1);
        multImage.getLowPassImage().drawImage(gg);
        // Restores gg's transform so the caller's later drawing is unaffected.
        gg.translate(1, 1);
    }
}
