/*
 * Holds the board display settings: coordinate style, auto-label style, hoshi rules and counts,
 * how exceptions are combined, and which exception types are shown on the displayed board and in
 * diagrams. saveOptions and loadOptions persist them through SettingStorage under fixed keys.
 * loadOptions uses the current values as defaults, so a missing key leaves the constructor's value
 * in place. Most setters increase a version counter and then notify listeners, so consumers can
 * compare getVersion to spot stale renderings. setCoordinateStyle notifies without changing the
 * version.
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

/** Options for the display of boards. */
public class BoardOptions extends SettingChangeNotifier implements BoardViewOptions
{
    /**
     * SHOW_COUNT is the number of rows of showException; SHOW_DISPLAYED and SHOW_DIAGRAM index
     * those rows and SHOW_NAME.
     */
    public static final int SHOW_COUNT = 2;
    public static final int SHOW_DISPLAYED = 0;
    public static final int SHOW_DIAGRAM = 1;
    public static final int COMBINE_STYLE_COUNT = 2;
    public static final int COMBINE_STYLE_NONE = 0;
    public static final int COMBINE_STYLE_NOREORDER = 1;
    public static final int COMBINE_STYLE_LINE = 2;
    public static final int COMBINE_STYLE_MAX = 3;
    public static final String[] SHOW_NAME =
        { "display", "diagram"};

    private int coordinateStyle = 0;
    private int autoLabelStyle = 0;
    private int hoshiRule = 0;
    private int hoshi9Count = 5;
    private int hoshi13Count = 9;
    private int hoshi13Corner = 4;
    private int combineExceptionsStyle = 1;
    private boolean combineKo = true;

    /** [Location][Type] */
    private boolean[][] showException = new boolean[2][7];
    /**
     * Key suffixes for the seven exception types. Their index order is shared with the columns of
     * showException and with exceptionName.
     */
    private final String[] exceptionSave = new String[7];
    /**
     * Static and shared by all instances, filled once by loadNames on first use.
     */
    private static final String[] exceptionName =
        new String[7];
    
    /**
     * Grows on every versioned change so cached views can tell they are out of date.
     */
    private int version = 0;

    public BoardOptions()
    {
        // Defaults: the displayed board shows all seven types, while diagrams show only columns 1,
        // 3 and 4 (saved as pass, nonvisible and ontopof).
        showException[SHOW_DISPLAYED][0] = true;
        showException[SHOW_DISPLAYED][1] = true;
        showException[SHOW_DISPLAYED][2] = true;
        showException[SHOW_DISPLAYED][3] = true;
        showException[SHOW_DISPLAYED][4] = true;
        showException[SHOW_DISPLAYED][5] = true;
        showException[SHOW_DISPLAYED][6] = true;
        showException[SHOW_DIAGRAM][0] = false;
        showException[SHOW_DIAGRAM][1] = true;
        showException[SHOW_DIAGRAM][2] = false;
        showException[SHOW_DIAGRAM][3] = true;
        showException[SHOW_DIAGRAM][4] = true;
        showException[SHOW_DIAGRAM][5] = false;
        showException[SHOW_DIAGRAM][6] = false;
        exceptionSave[0] = "unknown";
        exceptionSave[1] = "pass";
        exceptionSave[2] = "missing";
        exceptionSave[3] = "nonvisible";
        exceptionSave[4] = "ontopof";
        exceptionSave[5] = "ontopofwarning";
        exceptionSave[6] = "sgferror";
    }
    
    /** Get the character base sequence for the automatic labels (or null). 
     * @return the character base sequence for the automatic labels (or null). 
     */
    public CharacterSequence getLabelSequence()
    {
        // Converts the stored style number into a sequence through the factory on every call;
        // nothing is cached here.
        return BoardCharSequence.characterSequenceFactory(autoLabelStyle);
    }

    public void saveOptions(SettingStorage prop)
    {
        prop.setInteger("coordinate.style", coordinateStyle);
        prop.setInteger("label.generation", autoLabelStyle);
        prop.setInteger("hoshi.9Count", hoshi9Count);
        prop.setInteger("hoshi.show", hoshiRule);
        prop.setInteger("hoshi.13Count", hoshi13Count);
        prop.setInteger("hoshi.13Location", hoshi13Corner);
        prop.setInteger("exception.combine.fill", combineExceptionsStyle);
        prop.setBoolean("exception.combine.ko", combineKo);

        // Builds keys as prefix plus location plus type, so ck=1, ct=1 writes
        // "exception.diagram.pass".
        for (int ck = 0; ck < SHOW_COUNT; ck++)
        {
            String name = "exception." + SHOW_NAME[ck] + ".";
            for (int ct = 0; ct < exceptionSave.length; ct++)
            {
                prop.setBoolean
                    (name + exceptionSave[ct], showException[ck][ct]);
            }
        }
    } // saveOptions

    public void loadOptions(SettingStorage prop)
    {
        // Each read passes the current field as its default, so keys absent from storage keep
        // their present values.
        coordinateStyle = 
            prop.getInteger("coordinate.style", coordinateStyle);
        autoLabelStyle =
            prop.getInteger("label.generation", autoLabelStyle);
        hoshi9Count = prop.getInteger("hoshi.9Count", hoshi9Count);
        hoshiRule = prop.getInteger("hoshi.show", hoshiRule);
        hoshi13Count = prop.getInteger("hoshi.13Count", hoshi13Count);
        hoshi13Corner = 
            prop.getInteger("hoshi.13Location", hoshi13Corner);
        combineExceptionsStyle = 
            prop.getInteger
                ("exception.combine.fill", combineExceptionsStyle);
        combineKo = 
            prop.isBoolean("exception.combine.ko", combineKo);
        // Reads the same keys that saveOptions writes, keeping each current flag when a key is
        // absent.
        for (int ck = 0; ck < SHOW_COUNT; ck++)
        {
            String name = "exception." + SHOW_NAME[ck] + ".";
            for (int ct = 0; ct < exceptionSave.length; ct++)
            {
                showException[ck][ct] = 
                    prop.isBoolean
                        (name + exceptionSave[ct], showException[ck][ct]);
            }
        }
        // A whole load causes one version step and one notification, not one per setting.
        increaseVersion();
        fireSettingChange();
    } // loadOptions

    public int getAutoLabelStyle()
    {
        return autoLabelStyle;
    }

    public void setAutoLabelStyle(int autoLabelStyle)
    {
        this.autoLabelStyle = autoLabelStyle;
        // The version is raised before listeners are told, so a listener that reads getVersion
        // sees the new value.
        increaseVersion();
        fireSettingChange();
    }

    public int getHoshi13Location()
    {
        return hoshi13Corner;
    }

    public void setHoshi13Location(int loc)
    {
        this.hoshi13Corner = loc;
        increaseVersion();
        fireSettingChange();
    }

    public int getHoshiRule()
    {
        return hoshiRule;
    }

    public void setHoshiRule(int loc)
    {
        this.hoshiRule = loc;
        increaseVersion();
        fireSettingChange();
    }

    public int getHoshi13Count()
    {
        return hoshi13Count;
    }

    public void setHoshi13Count(int cnt)
    {
        this.hoshi13Count = cnt;
        increaseVersion();
        fireSettingChange();
    }

    public int getHoshi9Count()
    {
        return hoshi9Count;
    }

    public void setHoshi9Count(int cnt)
    {
        this.hoshi9Count = cnt;
        increaseVersion();
        fireSettingChange();
    }

    public int getVersion()
    {
        return version;
    }

    public final void increaseVersion()
    {
        version++;
    }

    /** Get the coordinate style. */
    public int getCoordinateStyle()
    {
        return coordinateStyle;
    }

    /** Set the coordinate style.
     * @param coordinateStyle the coordinate style.
     */
    public void setCoordinateStyle(int coordinateStyle)
    {
        // No increaseVersion here, unlike the other setters, so version-based caches do not see
        // this change.
        this.coordinateStyle = coordinateStyle;
        fireSettingChange();
    }
    
    /** Tell if Japanese coordinates are desired.
     * @return true if Japanese coordinates are desired
     */
    public boolean isCoordinateJapanese()
    {
        // Style 1 forces Western coordinates and style 2 Japanese ones; any other value follows
        // the default locale and is true only for Locale.JAPAN or Locale.JAPANESE.
        if (getCoordinateStyle() == 1)
            return false;
        if (getCoordinateStyle() == 2)
            return true;
        return Locale.getDefault().equals(Locale.JAPAN)
        || Locale.getDefault().equals(Locale.JAPANESE);
    } // isCoordinateJapanese

    public boolean[] getShowException(int showIndex)
    {
        // Returns the live row, so writes through it change the settings with no version step and
        // no notification.
        return showException[showIndex];
    }

    public ExceptionFilter getExceptionFilter(int showIndex)
    {
        // showIndex must be SHOW_DISPLAYED or SHOW_DIAGRAM; any other value throws
        // ArrayIndexOutOfBoundsException.
        return new ExceptionFilter.DefaultFilter(showException[showIndex]);
    }

    public boolean[][] getShowException()
    {
        return showException;
    }

    public void setShowException(boolean[][] show)
    {
        // Keeps the given array itself. The save and load loops index it as [SHOW_COUNT][7], so it
        // needs at least that shape.
        this.showException = show;
        increaseVersion();
        fireSettingChange();
    }
    
    private void loadNames()
    {
        // Index 0 being null serves as the not-yet-loaded marker for the whole table.
        if (exceptionName[0] == null)
        {
            exceptionName[0] = 
                Utilities.getString
                    ("alromex/text/EditText", "EXCEPTION_OTHER");
            exceptionName[1] = 
                Utilities.getString
                    ("alromex/text/EditText", "EXCEPTION_PASS");
            exceptionName[2] =
                Utilities.getString
                    ("alromex/text/EditText", "EXCEPTION_MISSING_MOVE");
            exceptionName[3] =
                Utilities.getString
                    ("alromex/text/EditText", "EXCEPTION_NON_VISIBLE_MOVE");
            exceptionName[4] =
                Utilities.getString
                    ("alromex/text/EditText", "EXCEPTION_ON_TOP_OF_MOVE");
            exceptionName[5] =
                Utilities.getString
                    ("alromex/text/EditText", "EXCEPTION_ON_TOP_OF_WARN");
            exceptionName[6] =
                Utilities.getString
                    ("alromex/text/EditText", "EXCEPTION_ERROR");
        }
    } // loadNames
    
    public String getExceptionName(int index)
    {
        loadNames();
        // index must be 0 to 6, matching the order of exceptionSave.
        return exceptionName[index];
    }

    public String[] getExceptionName()
    {
        loadNames();
        // Returns the shared static array, so changes made through it affect every instance.
        return exceptionName;
    }

    /** Get the style of combining exceptions on top of the real board.
     * @return the style of combining exceptions on top of the real board.
     */
    public int getCombineExceptionsStyle()
    {
        return combineExceptionsStyle;
    }

    public void setCombineExceptionsStyle(int combineExceptions)
    {
        // The version step and notification are made even when the value is unchanged.
        combineExceptionsStyle = combineExceptions;
        increaseVersion();
        fireSettingChange();
    }
    
    /** Tell whether the back KO setup should be combined with the 
     * real play.
     * @return true to combine KO with real play.
     */
    public boolean isCombineKo()
    {
        return combineKo;
    }
    
    public void setCombineKo(boolean combine)
    {
        // Same pattern as the other setters: store, raise the version, then notify.
        combineKo = combine;
        increaseVersion();
        fireSettingChange();
    }
}
