package alromex.export.html;

import alromex.export.ExportConfiguration;
import alromex.export.ExportGeneration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/**
 * Settings for HTML export. The four flags are persisted under the keys in saveOptions and
 * loadOptions.
 */
public class HtmlConfiguration extends ExportConfiguration {
	private boolean inlineGraphic = true;

	private boolean xmlHeaders = false;

	private boolean graphicReferences = false;

	private boolean graphicsInHtml = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.export.ExportConfiguration#getExportGeneration()
	 */
	@Override
	public ExportGeneration getExportGeneration() {
		return HtmlGeneration.getHtmlGeneration();
	}

	/**
	 * @return scale factor used for embedded graphic sizes in points
	 */
	public static float getPixelSize() {
		// Multiplies a pixel size into points for embed tags. For example, a 100 px wide diagram
		// is written as 1.3888888 * 100 + 1, about 139.89pt.
		return 1.3888888F;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.export.ExportConfiguration#reset()
	 */
	@Override
	public void reset() {
		super.reset();
		// Default value 0 gets the plain caption and id "html". Any other value is appended, so 2
		// gives id "html 2" and the ids of the instances stay distinct.
		switch (getDefaultValue()) {
		case 0:
			setName(Utilities.getString("alromex/text/FormatText",
					"HTML_CONF_DEF_CAP")); //$NON-NLS-1$
			setId("html"); //$NON-NLS-1$
			break;
		default:
			setName(Utilities.getString("alromex/text/FormatText", "HTML_CONF_CAP")
					+ getDefaultValue()); //$NON-NLS-1$
			setId("html " + getDefaultValue()); //$NON-NLS-1$
		}
	}

	public HtmlConfiguration(int index) {
		super(index);
		// Assigns the name and id, so every new instance has them before it is used.
		reset();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * alromex.gui.util.SavedSettings#saveOptions(net.alromex.sgf.SettingStorage
	 * )
	 */
	@Override
	public void saveOptions(SettingStorage prop) {
		// These key strings are the stored format, and renaming one drops the saved value. Note
		// that "graphics.insidexml" holds graphicsInHtml.
		prop.setBoolean("xmlfile", xmlHeaders); //$NON-NLS-1$
		prop.setBoolean("graphics.inline", inlineGraphic); //$NON-NLS-1$
		prop.setBoolean("graphics.usemoveref", graphicReferences); //$NON-NLS-1$
		prop.setBoolean("graphics.insidexml", graphicsInHtml); //$NON-NLS-1$
		super.saveOptions(prop);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * alromex.gui.util.SavedSettings#loadOptions(net.alromex.sgf.SettingStorage
	 * )
	 */
	@Override
	public void loadOptions(SettingStorage prop) {
		// The current field values are the fallbacks for missing keys, so a setting that was never
		// stored keeps the value set by the field initializer.
		xmlHeaders = prop.isBoolean("xmlfile", xmlHeaders); //$NON-NLS-1$
		inlineGraphic = prop.isBoolean("graphics.inline", inlineGraphic); //$NON-NLS-1$
		graphicReferences = prop.isBoolean("graphics.usemoveref", //$NON-NLS-1$
				graphicReferences);
		graphicsInHtml = prop.isBoolean("graphics.insidexml", graphicsInHtml); //$NON-NLS-1$
		super.loadOptions(prop);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.export.ExportConfiguration#createInitial(int)
	 */
	@Override
	public SavedSettings createInitial(int index) {
		return new HtmlConfiguration(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.export.ExportConfiguration#getDefaultExtension()
	 */
	@Override
	public String getDefaultExtension() {
		// The suggested extension follows the XHTML switch: "xml" when XML headers are on,
		// otherwise "html".
		if (xmlHeaders) {
			return "xml"; //$NON-NLS-1$
		}
		return "html"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see alromex.export.ExportConfiguration#getDefaultCount()
	 */
	@Override
	public int getDefaultCount() {
		return 1;
	}

	/**
	 * @return the inlineGraphic
	 */
	public boolean isInlineGraphic() {
		return inlineGraphic;
	}

	/**
	 * @param inlineGraphic
	 *            the inlineGraphic to set
	 */
	public void setInlineGraphic(boolean inlineGraphic) {
		this.inlineGraphic = inlineGraphic;
	}

	/**
	 * @return the xmlHeaders
	 */
	public boolean isXmlHeaders() {
		return xmlHeaders;
	}

	/**
	 * @param xmlHeaders
	 *            the xmlHeaders to set
	 */
	public void setXmlHeaders(boolean xmlHeaders) {
		this.xmlHeaders = xmlHeaders;
	}

	/**
	 * @return the graphicReferences
	 */
	public boolean isGraphicReferences() {
		return graphicReferences;
	}

	/**
	 * @param graphicRef
	 *            the graphicReferences to set
	 */
	public void setGraphicReferences(boolean graphicRef) {
		this.graphicReferences = graphicRef;
	}

	/**
	 * @return the graphicsInHtml
	 */
	public boolean isGraphicsInHtml() {
		return graphicsInHtml;
	}

	/**
	 * @param graphicsInHtml
	 *            the graphicsInHtml to set
	 */
	public void setGraphicsInHtml(boolean graphicsInHtml) {
		this.graphicsInHtml = graphicsInHtml;
	}
}
