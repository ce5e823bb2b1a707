package alromex.gui.view;

import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.MediaFactory;
import alromex.gui.util.SettingChangeNotifier;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.alromex.sgf.SettingStorage;

/**
 * Helper type for representing style setting. Encapsulates all 
 * valid cobination of properties for different graphic types.
 * It also loads, stores and lists save formats for different style. 
 */
public class GraphicStyle extends SettingChangeNotifier implements Cloneable
	{
	/**
	 * Number of STYLE_* types; valid types run from 0 to STYLE_COUNT-1 and index STYLE_NAME.
	 */
	public static final int STYLE_COUNT=5;
	/**
	 * Style settings: on screen
	 */
	public static final int STYLE_SCREEN=0;
	/**
	 * Style settings: on printer
	 */
	public static final int STYLE_PRINT=1;
	/**
	 * Style settings: export to clipboard
	 */
	public static final int STYLE_CLIPBOARD=2;
	/**
	 * Style settings: export to file
	 */
	public static final int STYLE_EXPORT=3;
	/**
	 * Style setting: screen preview
	 */
	public static final int STYLE_SCREEN_PRE=4;
	/**
	 * Indexed by type, so the order must match the STYLE_* constant values.
	 */
	private static final String[] STYLE_NAME={"Screen", "Print", "ClipVect", "Export", "ScreenPreview"};
	private int type;
	private boolean bw;
	//in pixels;
	private double rasterGrid=18;
	private double vectorGrid=11.905512142181397;
	/**
	 * Set only by setType from the style type; nothing else changes these flags.
	 */
	private boolean rasterOk=false;
	private boolean vectorOk=false;
	private boolean useMargins=true;
	//selected "minor" options;
	private String generation;
	private String generationOption;
	private LinkedHashSet<String> activeFormats=new LinkedHashSet<String>();

	/**
	 * Creates a copy of this GraphicStyle.
	 */
	@Override
	public Object clone()
		{
		try
			{
			GraphicStyle s=(GraphicStyle)super.clone();
			// super.clone() would share the same set, so the copy gets its own set and changing
			// its formats leaves this style unchanged.
			s.activeFormats=new LinkedHashSet<String>(activeFormats);
			return s;
			}
		catch(CloneNotSupportedException e)
			{
			// This class implements Cloneable, so super.clone() does not throw here.
			return null; //can't happen
			}
		}

	/**
	 * Constructs a new style with given type.
	 * @param initVal constant from STYLE_* family
	 */
	public GraphicStyle(int initVal)
		{
		setType(initVal);
		}

	public GraphicStyle()
		{
		this(STYLE_SCREEN);
		}

	/**
	 * Returns a name for this style.
	 * @return style name
	 */
	public String getName()
		{
		// A type outside 0..STYLE_COUNT-1 throws ArrayIndexOutOfBoundsException, because the
		// constructor does not check the range.
		return STYLE_NAME[type];
		}

	/**
	 * Returns whether the style can have more selected formats.
	 * @return true if more selected formats are valid
	 */
	public boolean isMultipleActiveFormats()
		{
		return type==STYLE_CLIPBOARD;
		}

	/**
	 * Returns all supported formats.
	 * @return formats
	 */
	public String[] getAllFormats()
		{
		// Only the clipboard style lists its formats here; export formats depend on the generation
		// and come from getAllAllowed.
		if(type==STYLE_CLIPBOARD)
			return mediaToId(MediaFactory.getFactory().getClipboardMedia());
		else
			return null;
		}

	/**
	 * Returns the allowed formats that can be used for current style
	 * @return all allowed formats or null
	 */
	private Set<String> getAllAllowed()
		{
		if(type==STYLE_CLIPBOARD)
			{
			String[] formats=getAllFormats();
			LinkedHashSet<String> all=new LinkedHashSet<String>();
			all.addAll(Arrays.asList(formats));
			return all;
			}
		else if(type==STYLE_EXPORT)
			{
			//!!! depends on selected generation !!!
			ExportGeneration g=MediaFactory.getFactory().getExportGenerationById(generation);
			// An unknown generation id gives null, which means no restriction.
			if(g!=null)
				return g.getAllExportMedias();
			}
		// Null means "no restriction": checkActiveFormat then keeps activeFormats as they are.
		return null;
		}

	/**
	 * Converts list of Medias to ids.
	 * @param m medias to convert
	 * @return array of ids
	 */
	private String[] mediaToId(Media[] m)
		{
		String[] names=new String[m.length];
		for(int ct=0;ct<m.length;ct++)
			names[ct]=m[ct].getId();
		return names;
		}

	/**
	 * Adds new selected format for current style.
	 * @param format selected format
	 */
	public void addActiveFormat(String format)
		{
		// Single-format styles replace the selection instead of adding to it.
		if(!isMultipleActiveFormats())
			activeFormats.clear();
		if(format!=null)
			activeFormats.add(format);
		checkActiveFormat(true);
		}

	/**
	 * Removes a selected format if it was set.
	 * @param format selected format to remove
	 */
	public void removeActiveFormat(String format)
		{
		activeFormats.remove(format);
		checkActiveFormat(true);
		}
	/**
	 * Checks whether selected format is active one
	 * @param format to check
	 * @return true if format is active. 
	 */
	public boolean isActiveFormat(String format)
		{
		return getActiveFormats().contains(format);
		}

	/**
	 * Removes all unwanted format and adds default format if need.
	 */
	private void checkActiveFormat(boolean modified)
		{
		Set<String> ff=getAllAllowed();
		// retainAll returns true only when it removed something, so filtering counts as a change.
		if(ff!=null && activeFormats.retainAll(ff))
			modified=true;
		//at least one must be allowed
		if(activeFormats.size()==0 && ff!=null && ff.size()>0)
			{
			activeFormats.add(ff.iterator().next());
			modified=true;
			}

		// Callers passing true fire a change even if the set did not change.
		if(modified)
			fireSettingChange();
		}

	/**
	 * Returns a copy of all active formats.
	 * @return a set of active formats.
	 */
	public HashSet<String> getActiveFormats()
		{
		// This getter can itself fire a setting change if filtering alters the set, for example
		// after the generation changed.
		checkActiveFormat(false);
		// A LinkedHashSet keeps insertion order, so the first element stays the primary format;
		// callers get a copy.
		return new LinkedHashSet<String>(activeFormats);
		}

	/**
	 * Sets a new list of active formats..
	 * @param active new list of active formats
	 */
	public void setActiveFormats(Set<String> active)
		{
		activeFormats.clear();
		// Passing null throws NullPointerException after the old formats were already cleared. In
		// single-format styles this keeps every given format.
		activeFormats.addAll(active);
		checkActiveFormat(true);
		}

	/**
	 * Returns one active format.
	 * @return one active format.
	 */
	public String getActiveFormat()
		{
		HashSet<String> active=getActiveFormats();
		if(active.isEmpty())
			return null;
		else
			return active.iterator().next();
		}

	/**
	 * Sets active format to one value, keeping existing multiple active formats.
	 */
	public void setActiveFormat(String format)
		{
		if(format==null)
			return;
		// Snapshot taken before the set is replaced, so the old formats can be re-added.
		HashSet<String> active=getActiveFormats();
		// The given format is inserted first so getActiveFormat returns it; re-added old formats
		// keep their order, and the duplicate is skipped.
		activeFormats=new LinkedHashSet<String>();
		activeFormats.add(format);
		if(isMultipleActiveFormats())
			activeFormats.addAll(active);
		checkActiveFormat(true);
		}

	/**
	 * Stores style details into a SettingStorage.
	 * @param prop properties to store in
	 */
	public void saveStyle(SettingStorage prop)
		{
		prop.setBoolean("bw", bw);
		prop.setString("generation", generation);
		prop.setString("generationoption", generationOption);
		// Grids are stored as float, so a reloaded value can differ slightly from the double held
		// before saving.
		prop.setFloat("rastergrid", (float)rasterGrid);
		prop.setFloat("vectorgrid", (float)vectorGrid);
		//formats
		Iterator iter=getActiveFormats().iterator();
		// Formats are written as formats.0 to formats.(n-1), with n under "format.count";
		// loadStyle relies on these exact keys.
		int ct=0;
		while(iter.hasNext())
			{
			String id=(String)iter.next();
			prop.setString("formats."+ct, id);
			ct++;
			}
		prop.setInteger("format.count",ct);
		}

	/**
	 * Loads style details from SettingStorage.
	 * @param prop properties to load from
	 */
	public void loadStyle(SettingStorage prop)
		{
		// Current values serve as defaults, so missing keys leave those settings unchanged.
		bw=prop.isBoolean("bw", bw);
		generation=prop.getString("generation", generation);
		generationOption=prop.getString("generationoption", generationOption);
		rasterGrid=prop.getFloat("rastergrid", (float)rasterGrid);
		vectorGrid=prop.getFloat("vectorgrid", (float)vectorGrid);
		//formats
		int cnt=prop.getInteger("format.count", 0);
		activeFormats.clear();
		for(int ct=0;ct<cnt;ct++)
			{
			String id=prop.getString("formats."+ct, null);
			// Missing entries are skipped rather than stopping the loop.
			if(id!=null)
				activeFormats.add(id);
			}
		checkActiveFormat(true);
		}

	/**
	 * Returns raster grid in points.
	 * @return raster grid
	 */
	public double getRasterGrid()
		{
		return rasterGrid;
		}

	/**
	 * Sets a new raster grid size.
	 * @param rasterGrid grid size in pixels
	 */
	public void setRasterGrid(double rasterGrid)
		{
		this.rasterGrid=rasterGrid;
		fireSettingChange();
		}

	/**
	 * Returns a size of a vector grid.
	 * @return vector grid
	 */
	public double getVectorGrid()
		{
		return vectorGrid;
		}

	/**
	 * Sets a new vector grid size.
	 * @param vectorGrid grid size in pixels
	 */
	public void setVectorGrid(double vectorGrid)
		{
		this.vectorGrid=vectorGrid;
		fireSettingChange();
		}

	/**
	 * Checks whether style supports raster graphic.
	 * @return true if graphic is supported
	 */
	public boolean isRasterOk()
		{
		return rasterOk;
		}

	/**
	 * Checks whether style supports vector graphic.
	 * @return true if vector graphic is supported
	 */
	public boolean isVectorOk()
		{
		return vectorOk;
		}

	public String getGeneration()
		{
		return generation;
		}

	public void setGeneration(String gen)
		{
		generation=gen;
		// The generation decides which export formats are allowed, so the selection is filtered
		// again.
		checkActiveFormat(true);
		}

	public String getGenerationOption()
		{
		return generationOption;
		}

	public void setGenerationOption(String generationOption)
		{
		this.generationOption=generationOption;
		fireSettingChange();
		}

	public boolean isBw()
		{
		return bw;
		}

	public void setBw(boolean bw)
		{
		this.bw=bw;
		fireSettingChange();
		}

	/**
	 * @return the type
	 */
	public int getType()
		{
		return type;
		}

	/**
	 * Sets a type of this style object.
	 * @param initVal type of style, constant from STYLE_* family
	 */
	private void setType(int initVal)
		{
		// Resets bw and useMargins to the defaults for the type. Screen types never get vectorOk;
		// print gets vector only; clipboard and export get both.
		type=initVal;
		//defaults
		if(initVal==STYLE_SCREEN || initVal==STYLE_SCREEN_PRE)
			{
			bw=false;
			rasterOk=true;
			useMargins=false;
			}
		else
			{
			bw=true;
			vectorOk=true;
			rasterOk=initVal==STYLE_CLIPBOARD || initVal==STYLE_EXPORT;
			useMargins=true;
			}
		fireSettingChange();
		}

	/**
	 * Returns true if margins around the images should be used.
	 * Valid only for non-screen types.
	 * @return the margins
	 */
	public boolean isUseMargins()
		{
		return useMargins;
		}

	/**
	 * Set whether to include margins around the images.
	 * @param useMargins true if margins are used
	 */
	public void setUseMargins(boolean useMargins)
		{
		this.useMargins=useMargins;
		fireSettingChange();
		}
	}
