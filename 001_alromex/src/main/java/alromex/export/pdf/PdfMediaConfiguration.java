/*
 * Settings entry for PDF output built on MediaConfiguration: each instance resets on construction,
 * turns raster output off and takes its caption and id from getDefaultValue. It reports one
 * default entry, the pdf extension and PdfMedia's draw media, and loads and saves only the base
 * settings.
 */
package alromex.export.pdf;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

public class PdfMediaConfiguration extends MediaConfiguration
{
   @Override
   public int getDefaultCount() {
      return 1;
   }
   @Override
   public void reset() {
      super.reset();
      setRaster(false);

      // Value 0 gets the default caption and id "PDF Default"; any other value n gets the numbered
      // caption and id "PDF n", such as "PDF 2".
      switch(getDefaultValue()) {
      case 0:
         setName(Utilities.getString("alromex/text/FormatText", "PDF_CONF_DEF_CAP"));
         setId("PDF Default");
         break;
      default:
         setName(Utilities.getString("alromex/text/FormatText", "PDF_CONF_CAP")+getDefaultValue());
         setId("PDF "+getDefaultValue());
         break;
      }
   }
   
   public PdfMediaConfiguration(int inx) {
      super(inx);
      reset();
   }

   public void saveOptions(SettingStorage prop) {
      super.saveOptions(prop);
   }
   public void loadOptions(SettingStorage prop) {
      super.loadOptions(prop);
   }
   public SavedSettings createInitial(int inx) {
      return new PdfMediaConfiguration(inx);
   }

   public Media getMedia() {
      return PdfMedia.getPdfDrawMedia();
   }
   public String getEmbedTechnique(String generationId) {
      return null;
   }
   public String getDefaultExtension() {
      return "pdf";
   }
}
