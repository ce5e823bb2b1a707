/*
 * Supplies the base for the stored, resettable settings of one export generation, remembering the
 * index it was created for. Subclasses supply how many default variants exist and create each one;
 * getFileFilter turns the default extension and the generation's name into a single file-chooser
 * filter.
 */
package alromex.export;

import alromex.gui.fileio.ExtensionListFilter;
import alromex.gui.util.SavedSettings;

import javax.swing.filechooser.FileFilter;

import net.alromex.sgf.SettingStorage;

public abstract class ExportConfiguration extends SavedSettings {
	private final int defaultValue;

	public ExportConfiguration(int inx) {
		defaultValue = inx;
	}

	public abstract ExportGeneration getExportGeneration();

	@Override
	public Object clone() {
		// The only own field is a final int, so the shallow copy from the superclass is enough.
		ExportConfiguration ec = (ExportConfiguration) super.clone();
		return ec;
	}

	@Override
	public void reset() {
	}

	@Override
	public void saveOptions(SettingStorage prop) {
		super.saveOptions(prop);
	}

	@Override
	public void loadOptions(SettingStorage prop) {
		super.loadOptions(prop);
	}

	public int getDefaultValue() {
		return defaultValue;
	}

	public abstract int getDefaultCount();

	@Override
	public abstract SavedSettings createInitial(int index);

	/**
	 * For example, generation name "HTML" with extension "html" gives the description "HTML files
	 * (.html)".
	 */
	public FileFilter[] getFileFilter() {
		return new FileFilter[] { new ExtensionListFilter(
				new String[] { getDefaultExtension() }, getExportGeneration().getName()
						+ " files (." + getDefaultExtension() + ")") };
	}

	public String getDefaultExtension() {
		return null;
	}
}
