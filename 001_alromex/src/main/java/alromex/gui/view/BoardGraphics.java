/*
 * Holds the graphic style, media and sizing values that board drawing reads, and passes style
 * changes on to its own listeners. Once setStyle attaches a style, each setting change on it runs
 * updateSettings and then fireSettingChange. The cache hooks and updateSettings do nothing here,
 * so subclasses may override them. Grid size comes from an explicit value when positive, otherwise
 * from the style.
 */
package alromex.gui.view;

import alromex.export.Media;
import alromex.export.MediaContext;
import alromex.gui.setting.TypographyCollection;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingChangeNotifier;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Holds graphic style and media.
 */
public class BoardGraphics extends SettingChangeNotifier {
	protected GraphicStyle style;
	protected Media media;

	protected int bx = 19;
	protected int by = 19;
	protected boolean raster;

	/**
	 * Explicit grid size set by setGridSize; zero or below means the style's grid is used instead.
	 */
	private double moveGrid;
	protected Dimension fieldPrintSize;
	protected double totalX = 0.0;
	protected double totalY = 0.0;
	protected double fieldMoveXSize = 0.0;
	protected double fieldMoveYSize = 0.0;
	protected double moveDiameterMax = 0.0;

	/**
	 * Settings are refreshed before listeners are notified, so they read updated values.
	 */
	protected SettingChangeListener settingListener = new SettingChangeListener() {
		public void settingChanged(SettingChangeEvent e) {
			updateSettings();
			fireSettingChange();
		}
	};

	public boolean isBitmapCache() {
		return false;
	}
	
	public void clearCache() {
	}

	public void verifyCache() {
	}

	public void verifyCache(MediaContext mc) {
	}

	public Dimension getPrintSize() {
		return fieldPrintSize;
	}

	public void setPrintSize(Dimension printSize) {
		fieldPrintSize = printSize;
	}

	public boolean isRaster() {
		return raster;
	}

	public GraphicStyle getStyle() {
		return style;
	}
	
	/**
	 * The listener is detached from the old style first, so a replaced style stops sending
	 * notifications; passing null only detaches.
	 */
	public void setStyle(GraphicStyle s) {
		if (style != null) {
			style.removeSettingChangeListener(settingListener);
		}
		style = s;
		if (style != null) {
			style.addSettingChangeListener(settingListener);
		}
	}

	public void setMedia(Media m) {
		media = m;
	}
	
	void updateSettings() {
	}
	
	/**
	 * A style must be set before this call, since style is dereferenced directly.
	 */
	public boolean isBWDiagram() {
		return style.isBw();
	}

	public Color getBoardColor() {
		if (isBWDiagram()) {
			return Color.white;
		}
		return TypographyCollection.getDefault().getBoardAreaSettings().getBoardColor();
	}

	public double getMoveXSize() {
		return fieldMoveXSize;
	}

	public void setMoveXSize(double moveXSize) {
		fieldMoveXSize = moveXSize;
	}

	public double getMoveYSize() {
		return fieldMoveYSize;
	}

	public void setMoveYSize(double moveYSize) {
		fieldMoveYSize = moveYSize;
	}

	public double getMoveDiameterMax() {
		return moveDiameterMax;
	}

	public void setMoveDiameterMax(double dia) {
		moveDiameterMax = dia;
	}

	public double getTotalX() {
		return totalX;
	}

	public double getTotalY() {
		return totalY;
	}

	/**
	 * For example, setGridSize(0) falls back to getRasterGrid when raster is true, else
	 * getVectorGrid.
	 */
	public double getGridSize() {
		if (moveGrid > 0) {
			return moveGrid;
		} else {
			return isRaster() ? style.getRasterGrid(): style.getVectorGrid();
		}
	}

	public void setGridSize(double grid) {
		moveGrid = grid;
	}
};
