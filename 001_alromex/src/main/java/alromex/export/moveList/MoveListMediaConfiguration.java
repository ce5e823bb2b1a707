package alromex.export.moveList;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/**
 * Settings of the move list text: the header written before each board and the footer.
 * The header is a MessageFormat pattern with {0} the diagram title and {1} the color of move 1
 * (1 black, 2 white).
 */
public class MoveListMediaConfiguration extends MediaConfiguration {
	private String header;
	private String footer;

	public MoveListMediaConfiguration(int inx) {
		super(inx);
		// The fields get their defaults only here, so a new configuration always starts from
		// reset.
		reset();
	}

	@Override
	public void reset() {
		super.reset();
		header = "{0}\n";
		footer = "";
		// Default value 0 keeps the plain name and id; 2 gives the id "MoveList 2", keeping the
		// ids distinct.
		if (getDefaultValue() == 0) {
			setName(Utilities.getString("alromex/text/FormatText", "MOVELIST_CONF_DEF_CAP"));
			setId("MoveList");
		} else {
			setName(Utilities.getString("alromex/text/FormatText", "MOVELIST_CONF_DEF_CAP")
					+ " " + getDefaultValue());
			setId("MoveList " + getDefaultValue());
		}
	}

	@Override
	public String getDefaultExtension() {
		return "txt";
	}

	@Override
	public int getDefaultCount() {
		// One initial configuration.
		return 1;
	}

	@Override
	public SavedSettings createInitial(int inx) {
		// Any index gives a new configuration; unlike the text diagrams there is no upper limit.
		return new MoveListMediaConfiguration(inx);
	}

	@Override
	public Media getMedia() {
		return MoveListMedia.getMoveListMedia();
	}

	@Override
	public void saveOptions(SettingStorage prop) {
		prop.setString("header", header);
		prop.setString("footer", footer);
		// The texts are written before the superclass's options.
		super.saveOptions(prop);
	}

	@Override
	public void loadOptions(SettingStorage prop) {
		// Missing keys keep the current texts.
		header = prop.getString("header", header);
		footer = prop.getString("footer", footer);
		super.loadOptions(prop);
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getFooter() {
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}
}
