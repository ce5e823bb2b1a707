package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

/**
 * LaTeX diagrams as text, for the clipboard and inside LaTeX documents.
 */
public class LatexMedia extends Media {

  /**
   * Set once, under the class lock of getLatexMedia.
   */
  private static LatexMedia media;

  /**
   * Returns the only instance, creating and registering it on the first call.
   */
  public static synchronized Media getLatexMedia() {
    if (media == null) {
      media = new LatexMedia();
    }
    return media;
  }

  private LatexMedia() {
    // The media starts with the configuration of index 0.
    init(new LatexMediaConfiguration(0));
  }

  public MediaContext createContext(MediaConfiguration c) {
    // The cast fails with a ClassCastException for a configuration of another class.
    return new LatexMediaContext((LatexMediaConfiguration) c);
  }

  public BaseDialogContent getConfigurationPanel() {
    return new LatexMediaPanel();
  }

  public String getName() {
    return Utilities.getString("alromex/text/FormatText", "LATEX_CONF_DEF_CAP");
  }

  public String getId() {
    return "LaTeX";
  }

  /**
   * The diagram is returned by outputText, so it can be written into a document or put on the
   * clipboard as a string.
   */
  public int getOutputOptions() {
    return OUTPUT_TEXT;
  }
}
