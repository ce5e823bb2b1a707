package alromex.gui.setting;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialog;
import alromex.gui.editor.FontChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

import net.alromex.util.Guid;

/**
 * Static description of a setting.
 * This is generic enough to be used for all settings that the user can interact with in the GUI.
 * 
 * @param <T> base type represented by this setting.
 */
public class SettingDescription<T> {

    /* ****************************************************************
     *  common types of settings
     * ***************************************************************** */

    /** Customized wrapper. */
    public static class StringNormal extends SettingDescription<String> {
        public StringNormal(String n, String d) {
            super(n, String.class, d);
            visibility = V_NORM;
        }
    }

    /** Customized wrapper. */
    public static class BooleanNormal extends SettingDescription<Boolean> {
        public BooleanNormal(String n, Boolean d) {
            super(n, Boolean.class, d);
            visibility = V_NORM;
        }
    }

    
    /** Customized wrapper. */
    public static class BooleanAdv extends BooleanNormal {
        public BooleanAdv(String n, Boolean d) {
            super(n, d);
            // This runs after the BooleanNormal constructor has set V_NORM, so V_ADV is the final
            // visibility.
            visibility = V_ADV;
        }
    }
    
    /** Customized wrapper. */
    public static class DoubleBasic extends DoubleNormal {
        public DoubleBasic(String n, Double d, Double min, Double max) {
            super(n, d, min, max);
            visibility = V_BASIC;
        }
    }


    /** Customized wrapper. */
    public static class DoubleNormal extends SettingDescription<Double> {
        public DoubleNormal(String n, Double d, Double min, Double max) {
            super(n, Double.class, d, min, max);
            visibility = V_NORM;
        }
    }
    
    /** Customized wrapper. */
    public static class DoubleAdv extends DoubleNormal {
        public DoubleAdv(String n, Double d, Double min, Double max) {
                super(n, d, min, max);
                visibility = V_ADV;
            }
    }
    

    /** Customized wrapper. */
    public static class IntegerNormal extends SettingDescription<Integer> {
        public IntegerNormal(String n, Integer d, Integer min, Integer max) {
            super(n, Integer.class, d, min, max);
            visibility = V_NORM;
        }
    }

    /** settings where the value is a list of values of one base class (back and forth from lists). */
    public static class ArrayHidden<B> extends SettingDescription<ArrayList> {
        private final Class<B>  baseClass;
        
        public ArrayHidden(String n, Class<B> base) {
            // Each instance gets its own empty list as its default.
            this(n, base, new ArrayList());
        }

        public ArrayHidden(String n, Class<B> base, ArrayList d) {
            super(n, ArrayList.class, d);
            baseClass = base;
            visibility = V_HIDDEN;
        }
        
        /** For classes that accept only one concrete value class, a default implementation is provided. */
        @Override public ArrayList arrayToValue(List<? extends Object> s) {
            Object[] val = s.toArray();
            ArrayList<B> res = new ArrayList<B>();
            for (int ct = 0; ct < val.length; ct++){
                // One element of the wrong class rejects the whole list rather than skipping that
                // element.
                if (!baseClass.isAssignableFrom(val[ct].getClass())){
                    // getDefValue passes through makeCopy, so the caller gets a fresh shallow
                    // clone it may modify.
                    return getDefValue();
                }
                res.add(baseClass.cast(val[ct]));
            }
            return res;
        }
        
        /** Copies the elements of the value into a new list. */
        @Override public List<Object> valueToArray(ArrayList val) {
            ArrayList<Object> res = new ArrayList<>();
            for (int ct = 0; ct < val.size(); ct++){
                res.add(val.get(ct));
            }
            return res;
        }
        
        /** Returns a shallow clone of the list. */
        @Override public ArrayList makeCopy(ArrayList val) {
            // ArrayList.clone is shallow, so the elements themselves are shared with the original.
            return getType().cast(val.clone());
        }

    }

    public static class GUIDHidden extends ArrayHidden<Integer> {

        public GUIDHidden(String n) {
            super(n, Integer.class);
        }
        
        
        /** Ignore errors in format. */
        @Override public ArrayList arrayToValue(List<? extends Object> s) {
            Object[] val = s.toArray();
            ArrayList<Integer> res = new ArrayList<>();
            
            // ignore errors and continue.
            for (int ct = 0; ct < val.length; ct++){
                // Non-numeric entries are dropped instead of rejecting the list. Numbers are
                // truncated by intValue, so 3.7 becomes 3.
                if (val[ct] instanceof Number){
                    int v = ((Number)val[ct]).intValue();
                    res.add(v);
                }
            }
            return  res;
        }
        
    }
    
    
    /**
     * Permutation of values 0 .. size-1.
     */
    public static class PermutationHidden extends ArrayHidden<Integer> {

        public PermutationHidden(String n, int s) {
            // The default is the identity permutation, for example [0, 1, 2] for size 3. Its size
            // fixes the length every stored value must have.
            super(n, Integer.class, getDefault(s));
            visibility = V_HIDDEN;
        }

        private static ArrayList getDefault(int s) {
            ArrayList<Integer> def = new ArrayList<>(s);
            for (int ct = 0; ct < s; ct++) {
                def.add(ct);
            }
            return def;
        }
        
        /** unpacks value from array, verifying its length and that all values lie in 0..size-1. */
        @Override public ArrayList arrayToValue(List<? extends Object> s) {
            Object[] val = s.toArray();
            int len = val.length;
            // A list of a different length is replaced by the default as a whole.
            if (len != getDefValue().size()){
                return getDefValue();
            }
            
            ArrayList<Integer> res = new ArrayList<>();
            for (int ct = 0; ct < val.length; ct++){
                // Only Integer is accepted here, unlike GUIDHidden, which takes any Number.
                if (!(val[ct] instanceof Integer)){
                    return getDefValue();
                }
                
                int v = ((Number)val[ct]).intValue();
                if ((v < 0) || (v >= len)){
                    return getDefValue();
                }

                res.add(v);
            }
            // constant length and all values in range.
            return res;
        }
        
    }
    

    /** Setting holding a color, stored as its RGB value. */
    public static class ColorSetting extends SettingDescription<Color> {
        public ColorSetting(String n, Color d) {
            super(n, Color.class, d);
            visibility = V_BASIC;
        }
        
        @Override public boolean isEditingDialog() {
            return true;
        }

        @Override public Color arrayToValue(List<? extends Object> s) {
            // An empty or non-numeric entry yields null, not the default color.
            if (s.isEmpty()) return null;
            if (!(s.get(0) instanceof Number)) return null;
            // hasalpha is false, so the color is always fully opaque.
            return new Color(((Number)s.get(0)).intValue(), false);
        }
        
        /** Stores the color as a single RGB number. */
        @Override public List<Object> valueToArray(Color val) {
            if (val == null){
                return null;
            }
            List<Object> l = new ArrayList<>();
            // getRGB includes alpha, so opaque red 0xFFFF0000 is the negative int -65536. After
            // masking it is stored as 16711680.
            l.add(val.getRGB() & 0xFFFFFF); // remove alpha value from color.
            return l;
        }
        
        @Override public Object tableValue(Color val) {
            return val;
        }


        @Override public BaseDialog getEditingDialog(Component parent) {
            BoardColorPanel colorDialog = new BoardColorPanel();
            BaseDialog dialog = new BaseDialog(JOptionPane.getFrameForComponent(parent), colorDialog){
                // The passed value is ignored; the result is whatever color the panel holds.
                @Override public Object applyToValue(Object val) {
                    return colorDialog.applyToValue(null);
                }
            };
            dialog.setShowReset(true);

            return dialog;
        }
    }
    
    

    /** Setting holding a locale. */
    public static class LocaleSetting extends SettingDescription<Locale> {
        public LocaleSetting(String n) {
            super(n, Locale.class, null);
            visibility = V_BASIC;
        }

        /** unpacks value from array. */
        @Override public Locale arrayToValue(List<? extends Object> s) {
            int len = s.size();
            if (len == 0){
                return null;
            }

            // The first element is the language. Empty text yields null rather than a locale.
            String lang = s.get(0).toString();
            if (lang.length() == 0){
                return null;
            }

            switch (len){
                case 1:
                    return new Locale(lang);

                case 2:
                    return new Locale(lang, s.get(1).toString());

                case 3:
                    return new Locale(lang, s.get(1).toString(), s.get(2).toString());
            }
            
            // Lists longer than three elements use the first three and ignore the rest.
            return new Locale(lang, s.get(1).toString(), s.get(2).toString());
        }
        

        /** For locales. */
        @Override public List<Object> valueToArray(Locale val) {
            if (val == null) return null;
            List<Object> l = new ArrayList<>();

            l.add(val.getLanguage());
            // Locale returns empty strings, not null, for a missing country or variant, so a plain
            // "en" is stored as ["en", "", ""].
            String c = val.getCountry();
            if (c == null) return l;
            l.add(c);
            String v = val.getVariant();
            if (v == null) return l;
            l.add(v);

            return l;
        }
    }
    
    
    public static class FontSetting extends SettingDescription<Font> {
        protected boolean absolute;
        
        public FontSetting(String n, Font d, boolean abs) {
            super(n, Font.class, d);
            absolute = abs;
            visibility = V_BASIC;
        }
        
        @Override public Font makeCopy(Font val) {
            // A new Font is built from the attribute map, so the returned object is distinct from
            // val.
            return new Font(val.getAttributes());
        }
        
        @Override public BaseDialog getEditingDialog(Component parent) {
            final FontChooser fontChooser = new FontChooser();
            BaseDialog dialog = new BaseDialog(JOptionPane.getFrameForComponent(parent), fontChooser) {
                @Override public Object applyToValue(Object val) {
                    return fontChooser.getFontSelection();
                }
            };
            dialog.setShowReset(true);

            fontChooser.setAbsoluteSize(absolute);
            return dialog;
        }
        
        @Override public Object tableValue(Font val) {
            if (val == null) return "";
            // Relative sizes are shown scaled by ten as a percentage, so size 1.2 shows as
            // "12.0%".
            return val.getFontName(Locale.getDefault()) + "; " + (absolute ? val.getSize2D() : (val.getSize2D() * 10) + "%");
        }
        

        @Override public boolean isEditingDialog() { return true; }
        
        @Override public Font arrayToValue(List<? extends Object> s) {
            if (s.isEmpty()) return null;
            String name = s.get(0).toString();
            if (name.length() == 0){ 
                return getDefValue();
            }

            // Without a numeric second element the size is 10, and it is not divided in relative
            // mode.
            double size = 10;
            if ((s.size() > 1) && (s.get(1) instanceof Number)){
                size = ((Number) s.get(1)).doubleValue();
                if (!absolute){
                    // Relative sizes are stored multiplied by ten, so a stored 12 becomes 1.2.
                    size = size / 10;
                }
            }
            
            Font f = new Font(name, Font.PLAIN, 10).deriveFont((float)size);
            // The face name read back must equal the stored name, which valueToArray writes with
            // getFontName. Otherwise the default font is used.
            if (!f.getFontName().equals(name)){
                f = getDefValue();
            }
            return f;
        }
        
        @Override public List<Object> valueToArray(Font val) {
            if (val == null) return null;
            ArrayList<Object> res = new ArrayList<>();
            res.add(val.getFontName());
            // The inverse of the division in arrayToValue: relative 1.2 is stored as 12.0.
            res.add(val.getSize2D() * (absolute ? 1 : 10));
            return res;
        }
    }

    public static class GuidSetting extends SettingDescription<Guid> {
        protected boolean absolute;
        
        public GuidSetting(String n) {
            // The default is created once per description. makeCopy is not overridden, so
            // getDefValue returns this same instance.
            super(n, Guid.class, new Guid());
            visibility = V_HIDDEN;
        }
        
        @Override public Guid arrayToValue(List<? extends Object> s) {
            // An empty list gives null, while empty text gives the default.
            if (s.isEmpty()) return null;
            String txt = s.get(0).toString();
            if (txt.length() == 0){ 
                return getDefValue();
            }

            return Guid.parse(txt);
        }
        
        @Override public List<Object> valueToArray(Guid val) {
            if (val == null) return null;
            List<Object> l = new ArrayList<>();
            l.add(val.toString());
            return l;
        }
    }
    
    /** Non-editable heading that starts a group of settings. */
    public static class Separator extends SettingDescription {
        public Separator(String text) {
            // This constructor leaves type null and sets no default, so a separator carries no
            // value.
            super(text);
            visibility = V_BASIC;
        }

        @Override
        public boolean isEditable() { return false; }
        
        @Override public boolean isGroup() { return true; }

        @Override public boolean isEditingDialog() { return false; }
    }


    /* ****************************************************************
     *  constants
     * ***************************************************************** */

    // visibility types
    public static final int V_BASIC = 0;
    public static final int V_NORM = 1;
    public static final int V_ADV = 2;
    public static final int V_HIDDEN = 3;
    
    
    /* ****************************************************************
     *  value
     * ***************************************************************** */
    /** name, used in xml parsing. */
    private String name;
    
    /** localized name, used in property dialog. This is determined based on the name. */
    private String localName;

    /** localized tooltip, used in property dialog. This is determined based on the name. */
    private String tooltip;
    
    /** Class of the represented item. */
    private final Class<T> type;

    /** Default value. */
    private T  defValue;
    
    /** minimum value permitted. */
    private Comparable<T> minValue;

    
    /** maximum value permitted. */
    private Comparable<T> maxValue;
    
    /** a fallback to use if this setting is not present. */
    private SettingDescription<T>  fallback;


    /** Visibility class for the setting. */
    protected int visibility = V_NORM;
    
    
    /* ****************************************************************
     *  methods
     * ***************************************************************** */
    
    
    /** An override should return a copy of the value, or optionally the same value if it is
     * an immutable type. */
    protected T makeCopy(T val) { return val;}

    public int getVisibility() {
        return visibility;
    }
    
    public boolean isEditable() {
        return true;
    }
    
    public boolean isGroup() {
        return false;
    }
    
    public String getName() {
        return name;
    }

    public String getLocalizedName() {
        if (localName == null){
            localName = Utilities.getString("alromex/text/FormatText", "STYLES_" + name);
        }
        return localName;
    }

    public String getExplanation() {
        if (tooltip == null){
            tooltip = Utilities.getString("alromex/text/FormatText", "STYLES_" + name + "_TT");
        }
        // A missing tooltip is reported as an empty string, never null.
        if (tooltip == null) return "";
        return tooltip;
    }
    

    public Class<T> getType() {
        return type;
    }

    /**
     * Returns a copy of the default value.
     * @return copy of the default value, or null if there is none.
     */
    public T getDefValue() {
        if (defValue == null){
            return null;
        }
        // A copy is returned so callers cannot alter the stored default.
        return makeCopy(defValue);
    }
    
    public Comparable getMinValue() {
        return minValue;
    }
    
    public Comparable getMaxValue() {
        return maxValue;
    }

    public SettingDescription<T> getFallback() {
        return fallback;
    }
    
    public void setFallback(SettingDescription<T> fallback) {
        this.fallback = fallback;
    }

    
    /** @return if this type of value is configured by the means of a GUI dialog. False
     * (default implementation) is a value edited directly in the table.
     */
    public boolean isEditingDialog() { return false;}
    
    /** tests whether the parameter is the default value. */
    public boolean isDefaultValue(Object val) {
        // The identity check also covers the case where both are null.
        if (val == defValue){
            // two nulls, or same symbol.
            return true;
        }
        if (defValue == null){
            return false;
        }
        return defValue.equals(val);
    }
    
    
    /** parses a value from its string representation, clamped to the permitted range. */
    public T toValue(String valStr) {
        // Types other than the four below leave val null, so they end up with the default.
        T val = null;
        
        // unfortunately, java does not permit cast of class String to class T, even
        // if T is String.
        try {
         if (type.equals(String.class)){
            val = type.cast(valStr);

        } else if (type.equals(Double.class)){
            val = type.cast(Double.valueOf(valStr));

        } else if (type.equals(Integer.class)){
            val = type.cast(Integer.valueOf(valStr));
            
        } else if (type.equals(Boolean.class)){
            // Boolean.valueOf never throws: any text other than "true", ignoring case, gives
            // false.
            val = type.cast(Boolean.valueOf(valStr));
        }

            
        } catch (NumberFormatException e){
            // fall back to the default value.
            val = defValue;
        }
        // no null values allowed.
        if (val == null){
            val = defValue;
        }
        // Out-of-range values are clamped, not rejected. With min 0 and max 100, "150" gives 100.
        if (minValue != null && minValue.compareTo(val) > 0){
            val = (type.cast(minValue));
            
        } else if (maxValue != null &&maxValue.compareTo(val) < 0){
            val = type.cast(maxValue);
        }
        
        return val;
    }

    
    protected SettingDescription (String n){
        name = n;
        type = null;
    }    
    
    
    /**
     * Constructor without minimum or maximum.
     */
    protected SettingDescription(String n, Class<T> t, T d) {
        name = n;
        type = t;
        defValue = d;
        
        // These checks run only when assertions are enabled.
        assert type != null;
        assert name != null;
        assert defValue == null || t.isAssignableFrom(d.getClass());
    }

    /**
     * Constructor with minimum and maximum.
     */
    protected SettingDescription(String n, Class<T> t, T d, Comparable<T> min, Comparable<T> max) {
        name = n;
        type = t;
        defValue = d;
        minValue = min;
        maxValue = max;

        assert type != null;
        assert name != null;
        assert defValue == null || t.isAssignableFrom(d.getClass());
        // The minimum must be strictly below the maximum, and the default must lie between them.
        assert minValue == null || maxValue == null || minValue.compareTo(type.cast(maxValue)) < 0;
        assert minValue == null || minValue.compareTo(defValue) <= 0;
        assert maxValue == null || maxValue.compareTo(defValue) >= 0;
    }


    public BaseDialog getEditingDialog(Component parent) {
        return null;
    }

    
    /** For simple scalars, immutable, a default implementation is provided. */
    public Object tableValue(T val) {
        return val.toString();
    }
    
    
    /** For locales, fonts, ArrayList, etc an implementation is provided that returns an
     * array of scalars.
     */
    public List<Object> valueToArray(T val) {
        // The base implementation returns an empty list for null, where several overrides return
        // null.
        if (val == null) return new ArrayList();
        List<Object> l = new ArrayList<>();
        l.add(val);
        return l;
    }
    
    /** unpacks value from array. */
    public T arrayToValue(List<?> s) {
        if (s.isEmpty()) return getDefValue();
        // The first element is cast, so an element of another type throws ClassCastException.
        // Further elements are ignored.
        return getType().cast(s.get(0));
    }
    

}
