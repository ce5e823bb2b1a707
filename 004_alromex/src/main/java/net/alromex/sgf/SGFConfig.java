package net.alromex.sgf;

import java.io.Serializable;

/**
 * Configuration object.
 * Used at reading and generation time to mitigate issues
 * with SGF {@link FamilyValue} objects.
 * The primary compensation is CGoban 2 handling.
 */
public class SGFConfig implements Serializable {
	
	/** Application name that read the file. */
	private String applicationName;
	
	/** Application version that read the file. */
	private String applicationVersion;
	
	/** The filetype read. */
	private int fileFormat;
	
	/**
	 * Handling for the CGoban2 FIGURE circle workaround.
	 * <UL>
	 * <LI>0: Never use.</LI>
	 * <LI>1: Just use when application cgoban2.</LI>
	 * <LI>2: Always use.</LI>
	 * </UL>
	 */
	private int ignoreCGobanCircle = 2;
	
	/**
	 * The parsed CGoban2 boolean value.
	 */
	private boolean cgoban;

	/**
	 * Gets the application version.
	 * @return the version String.
	 */
	public String getApplicationVersion() {
		return applicationVersion;
	}

	/**
	 * Sets the application version.
	 * @param readApplicationVersion New setting.
	 */
	public void setApplicationVersion(String readApplicationVersion) {
		this.applicationVersion = readApplicationVersion;
	}

	/**
	 * Gets the application name.
	 * @return the name String.
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Sets the application name.
	 * @param readApplicationName New setting.
	 */
	public void setApplicationName(String readApplicationName) {
		this.applicationName = readApplicationName;
		// Derived here, so isCGoban2 follows every name change. The match ignores case, and a null
		// name gives false.
		this.cgoban = applicationName != null &&
			applicationName.equalsIgnoreCase("cgoban2");
	}

	/**
	 * Gets the file format.
	 * @return the file format.
	 */
	public int getFileFormat() {
		return fileFormat;
	}

	/**
	 * Sets the file format.
	 * @param readFileFormat New setting.
	 */
	public void setFileFormat(int readFileFormat) {
		this.fileFormat = readFileFormat;
	}
	
	/**
	 * Returns if the application for this file is cgoban2 or not.
	 * @return See if this is the cgoban2 parsing mode.
	 */
	public boolean isCGoban2() {
		return cgoban;
	}

	/**
	 * Returns the configuration of how to handle CGoban2 issues.
	 * @return CGoban2 handling.
	 */
	public int getIgnoreCGobanCircle() {
		return ignoreCGobanCircle;
	}

	/**
	 * Sets the configuration of how to handle CGoban2 issues.
	 * @param ignoreCGobanCircle CGoban2 handling.
	 */
	public void setIgnoreCGobanCircle(int ignoreCGobanCircle) {
		this.ignoreCGobanCircle = ignoreCGobanCircle;
	}
	
	/**
	 * Returns if the CGoban2 circle should be ignored now.
	 * Based on the configuration; in mode 1 it depends on the application name.
	 * @return If the CGoban2 circle is to be ignored.
	 */
	public boolean getIgnoreCGobanCircleNow() {
		// Only 0 and 2 are fixed answers. Any other setting, including 1, falls through to the
		// application-name check.
		if (this.ignoreCGobanCircle == 0) {
			return false;
		}
		if (this.ignoreCGobanCircle == 2) {
			return true;
		}
		return this.isCGoban2();
	}

}
