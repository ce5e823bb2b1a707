package alromex.gui.view;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.export.MediaFactory;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import java.awt.Graphics2D;

/**
 * The screen and the printer: boards are painted straight onto a Graphics2D that the caller
 * supplies. Its configurations are "Display" (components and cached images), "Screen Board" (the
 * board view) and "Printing".
 */
public class Graphics2DMedia extends Media {

	/**
	 * The single instance, guarded by the class lock in getGraphics2DMedia.
	 */
	private static Graphics2DMedia media;

	/**
	 * Returns the only instance, creating and registering it on the first call.
	 */
	public static synchronized Media getGraphics2DMedia() {
		if (media == null) {
			// The factory asks for this media while it is set up; creating it first makes sure
			// that this is the one instance the factory holds.
			MediaFactory.getFactory();
			// The factory may already have set media by calling back into this method; the lock is
			// reentrant, so that call does not block.
			if (media == null)
				media = new Graphics2DMedia();
		}
		return media;
	}

	/**
	 * A context that paints on g with the configuration of the given id; an unknown id takes the
	 * first configuration ("Display").
	 * 
	 * @param configId "Display", "Screen Board" or "Printing"
	 * @param g the graphics to paint on
	 */
	public static MediaContext createContext(String configId, Graphics2D g) {
		return new Graphics2DMediaContext(getGraphics2DMedia().getConfiguration(configId), g);
	}

	private Graphics2DMedia() {
		init(new Graphics2DMediaConfiguration(0));
	}

	/**
	 * A context without graphics, for measuring only; its font render context is the neutral
	 * vector one.
	 */
	@Override
	public MediaContext createContext(MediaConfiguration c) {
		// With null graphics, getGraphics2D returns null, so such a context serves only for
		// measuring.
		return new Graphics2DMediaContext(c, null);
	}

	@Override
	public String getName() {
		return Utilities.getString("alromex/text/FormatText", "SCREEN_MEDIA");
	}

	@Override
	public String getId() {
		// Fixed id that does not depend on the localized name from getName.
		return "Graphics2D";
	}

	/**
	 * Everything is painted directly on the caller's graphics.
	 */
	@Override
	public int getOutputOptions() {
		return OUTPUT_NATIVE;
	}

	/**
	 * The three fixed configurations; printing is not raster, so sizes are not rounded to whole
	 * pixels there.
	 */
	static class Graphics2DMediaConfiguration extends MediaConfiguration {

		Graphics2DMediaConfiguration(int inx) {
			super(inx);
			reset();
		}

		@Override
		public void reset() {
			// super.reset() runs first, so the values set below replace its defaults.
			super.reset();
			// getDefaultValue() picks name and id: 0 to 2 are the fixed configurations, any other
			// value gets a numbered Display, e.g. "Display 3".
			switch (getDefaultValue()) {
				case 0:
					setName(Utilities.getString("alromex/text/FormatText", "SCREEN_CONF_DISPLAY"));
					setId("Display");
					break;
				case 1:
					setName(Utilities.getString("alromex/text/FormatText", "SCREEN_CONF_BOARD"));
					setId("Screen Board");
					break;
				case 2:
					setName(Utilities.getString("alromex/text/FormatText", "SCREEN_CONF_PRINT"));
					setId("Printing");
					// Only Printing turns raster off; the others keep what super.reset() set.
					setRaster(false);
					break;
				default:
					setName(Utilities.getString("alromex/text/FormatText", "SCREEN_CONF_DISPLAY")
							+ " " + getDefaultValue());
					setId("Display " + getDefaultValue());
					break;
			}
		}

		@Override
		public int getDefaultCount() {
			// Matches the three named cases in reset.
			return 3;
		}

		@Override
		public SavedSettings createInitial(int index) {
			return new Graphics2DMediaConfiguration(index);
		}

		@Override
		public Media getMedia() {
			return getGraphics2DMedia();
		}
	}

	/**
	 * Paints on the graphics given at creation; there is nothing to collect or output afterwards.
	 */
	static class Graphics2DMediaContext extends MediaContext {
		private final Graphics2D graphics;

		Graphics2DMediaContext(MediaConfiguration conf, Graphics2D g) {
			super(conf);
			graphics = g;
		}

		@Override
		public Media getMedia() {
			return getGraphics2DMedia();
		}

		@Override
		public boolean isRaster() {
			// Taken from the configuration, so after reset only Printing is not raster.
			return getConfiguration().isRaster();
		}

		/**
		 * Nothing to prepare: the caller's graphics is already set up for painting.
		 */
		@Override
		public void startPaint(double totalX, double totalY) {
		}

		@Override
		public Graphics2D getGraphics2D() {
			// Null for contexts made by createContext(MediaConfiguration).
			return graphics;
		}

		/**
		 * Nothing to finish: the caller disposes of its graphics itself.
		 */
		@Override
		public void endPaint() {
		}

		/**
		 * What is painted on the screen or the printer cannot be taken back; the next paint
		 * covers it.
		 */
		@Override
		public void deletePaint() {
		}
	}
}
