/*
 * Export settings for LaTeX output. The default extension is "tex", there is one default entry,
 * and reset names each entry after its default index. Saving and loading add nothing beyond the
 * base class.
 */
package alromex.export.latex;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/** 
 * Latex export configuration
 * 
 */
public class LatexMediaConfiguration extends MediaConfiguration
{



  public Object clone()
  {
    LatexMediaConfiguration mc = (LatexMediaConfiguration) super.clone();


    return mc;
  }

  public String getDefaultExtension()
  {
    return "tex";
  }

  public int getDefaultCount()
  {
    return 1;
  }

  public void reset()
  {
    super.reset();

    // Example: a default index of 2 ends with the name "Default - 2" and the id "Latex2".
    int inx = getDefaultValue();

    switch ( inx )
    {
      case 0:
        setName( "Default" );
        setId( "Latex" );
        break;
    }
    setName( "Default - " + inx );
    setId( "Latex" + inx );
  }

  public LatexMediaConfiguration( int inx )
  {
    super( inx );
    // reset runs right after the base constructor, so the name and id are derived from the index
    // from the start.
    reset();
  }

  public Media getMedia()
  {
    return LatexMedia.getLatexMedia();
  }

  public void saveOptions( SettingStorage prop )
  {
    super.saveOptions( prop );
  }

  public void loadOptions( SettingStorage prop )
  {
    super.loadOptions( prop );
  }

  public SavedSettings createInitial( int inx )
  {
    return new LatexMediaConfiguration( inx );
  }
}
