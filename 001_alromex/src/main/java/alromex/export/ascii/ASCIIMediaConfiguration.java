/*
 * Media settings for plain-text board output, one instance per FormatVariation index. reset takes
 * a copy of the variation at the default index and names the configuration after it. The column
 * width, alignment, move number limit, border, text table, line prefix and number offset accessors
 * all read and write that copy. createInitial gives null for any index at or past the variation
 * count.
 */
package alromex.export.ascii;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.util.SavedSettings;

import java.util.ArrayList;

import net.alromex.sgf.SettingStorage;

public class ASCIIMediaConfiguration extends MediaConfiguration {
	/**
	 * reset and setFormatVariation replace this field. setFormatVariation stores the given object
	 * by assignment, so the setters below then change that object.
	 */
	protected FormatVariation var; 
	
	@Override
	public String getDefaultExtension() {
		return "txt";
	}

	@Override
	public int getDefaultCount() {
		return FormatVariation.getVariationCount();
	}

	@Override
	public void reset() {
		super.reset();
		// var is a copy of the shared variation, so the setters below change this configuration
		// only.
		var = FormatVariation.getVariation(getDefaultValue()).copy();
		setName(var.getName());
		setId(var.getId());
	}
	
	public ASCIIMediaConfiguration(int inx) {
		super(inx);
		reset();
	}

	public Media getMedia() {
		return ASCIIMedia.getASCIIMedia();
	}
	
	/**
	 * Only the parent's options are saved and loaded; the values held in var are not written here.
	 */
	@Override
	public void saveOptions(SettingStorage prop) {
		super.saveOptions(prop);
	}

	@Override
	public void loadOptions(SettingStorage ini) {
		super.loadOptions(ini);
	}	

	@Override
	public SavedSettings createInitial(int inx) {
		// With three variations, for example, indices 0 to 2 give configurations and 3 gives null.
		if (inx >= FormatVariation.getVariationCount()) {
			return null;
		}
		return new ASCIIMediaConfiguration(inx);
	}
	
	public int getColumnWidth() {
		return var.getColumnWidth();
	}

	public void setColumnWidth(int columnWidth) {
		var.setColumnWidth(columnWidth);
	}

	public boolean isAlignLeft() {
		return var.isAlignLeft();
	}

	public void setAlignLeft(boolean alignLeft) {
		var.setAlignLeft(alignLeft);
	}

	public int getMoveNumberMax() {
		return var.getMoveNumberMax();
	}

	public void setMoveNumberMax(int moveNumberMax) {
		var.setMoveNumberMax(moveNumberMax);
	}

	public String getBorder() {
		return var.getBorder();
	}

	public void setBorder(String border) {
		var.setBorder(border);
	}

	public ArrayList<String[]> getTxtConf() {
		return var.getTxtConf();
	}

	public void setTxtConf(ArrayList<String[]> txt) {
		var.setTxtConf(txt);
	}

	public String getLinePrefix() {
		return var.getLinePrefix();
	}

	public void setLinePrefix(String linePrefix) {
		var.setLinePrefix(linePrefix);
	}

	public boolean isNumberOffset() {
		return var.isNumberOffset();
	}

	public void setNumberOffset(boolean numberOffset) {
		var.setNumberOffset(numberOffset);
	}
	
	FormatVariation getFormatVariation() {
		return var;
	}

	void setFormatVariation(FormatVariation v) {
		var=v;
	}
}
