/*
 * Holds the board view's display settings (coordinate and label style, hoshi options, exception
 * combining and which exception types each view shows) and copies them to and from a
 * SettingStorage under fixed keys. Most setters and loadOptions first increment a version counter
 * and then call the inherited fireSettingChange, so listeners can compare versions to spot
 * changes. Exception visibility is a table indexed by view (displayed or diagram) and exception
 * type. The parallel exceptionSave array gives each type's storage key suffix, and the static
 * exceptionName array lazily holds localized labels shared by all instances.
 */
package alromex.gui.view;

import alromex.gui.Utilities;
import alromex.gui.util.SettingChangeNotifier;

import java.util.Locale;

import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.view.BoardCharSequence;
import net.alromex.sgf.view.BoardViewOptions;
import net.alromex.sgf.view.CharacterSequence;
import net.alromex.sgf.view.ExceptionFilter;

/**
 * The graphical options of a the board component.
 *
 */
public class BoardOptions extends SettingChangeNotifier 
implements BoardViewOptions {
    /**
     * SHOW_COUNT bounds the save and load loops, so the two view indices 0 and 1 must stay valid
     * indices into both SHOW_NAME and the first dimension of showException.
     */
    public static final int SHOW_COUNT = 2;
    public static final int SHOW_DISPLAYED = 0;
    public static final int SHOW_DIAGRAM = 1;

    public static final int COMBINE_STYLE_COUNT = 2;
    public static final int COMBINE_STYLE_NONE = 0;
    public static final int COMBINE_STYLE_NOREORDER = 1;
    public static final int COMBINE_STYLE_LINE = 2;
    public static final int COMBINE_STYLE_MAX = 3;
    
    /**
     * View names used inside storage keys, indexed by the SHOW_ constants, e.g.
     * "exception.diagram.pass" for the diagram view's pass setting.
     */
    public static final String[] SHOW_NAME = new String[] {"display", "diagram"};
	private int coordinateStyle = 0;
    private int autoLabelStyle = 0;
    private int hoshiRule = 0;
    private int hoshi9Count = 5;
    private int hoshi13Count = 9;
    private int hoshi13Corner = 4;
    /**
     * Holds one of the COMBINE_STYLE_ values and starts at COMBINE_STYLE_NOREORDER; it is saved
     * under the key "exception.combine.fill".
     */
    private int combineExceptionsStyle = COMBINE_STYLE_NOREORDER;
    private boolean combineKo = true;
    
    /**
     * The structure enable local exception type value.
     * [i][j] contains the ith view(display or diagram), jth exception type
     */
    private boolean[][] showException = new boolean[2][7];
    
    /**
     * Storage key suffix for each exception type, at the same index as the second dimension of
     * showException; its length of 7 drives the save and load loops.
     */
    private final String[] exceptionSave = new String[7];
    
    /**
     * Static, so every instance shares one set of localized names, filled by loadNames on the
     * first name lookup.
     */
    private static final String[] exceptionName = new String[7];
    /**
     * Counts changes and starts at 0; increaseVersion increments it before listeners are notified.
     */
    private int version = 0;
    
    public BoardOptions() {
        super();
        
        // With these defaults the displayed view shows all seven types, while the diagram view
        // shows only types 1, 3 and 4 (pass, nonvisible, ontopof).
        showException[SHOW_DISPLAYED][0] = true;
        showException[SHOW_DIAGRAM][0] = false;
        exceptionSave[0] = "unknown";
        
        showException[SHOW_DISPLAYED][1] = true;
        showException[SHOW_DIAGRAM][1] = true;
        exceptionSave[1] = "pass";
        
        showException[SHOW_DISPLAYED][2] = true;
        showException[SHOW_DIAGRAM][2] = false;
        exceptionSave[2] = "missing";
        
        showException[SHOW_DISPLAYED][3] = true;
        showException[SHOW_DIAGRAM][3] = true;
        exceptionSave[3] = "nonvisible";
        
        showException[SHOW_DISPLAYED][4] = true;
        showException[SHOW_DIAGRAM][4] = true;
        exceptionSave[4] = "ontopof";
        
        showException[SHOW_DISPLAYED][5] = true;
        showException[SHOW_DIAGRAM][5] = false;
        exceptionSave[5] = "ontopofwarning";
        
        showException[SHOW_DISPLAYED][6] = true;
        showException[SHOW_DIAGRAM][6] = false;
        exceptionSave[6] = "sgferror";
        
        
    }
    
    /**
     * The label sequence for the board given the current settings.
     * 
     * @return a character sequence representing the labels required.
     */
    public CharacterSequence getLabelSequence() {
        // The int autoLabelStyle goes straight to the factory, which picks the label sequence for
        // that style.
        return BoardCharSequence.characterSequenceFactory(autoLabelStyle);
    }
    
    /**
     * Writes the eight scalar settings, then one boolean per view and exception type (2 × 7 = 14
     * keys), e.g. "exception.display.missing" for view 0 and type 2.
     */
    public void saveOptions(final SettingStorage prop) {
        prop.setInteger("coordinate.style", coordinateStyle);
        prop.setInteger("label.generation", autoLabelStyle);
        prop.setInteger("hoshi.9Count", hoshi9Count);
        prop.setInteger("hoshi.show", hoshiRule);
        prop.setInteger("hoshi.13Count", hoshi13Count);
        prop.setInteger("hoshi.13Location", hoshi13Corner);
        prop.setInteger("exception.combine.fill", combineExceptionsStyle);
        prop.setBoolean("exception.combine.ko", combineKo);
        
        for (int showIndex = 0; showIndex < SHOW_COUNT; showIndex++) {
            final String name = "exception." + SHOW_NAME[showIndex] + ".";
            for (int e = 0; e < exceptionSave.length; e++){
                prop.setBoolean(name + exceptionSave[e], showException[showIndex][e]);
            }
        }
    }
    
    /**
     * Each read passes the current value as the default, so a key missing from storage leaves that
     * field unchanged.
     */
    public void loadOptions(final SettingStorage prop) {
        coordinateStyle = prop.getInteger("coordinate.style", coordinateStyle);
        autoLabelStyle = prop.getInteger("label.generation", autoLabelStyle);
        hoshi9Count = prop.getInteger("hoshi.9Count", hoshi9Count);
        hoshiRule = prop.getInteger("hoshi.show", hoshiRule);
        hoshi13Count = prop.getInteger("hoshi.13Count", hoshi13Count);
        hoshi13Corner = prop.getInteger("hoshi.13Location", hoshi13Corner);
        combineExceptionsStyle = prop.getInteger("exception.combine.fill", combineExceptionsStyle);
        combineKo = prop.isBoolean("exception.combine.ko", combineKo);
        
        for (int showIndex = 0; showIndex < SHOW_COUNT; showIndex++) {
            final String name = "exception." + SHOW_NAME[showIndex] + ".";
            for (int i = 0; i < exceptionSave.length; i++) {
                showException[showIndex][i] = prop.isBoolean(name + exceptionSave[i], showException[showIndex][i]);
            }
        }
        // The version is bumped once and listeners are fired once after all fields are read, not
        // once per field, so listeners see a fully loaded, consistent state.
        increaseVersion();
        fireSettingChange();
    }
    
    public int getAutoLabelStyle() {
        return autoLabelStyle;
    }
    
    /**
     * Like the other setters below, it stores the value, increments the version and then notifies
     * listeners, so a listener reading getVersion sees the new number.
     */
    public void setAutoLabelStyle(final int autoLabelStyle) {
        this.autoLabelStyle = autoLabelStyle;
        increaseVersion();
        fireSettingChange();
    }
    
    /**
     * @return Returns the hoshi13Location.
     */
    public int getHoshi13Location() {
        return hoshi13Corner;
    }
    
    /**
     * @param loc The hoshi13Location to set.
     */
    public void setHoshi13Location(final int loc) {
        this.hoshi13Corner = loc;
        increaseVersion();
        fireSettingChange();
    }
    
    /**
     * @return Returns the hoshi rule.
     */
    public int getHoshiRule() {
        return hoshiRule;
    }
    
    /**
     * @param loc The hoshi rule to set.
     */
    public void setHoshiRule(final int loc) {
        this.hoshiRule = loc;
        increaseVersion();
        fireSettingChange();
    }
    
    /**
     * @return Returns the hoshi13Count.
     */
    public int getHoshi13Count() {
        return hoshi13Count;
    }
    
    /**
     * @param cnt The hoshi13Count to set.
     */
    public void setHoshi13Count(final int cnt) {
        this.hoshi13Count = cnt;
        increaseVersion();
        fireSettingChange();
    }
    
    /**
     * @return Returns the hoshi9Count.
     */
    public int getHoshi9Count() {
        return hoshi9Count;
    }
    
    /**
     * @param cnt The hoshi9Count to set.
     */
    public void setHoshi9Count(final int cnt) {
        this.hoshi9Count = cnt;
        increaseVersion();
        fireSettingChange();
    }
    
    public int getVersion() {
        return version;
    }
    
    /**
     * Increments the version without firing listeners; callers do that themselves after all their
     * changes.
     */
    public final void increaseVersion() {
        version++;
    }
    
	public int getCoordinateStyle() {
		return coordinateStyle;
	}
	
	/**
	 * Stores the value and notifies listeners but leaves version unchanged.
	 */
	public void setCoordinateStyle(int coordinateStyle) {
		this.coordinateStyle = coordinateStyle;
		fireSettingChange();
	}
    
    /**
     * A helper method for getting the coordinate style indicating
     * if the default for users software should be used or not.
     * 
     * @return true if japanese coordinates, else false.
     * 
     */
    public boolean isCoordinateJapanese() {
        
        //If setting of english, then return false
        if (getCoordinateStyle() == 1){
            // Style 1 always gives false and style 2 always gives true. Any other value, including
            // the default 0, falls through to the default locale: true for ja_JP (Locale.JAPAN) or
            // plain ja (Locale.JAPANESE), false for e.g. en_US.
            return false;
        //If setting on japanese, then return true
        } else if (getCoordinateStyle() == 2){
            return true;
         } 
        //If setting of automatic, then return setting of the default Locale.
        return Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE);
            
    }
    
    /**
     * The default exception filter for the given view.
     * @param showIndex the view index. See SHOW_ values.
     * @return an group of filter settings
     */
    public boolean[] getShowException(final int showIndex) {
        // Returns this object's own row, not a copy, so writes into it change the settings without
        // bumping the version or firing listeners; a showIndex other than 0 or 1 throws
        // ArrayIndexOutOfBoundsException.
        return showException[showIndex];
    }
    
    /**
     * The default exception filter for the given view.
     * @param showIndex the view index. See SHOW_ values.
     * @return an exception filter
     */
    public ExceptionFilter getExceptionFilter(final int showIndex) {
        // The filter is built from the row of the chosen view, so showIndex must be SHOW_DISPLAYED
        // or SHOW_DIAGRAM.
        return new ExceptionFilter.DefaultFilter(showException[showIndex]);
    }
    
    public boolean[][] getShowException(){
        return this.showException;
    }
        
    public void setShowException(final boolean[][] show){
        // Keeps the caller's array reference; the save and load loops then index it up to [1][6],
        // so it needs at least 2 rows of 7 entries.
        this.showException = show;
        increaseVersion();
        fireSettingChange();
    }
            
    
    /**
     * Slot 0 being null marks the names as not yet loaded; the key order matches exceptionSave, so
     * index 2 is both "missing" and EXCEPTION_MISSING_MOVE.
     */
    private void loadNames(){
        if (exceptionName[0] == null){
            exceptionName[0] = Utilities.getString("alromex/text/EditText", "EXCEPTION_OTHER");
            exceptionName[1] = Utilities.getString("alromex/text/EditText", "EXCEPTION_PASS");
            exceptionName[2] = Utilities.getString("alromex/text/EditText", "EXCEPTION_MISSING_MOVE");
            exceptionName[3] = Utilities.getString("alromex/text/EditText", "EXCEPTION_NON_VISIBLE_MOVE");
            exceptionName[4] = Utilities.getString("alromex/text/EditText", "EXCEPTION_ON_TOP_OF_MOVE");
            exceptionName[5] = Utilities.getString("alromex/text/EditText", "EXCEPTION_ON_TOP_OF_WARN");
            exceptionName[6] = Utilities.getString("alromex/text/EditText", "EXCEPTION_ERROR"); 
            
        }
    }
    
    public String getExceptionName(final int index){
        loadNames();
        return exceptionName[index];
    }
    
    public String[] getExceptionName(){
        loadNames();
        // Returns the shared static array itself, so changes to it affect every instance.
        return exceptionName;
    }

    public int getCombineExceptionsStyle() {
        return combineExceptionsStyle;
    }

    public void setCombineExceptionsStyle(final int combineExceptions) {
        this.combineExceptionsStyle = combineExceptions;
        increaseVersion();
        fireSettingChange();
    }
    
    public boolean isCombineKo(){
        return combineKo;
    }

    public void setCombineKo(final boolean combine){
        // Stores the flag only; neither the version nor listeners are touched here.
        combineKo=combine;
    }
    
}
