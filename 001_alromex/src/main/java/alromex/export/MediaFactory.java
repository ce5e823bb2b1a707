/*
 * Lazily builds and caches the lists of media formats offered for clipboard copy and for file
 * export, plus the document generators, and keeps the format and generator objects whose settings
 * are persisted. One instance is created under a class lock in getFactory. Its init fetches the
 * screen graphics media and that media's setting group, from which the display, screen-board and
 * printing configurations are looked up by id. Each list is built on its first request and reused
 * afterwards, so its order is fixed from then on: native media come first in the clipboard list
 * and last in the export list. The ById lookups fall back to the first entry when the id is null,
 * empty or unknown. Formats and generators load their settings from user settings when registered
 * and write them back under the same keys in saveSettings.
 */
package alromex.export;

import alromex.export.ascii.ASCIIGeneration;
import alromex.export.ascii.ASCIIMedia;
import alromex.export.ascii.ASCIIMediaEmbed;
import alromex.export.html.HtmlGeneration;
import alromex.export.image.ImageMedia;
import alromex.export.latex.LatexGeneration;
import alromex.export.latex.LatexMedia;
import alromex.export.openDoc.OODocGeneration;
import alromex.export.openDoc.OOMedia;
import alromex.export.ps.PSMedia;
import alromex.export.svg.SVGMedia;
import alromex.gui.UserSettings;
import alromex.gui.util.SettingGroup;
import alromex.gui.view.Graphics2DMedia;
import alromex.platf.NativeFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.alromex.sgf.SettingStorage;

public class MediaFactory {
    /**
     * The shared instance; it is created and initialised only inside getFactory.
     */
    private static MediaFactory factory;
    private Media[] clipMedia;
    private Media[] exportMedia;
    private ExportGeneration[] exportGeneration;
    private Media graphicsMedia;
    private SettingGroup grp;
    private HashSet<Media> formats=new HashSet<Media>();
    private HashSet<ExportGeneration> generations=new HashSet<ExportGeneration>();

    /**
     * Synchronized so that concurrent first callers create only one instance, and none of them
     * sees it before init has set the graphics media and setting group.
     */
    public static synchronized MediaFactory getFactory() {
        if (factory==null) {
            factory=new MediaFactory();
            factory.init();
        }
        return factory;
    }
    
    private MediaFactory() {}
    private void init() {
       graphicsMedia = Graphics2DMedia.getGraphics2DMedia();
       grp=graphicsMedia.getConfiguration();
    }

    /**
     * Native media are probed by index from 0 upward and probing stops at the first null. The
     * platform's media therefore sit ahead of SVG, image, LaTeX and ASCII, and
     * getClipboardMediaById defaults to the first native one when there is one.
     */
    public Media[] getClipboardMedia() {
        if (clipMedia==null) {
            ArrayList<Media> ml=new ArrayList<Media>();
            int ct=0;
            while(true) {
                Media nat=NativeFactory.getNativeMedia(ct);
                if (nat==null)
                    break;
                ml.add(nat);
                ct++;
            }
            
            Media svg =SVGMedia.getSVGMedia();
            ml.add(svg);
            Media image =ImageMedia.getImageMedia();
            ml.add(image);
            Media latex =LatexMedia.getLatexMedia();
            ml.add(latex);
            Media text =ASCIIMedia.getASCIIMedia();
            ml.add(text);
            clipMedia=ml.toArray(new Media[ml.size()]);
        }
        return clipMedia;
    }
    /**
     * An id that matches nothing does not fail: the caller gets the first clipboard media instead,
     * the same as for a null or empty id.
     */
    public Media getClipboardMediaById(String id) {
        Media[] m=getClipboardMedia();
        if (m==null || m.length==0)
            return null;
        
        if (id !=null && id.length()>0) {
            for(int ct=0;ct<m.length;ct++) {
                if (m[ct].getId().equals(id))
                    return m[ct];
            }
        }
        return m[0];
    }

    /**
     * The built-in formats are added first, so the default that getExportMediaById returns for an
     * unknown id is the image media.
     */
    public Media[] getExportMedia() {
        if (exportMedia==null) {
            ArrayList<Media> ml=new ArrayList<Media>();
            Media image =ImageMedia.getImageMedia();
            ml.add(image);
            Media ps=PSMedia.getPSMedia();
            ml.add(ps);
            Media odg=OOMedia.getOODrawMedia();
            ml.add(odg);
            Media svg =SVGMedia.getSVGMedia();
            ml.add(svg);
            Media ascii =ASCIIMedia.getASCIIMedia();
            ml.add(ascii);
            Media asciiEm =ASCIIMediaEmbed.getASCIIMediaEmbed();
            ml.add(asciiEm);
            Media latex =LatexMedia.getLatexMedia();
            ml.add(latex);
            int ct=0;
            while(true) {
                Media nat=NativeFactory.getNativeMedia(ct);
                if (nat==null)
                    break;
                // only native media flagged with option bit 4 are offered for export
                if ((nat.getOutputOptions() & 4)!=0)
                    ml.add(nat);
                ct++;
            }
            exportMedia=ml.toArray(new Media[ml.size()]);
        }
        return exportMedia;
    }

    public Media getExportMediaById(String id) {
        Media[] m=getExportMedia();
        if (m==null || m.length==0)
            return null;
        if (id !=null && id.length()>0) {
            
            for(int ct=0;ct<m.length;ct++) {
                if (m[ct].getId().equals(id))
                    return m[ct];
            }
        }
        return m[0];
    }

    
    /**
     * HTML generation is added first and is therefore the fallback of getExportGenerationById.
     */
    public ExportGeneration[] getExportGeneration() {
        if (exportGeneration==null) {
            ArrayList<ExportGeneration> ml=new ArrayList<ExportGeneration>();
            ExportGeneration htmlGen=HtmlGeneration.getHtmlGeneration();
            ml.add(htmlGen);
            ExportGeneration ooGen=OODocGeneration.getOODocGeneration();
            ml.add(ooGen);
            ExportGeneration latexGen=LatexGeneration.getLatexGeneration();
            ml.add(latexGen);
            ExportGeneration ascii=ASCIIGeneration.getASCIIGeneration();
            ml.add(ascii);
            exportGeneration=ml.toArray(new ExportGeneration[ml.size()]);
        }
        return exportGeneration;
    }
    
    
    public ExportGeneration getExportGenerationById(String id) {
        ExportGeneration[] m=getExportGeneration();
        if (m==null || m.length==0)
            return null;
        if (id !=null && id.length()>0) {
            
            for(int ct=0;ct<m.length;ct++) {
                if (m[ct].getId().equals(id))
                    return m[ct];
            }
        }
        return m[0];
    }

    public Media getGraphicsMedia() { return graphicsMedia; }
    
    /**
     * These three look up named entries in the setting group taken from the graphics media in init
     * and cast them to MediaConfiguration.
     */
    public MediaConfiguration getDisplayConfiguration() {
        return (MediaConfiguration) grp.getSetting(grp.getById("Display"));
    }
    
    public MediaConfiguration getBoardConfiguration() {
        return (MediaConfiguration) grp.getSetting(grp.getById("Screen Board"));
    }
    
    public MediaConfiguration getPrintConfiguration() {
        return (MediaConfiguration) grp.getSetting(grp.getById("Printing"));
    }
    
    /**
     * Only formats and generators passed to registerFormat or registerGeneration are saved, each
     * into a sub-storage keyed by its id, which is the same key its settings were loaded from.
     */
    public void saveSettings(SettingStorage set) {
        Iterator<Media> mediaIter=formats.iterator();
        while(mediaIter.hasNext()) {
            Media m=mediaIter.next();
            m.saveFormatSettings(set.getSubStorage("alromex.export.formats."+m.getId()));
        }
        Iterator<ExportGeneration> genIter=generations.iterator();
        while(genIter.hasNext()) {
            ExportGeneration g=genIter.next();
            g.saveGenerationSettings(set.getSubStorage("alromex.export.generations."+g.getId()));
        }
        
    }
    public void saveDefaultSettings(SettingStorage set) {
        Iterator iter=formats.iterator();
        while(iter.hasNext()) {
            Media m=(Media) iter.next();
            m.saveDefaultFormatSettings(set.getSubStorage("alromex.export.formats."+m.getId()));
        }
        iter=generations.iterator();
        while(iter.hasNext()) {
            ExportGeneration g=(ExportGeneration) iter.next();
            g.saveDefaultGenerationSettings(set.getSubStorage("alromex.export.generations."+g.getId()));
        }
    }
    
    /**
     * Settings are read from the user settings before the format joins the saved set, so what
     * saveSettings later writes starts from the stored values.
     */
    public void registerFormat(Media format) {
        UserSettings set=UserSettings.getSettings();
        format.loadFormatSettings(set.getSubStorage("alromex.export.formats."+format.getId()));
        formats.add(format);    
    }
    public void registerGeneration(ExportGeneration g) {
        UserSettings set=UserSettings.getSettings();
        g.loadGenerationSettings(set.getSubStorage("alromex.export.generations."+g.getId()));
        generations.add(g);
    }
}
