/*
 * Holds the stored per-medium output options: nine native-font flags, font compression and raster
 * output, together with the index the variant was created for. The options are written as
 * "font.native0" to "font.native8", "font.compress" and "raster", and read back with the current
 * values as defaults for missing keys. Subclasses supply the variant count, the owning medium and
 * usually a default extension.
 */
package alromex.export;

import alromex.gui.fileio.ExtensionListFilter;
import alromex.gui.util.SavedSettings;

import javax.swing.filechooser.FileFilter;

import net.alromex.sgf.SettingStorage;

public abstract class MediaConfiguration extends SavedSettings {
	/**
	 * Indexes 1 to 3 are folded onto 0 by the accessors, so those four share one flag.
	 */
	private boolean[] nativeFont = new boolean[9];
	private boolean compressFont = true;
	private boolean raster = true;
	private final int defaultValue;

	public MediaConfiguration(int inx) {
		defaultValue = inx;
	}

	@Override
	public Object clone() {
		MediaConfiguration mc = (MediaConfiguration) super.clone();
		// The array is copied so a clone's font flags change independently of the original.
		mc.nativeFont = nativeFont.clone();
		return mc;
	}

	/**
	 * Sets all nine font flags to nFont and turns compression and raster back on.
	 */
	protected void reset(boolean nFont) {
		for (int ct = 0; ct < nativeFont.length; ct++)
			nativeFont[ct] = nFont;
		compressFont = true;
		raster = true;
	}

	@Override
	public void reset() {
		reset(false);
	}

	public int getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void saveOptions(SettingStorage prop) {
		for (int ct = 0; ct < nativeFont.length; ct++)
			prop.setBoolean("font.native" + ct, nativeFont[ct]);
		prop.setBoolean("font.compress", compressFont);
		prop.setBoolean("raster", raster);
		super.saveOptions(prop);
	}

	@Override
	public void loadOptions(SettingStorage prop) {
		for (int ct = 0; ct < nativeFont.length; ct++)
			nativeFont[ct] = prop.isBoolean("font.native" + ct, nativeFont[ct]);
		compressFont = prop.isBoolean("font.compress", compressFont);
		raster = prop.isBoolean("raster", raster);
		super.loadOptions(prop);
	}

	public abstract int getDefaultCount();

	@Override
	public abstract SavedSettings createInitial(int index);

	public abstract Media getMedia();

	/**
	 * Valid indexes are 0 to 8; any other value fails with an array index error.
	 */
	public boolean isNativeFont(int index) {
		if (index > 0 && index <= 3)
			index = 0;
		return nativeFont[index];
	}

	public void setNativeFont(int index, boolean nativeFont) {
		if (index > 0 && index <= 3)
			index = 0;
		this.nativeFont[index] = nativeFont;
	}

	public boolean isCompressFont() {
		return compressFont;
	}

	public void setCompressFont(boolean compressFont) {
		this.compressFont = compressFont;
	}

	public boolean isRaster() {
		return raster;
	}

	public void setRaster(boolean r) {
		raster = r;
	}

	public FileFilter[] getFileFilter() {
		return new FileFilter[] { new ExtensionListFilter(
				new String[] { getDefaultExtension() }, getMedia().getName() + " files (."
						+ getDefaultExtension() + ")") };
	}

	public String getDefaultExtension() {
		return null;
	}
	
	/**
	 * Only the generation id "HTML" has an embedding technique, "img"; every other id gets null.
	 */
	public String getEmbedTechnique(String generationId) {
		if(generationId.equals("HTML"))
			return "img";
		return null;
	}
}
