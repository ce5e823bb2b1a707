package alromex.gui.print;

import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.setting.Typography;
import alromex.gui.setting.graphic.BoardAreaSelection;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.view.BoardMetrics;
import alromex.gui.view.GraphicStyle;
import alromex.gui.view.PaintArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.alromex.export.DrawRect;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.view.Diagram;

/**
 * Shows the printed pages of the first game of a file, with all its diagrams, comments and game
 * information, as the print of a graphic style and typography would look. In selection preview
 * mode the diagram areas are outlined, the selected one is marked, and a click on an area fires a
 * "Selection" property change with the area id.
 */
public class PrintPreview extends JPanel {

    /** Property fired when an area is clicked; the values are area ids. */
    public static final String PROPERTY_SELECTION = "Selection";

    /** Page sizes offered in the selector. */
    private static final MediaSizeName[] PAGE_SIZES = { MediaSizeName.ISO_A3,
            MediaSizeName.ISO_A4, MediaSizeName.ISO_A5, MediaSizeName.ISO_B5,
            MediaSizeName.NA_LETTER, MediaSizeName.NA_LEGAL };

    /** Page margin in points on every side, one inch as java.awt.print.Paper uses. */
    private static final double MARGIN = 72;

    /** Space around the page in the panel, in pixels. */
    private static final int BORDER = 8;

    private SGFFile file;
    private GraphicStyle style;
    private Typography typography;

    private GameView view;
    private BoardMetrics metrics;
    private PreviewContext context;
    private PageFormat pageFormat;
    private int pageIndex;
    private int pageCount;

    private boolean selectionPreview;
    private String selectedId;
    private final BoardAreaSelection areaSelection = new BoardAreaSelection();

    /**
     * Lays the pages out again when the style or typography of the metrics changes. Held here,
     * since the metrics keep their listeners only weakly.
     */
    private final SettingChangeListener metricsListener = new SettingChangeListener() {
        @Override
        public void settingChanged(SettingChangeEvent e) {
            if (context != null) {
                // Tells the context its pages are stale before updatePages counts them again with
                // the changed metrics.
                context.paginationNeeded();
            }
            updatePages();
        }
    };

    /**
     * Marks the diagram areas on the pages in selection preview mode.
     */
    private class PreviewContext extends PrintContext {
        @Override
        protected void drawDiagram(Graphics2D g, Diagram d, DrawRect r) {
            super.drawDiagram(g, d, r);
            if (!selectionPreview) {
                return;
            }
            // Right after drawing, the shared metrics are laid out for this diagram.
            BoardMetrics met = diagramMetrics.get(d);
            // A copy, so the translation stays out of the graphics the context goes on drawing
            // with.
            Graphics2D gg = (Graphics2D) g.create();
            gg.translate(r.x, r.y);
            // Area coordinates are relative to the diagram rectangle, hence the translation.
            areaSelection.paintShadowAreas(gg, met.getAreas().values());
            PaintArea sa = (selectedId != null) ? met.findArea(selectedId) : null;
            if (sa != null) {
                areaSelection.paintSelection(gg, sa);
            }
            gg.dispose();
        }
    }

    /** Creates a preview of an A4 page with nothing to show yet. */
    public PrintPreview() {
        initComponents();
        // Runs after initComponents, since it reads the size combo and the orientation box. Until
        // it runs, pageFormat is null and painting would fail.
        updatePageFormat();
    }

    private void initComponents() {
        selectorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
        sizeLabel = new JLabel(Utilities.getString("alromex/text/EditText", "PRINTPREVIEW_PAGE_SIZE"));
        sizeCombo = new JComboBox<MediaSizeName>(PAGE_SIZES);
        landscapeCheck = new JCheckBox(Utilities.getString("alromex/text/EditText", "PRINTPREVIEW_LANDSCAPE"));
        prevButton = new JButton("<");
        pageLabel = new JLabel();
        nextButton = new JButton(">");
        pagePanel = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                paintPage(g);
            }
        };

        setLayout(new BorderLayout());

        // Set before the listener is added, so no update runs during construction; the constructor
        // builds the format once afterwards.
        sizeCombo.setSelectedItem(MediaSizeName.ISO_A4);
        ActionListener formatListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updatePageFormat();
            }
        };
        sizeCombo.addActionListener(formatListener);
        landscapeCheck.addActionListener(formatListener);

        prevButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showPage(pageIndex - 1);
            }
        });
        nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showPage(pageIndex + 1);
            }
        });

        selectorPanel.add(sizeLabel);
        selectorPanel.add(sizeCombo);
        selectorPanel.add(landscapeCheck);
        selectorPanel.add(prevButton);
        selectorPanel.add(pageLabel);
        selectorPanel.add(nextButton);
        add(selectorPanel, BorderLayout.NORTH);

        pagePanel.setPreferredSize(new Dimension(300, 400));
        pagePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                pageMousePressed(evt);
            }
        });
        add(pagePanel, BorderLayout.CENTER);
    }

    private JPanel selectorPanel;
    private JLabel sizeLabel;
    private JComboBox<MediaSizeName> sizeCombo;
    private JCheckBox landscapeCheck;
    private JButton prevButton;
    private JLabel pageLabel;
    private JButton nextButton;
    private JComponent pagePanel;

    /**
     * Scale from page points to panel pixels: the whole page fits the panel inside the border.
     */
    private double getScale() {
        double sx = (pagePanel.getWidth() - 2 * BORDER) / pageFormat.getWidth();
        double sy = (pagePanel.getHeight() - 2 * BORDER) / pageFormat.getHeight();
        // Keeps the scale positive while the panel is no larger than the border, e.g. width 0
        // before layout. Otherwise the page would flip and the click mapping would divide by zero
        // or a negative. For A4 portrait (595.3 x 841.9 points) in a 300 x 400 panel: sx = 284 /
        // 595.3 = 0.477, sy = 384 / 841.9 = 0.456, so the scale is 0.456.
        return Math.max(0.01, Math.min(sx, sy));
    }

    /** Left edge of the page in the panel; the page is centred horizontally. */
    private double getPageX(double scale) {
        // The top edge sits at BORDER and is not centred. Example: a 300 pixel panel at scale
        // 0.456 leaves (300 - 271.5) / 2 = 14.3 pixels on each side.
        return (pagePanel.getWidth() - scale * pageFormat.getWidth()) / 2;
    }

    private void paintPage(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, pagePanel.getWidth(), pagePanel.getHeight());
        // Scaled on a copy, so the passed graphics keeps its transform for the rest of the
        // component painting.
        Graphics2D gg = (Graphics2D) g.create();
        double scale = getScale();
        gg.translate(getPageX(scale), BORDER);
        gg.scale(scale, scale);
        Rectangle2D paper = new Rectangle2D.Double(0, 0, pageFormat.getWidth(), pageFormat.getHeight());
        gg.setColor(Color.white);
        gg.fill(paper);
        gg.setColor(Color.gray);
        gg.draw(paper);
        if (context != null && pageIndex < pageCount) {
            try {
                // A failed print is only logged, and the blank paper stays shown.
                context.print(gg, pageFormat, pageIndex);
            } catch (PrinterException e) {
                SGFUtil.logInternal("Print preview", e);
            }
        }
        gg.dispose();
    }

    /**
     * A click on a diagram area selects it; the click position is turned back into page points.
     */
    private void pageMousePressed(MouseEvent evt) {
        if (!selectionPreview || context == null || pageIndex >= pageCount) {
            return;
        }
        double scale = getScale();
        // Inverse of the translate and scale in paintPage. Both must change together, or clicks
        // land on the wrong area.
        double x = (evt.getX() - getPageX(scale)) / scale;
        double y = (evt.getY() - BORDER) / scale;
        String id = context.findAreaId(pageFormat, pageIndex, x, y);
        // A click outside every area, or on the area already selected, changes nothing and fires
        // no event.
        if (id == null || id.equals(selectedId)) {
            return;
        }
        String oldId = selectedId;
        selectedId = id;
        // The old value is null on the first selection.
        firePropertyChange(PROPERTY_SELECTION, oldId, id);
        pagePanel.repaint();
    }

    /**
     * Builds the page format of the chosen size and orientation with one inch margins.
     */
    private void updatePageFormat() {
        MediaSize ms = MediaSize.getMediaSizeForName((MediaSizeName) sizeCombo.getSelectedItem());
        // MediaSize gives inches, and there are 72 points per inch. A4 (8.27 x 11.69 in) becomes
        // 595.3 x 841.9 points, and its imageable area is 451.3 x 697.9 after the margins.
        double w = ms.getX(MediaSize.INCH) * 72;
        double h = ms.getY(MediaSize.INCH) * 72;
        Paper paper = new Paper();
        paper.setSize(w, h);
        paper.setImageableArea(MARGIN, MARGIN, w - 2 * MARGIN, h - 2 * MARGIN);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        // Paper is always portrait. With landscape the PageFormat swaps width and height, which
        // getScale and paintPage read from it.
        pf.setOrientation(landscapeCheck.isSelected() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        // Assigned before updatePages, which counts the pages for this format.
        pageFormat = pf;
        updatePages();
    }

    /**
     * Counts the pages again, keeps the shown page in range and repaints.
     */
    private void updatePages() {
        pageCount = (context != null) ? context.getPageCount(pageFormat) : 0;
        showPage(pageIndex);
    }

    private void showPage(int inx) {
        // With no pages this gives max(0, -1) = 0, so pageIndex stays 0 while pageCount is 0. The
        // pageIndex < pageCount checks in paintPage and pageMousePressed then skip the page.
        pageIndex = Math.max(0, Math.min(inx, pageCount - 1));
        prevButton.setEnabled(pageIndex > 0);
        nextButton.setEnabled(pageIndex < pageCount - 1);
        pageLabel.setText(MessageFormat.format(
                Utilities.getString("alromex/text/EditText", "PRINTPREVIEW_PAGE"),
                Integer.valueOf((pageCount > 0) ? pageIndex + 1 : 0), Integer.valueOf(pageCount)));
        pagePanel.repaint();
    }

    /**
     * Lays out the first game of the file again with the current style and typography.
     */
    private void updateContext() {
        // The old metrics must lose the listener, or changes to them would still lay out the new
        // context.
        if (metrics != null) {
            metrics.removeSettingChangeListener(metricsListener);
        }
        metrics = null;
        context = null;
        // A null file or one without games leaves context null, so the preview shows blank paper
        // and zero pages.
        if (file != null && file.getGameCount() > 0) {
            metrics = new BoardMetrics();
            if (style != null) {
                metrics.setStyle(style);
            }
            if (typography != null) {
                metrics.setTypography(typography);
            }
            // Registered after the style and typography are set, so change events those setters
            // may raise do not reach it.
            metrics.addSettingChangeListener(metricsListener);
            Game g = file.getGame(0);
            // One view is kept and given each new game.
            if (view == null) {
                view = new GameView();
            }
            view.setGame(g);
            context = new PreviewContext();
            context.addGame(view, g, metrics, true, true);
        }
        updatePages();
    }

    /**
     * Shows the pages of the first game of f printed with the given style.
     */
    public void setPreviewFile(SGFFile f, GraphicStyle s) {
        file = f;
        style = s;
        updateContext();
    }

    public void setTypography(Typography t) {
        typography = t;
        updateContext();
    }

    /**
     * Selects a page size by its media name, e.g. "iso-a5"; an unknown name keeps the size.
     * 
     * @param portrait true for portrait, false for landscape orientation
     */
    public void selectPageSizeName(String name, boolean portrait) {
        for (MediaSizeName msn : PAGE_SIZES) {
            if (msn.toString().equals(name)) {
                sizeCombo.setSelectedItem(msn);
            }
        }
        landscapeCheck.setSelected(!portrait);
        // Needed even when the name matched: setSelected on the check box fires no action event,
        // so the format listener does not run for the orientation.
        updatePageFormat();
    }

    public void setPageSelectorVisible(boolean visible) {
        selectorPanel.setVisible(visible);
    }

    /**
     * Turns the area outlines and click selection on or off.
     */
    public void setSelectionPreview(boolean selection) {
        selectionPreview = selection;
        pagePanel.repaint();
    }

    /**
     * Marks the area with the given id in every diagram; no property change is fired.
     */
    public void setSelectedAreaType(String id) {
        selectedId = id;
        pagePanel.repaint();
    }
}
