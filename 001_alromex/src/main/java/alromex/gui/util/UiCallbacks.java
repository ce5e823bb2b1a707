/*
 * Supplies the SGF library with user-facing text by turning its numeric codes into resource keys
 * and looking them up through the application's Utilities. Each public method pairs with a private
 * switch that chooses the key. The result is either returned directly or used as a MessageFormat
 * pattern filled with the given arguments. Exception texts also depend on the avoid-text SGF
 * setting, read on every call.
 */
package alromex.gui.util;

import alromex.gui.UserSettings;
import alromex.gui.Utilities;

import java.text.MessageFormat;

import net.alromex.sgf.PlatformInterfaces;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.text.SgfTextUtil;

public class UiCallbacks extends PlatformInterfaces {

    /**
     * Fetched once when the instance is created; isAvoidText is still queried for every exception
     * text.
     */
    SGFSettings sgfSet = UserSettings.getSettings().getSGFSettings();

    /**
     * Codes 1 to 15 each have a key. Code 3 and any unknown code share the general internal error
     * key.
     */
    private String getKeyString(int key) {
        switch (key) {
            case 1:
                return "SGF_ERROR_LINE";
            case 2:
                return "SGF_ERROR_DUE";
            case 3:
                return "ERR_INTERNAL_GENERAL";
            case 4:
                return "SGF_END_OF_FILE";
            case 5:
                return "SGF_WARN_MISSING";
            case 6:
                return "SGF_WARN_MISSING_NAME";
            case 7:
                return "SGF_WARN_ROOT_MISSING";
            case 8:
                return "SGF_WARN_ROOT_NOT_ALLOWED";
            case 9:
                return "SGF_WARN_NOT_ALLOWED";
            case 10:
                return "SGF_WARN_PROPERTY_REPEATED";
            case 11:
                return "SGF_WARN_VALUE_NOT_MULTIPLE";
            case 12:
                return "SGF_WARN_VALUE_2_NOT_ALLOWED";
            case 13:
                return "SGF_WARN_VALUE_NOT_ACCEPTED";
            case 14:
                return "SGF_WARN_VALUE_MUST_HAVE";
            case 15:
                return "ERR_UNKNOWN_CHARSET";
            default:
                return "ERR_INTERNAL_GENERAL";
        }
    }

    public String getErrorMessageText(int key) {
        return Utilities.getErrorMsg(getKeyString(key));
    }

    /**
     * args fill the placeholders of the looked-up message.
     */
    public String getErrorMessageText(int key, Object[] args) {
        return Utilities.getErrorMsg(getKeyString(key), args);
    }

    private String getResultKey(int key) {
        // Codes below 2 or above 8 fall back to the unknown result key.
        switch (key) {
            case 2:
                return "RESULT_VOID";
            case 3:
                return "RESULT_JIGO";
            case 4:
                return "RESULT_POINTS";
            case 5:
                return "RESULT_TIME";
            case 6:
                return "RESULT_RESIGN";
            case 7:
                return "RESULT_FORFEIT";
            case 8:
                return "RESULT_WIN";
            default:
                return "RESULT_UNKNOWN";
        }
    }

    public String getSgfResultText(int key) {
        return Utilities.getSgfString(getResultKey(key));
    }


    /**
     * The property name is used unchanged as the lookup key.
     */
    public String getSgfPropertyName(String key) {
        return Utilities.getPropertyString(key);
    }

    /**
     * An unmatched code yields null, which getSgfText turns into an empty string.
     */
    private String getSgfTextKey(int key) {
        switch (key) {
            case SgfTextUtil.SGF_TXT_GAMEINFO_LINE:
                return "GAMEINFO_LINE";
            case SgfTextUtil.SGF_TXT_GAMEINFO_MULTILINE:
                return "GAMEINFO_LINE_MULTILINE";
            case SgfTextUtil.SGF_TXT_GAMEINFO_NOPLAYER_LINE:
                return "GAMEINFO_NOPLAYER_LINE";
            case SgfTextUtil.SGF_TXT_GAMEINFO_NOPLAYER_MULTILINE:
                return "GAMEINFO_NOPLAYER_MULTILINE";
            case SgfTextUtil.SGF_TXT_TIME_FORMAT:
                return "TIME_FORMAT";
            case SgfTextUtil.SGF_TXT_TIME_FORMAT_H:
                return "TIME_FORMAT_H";
            case SgfTextUtil.SGF_TXT_TIME_FORMAT_M:
                return "TIME_FORMAT_M";
            case SgfTextUtil.SGF_TXT_TIME_FORMAT_S:
                return "TIME_FORMAT_S";
            case SgfTextUtil.SGF_TXT_TIME_FORMAT_SS:
                return "TIME_FORMAT_SS";
            case SgfTextUtil.SGF_TXT_COLOR_BLACK:
                return "COLOR_BLACK";
            case SgfTextUtil.SGF_TXT_COLOR_WHITE:
                return "COLOR_WHITE";
            case SgfTextUtil.SGF_TXT_NRO_BLACK:
                return "TEXT_BLACK_NRO";
            case SgfTextUtil.SGF_TXT_NRO_WHITE:
                return "TEXT_WHITE_NRO";
            case SgfTextUtil.SGF_TXT_COLOR_BLACK_SHORT:
                return "COLOR_BLACK_SHORT";
            case SgfTextUtil.SGF_TXT_COLOR_WHITE_SHORT:
                return "COLOR_WHITE_SHORT";
            case SgfTextUtil.SGF_TXT_NRO_BLACK_SHORT:
                return "TEXT_BLACK_NRO_SHORT";
            case SgfTextUtil.SGF_TXT_NRO_WHITE_SHORT:
                return "TEXT_WHITE_NRO_SHORT";
        }
        return null;
    }

    public String getSgfText(int key, Object[] args) {
        String textKey = getSgfTextKey(key);
        if (textKey == null) return "";
        // keys before the color texts come from the SGF resources
        String format = key < SgfTextUtil.SGF_TXT_COLOR_BLACK
                ? Utilities.getSgfString(textKey) : Utilities.getString(textKey);
        // MessageFormat fills {0}, {1} and so on from args in order; a single quote in a pattern
        // starts quoted text.
        return MessageFormat.format(format, args);
    }

    private String getSgfAnnotationTextKey(int annotation) {
        switch (annotation) {
            case 1:
                return "ANNOTATION_BAD";
            case 2:
                return "ANNOTATION_BAD_VERY";
            case 3:
                return "ANNOTATION_GOOD";
            case 4:
                return "ANNOTATION_GOOD_VERY";
            case 5:
                return "ANNOTATION_DOUBTFUL";
            case 6:
                return "ANNOTATION_INTERESTING";
            default:
                // Code 0 and any other unlisted code map to the key for no annotation.
                return "ANNOTATION_NONE";
        }
    }

    public String getSgfAnnotationText(int annotation) {
        return Utilities.getSgfString(getSgfAnnotationTextKey(annotation));
    }

    private String getSgfExceptionTextKey(int ex) {
        switch (ex) {
            case 1:
                return "EXCEPTION_MOVE_IS_PASS";
            case 2:
                return "EXCEPTION_MOVE_MISSING";
            case 3:
                return "EXCEPTION_MOVE_AT";
            case 4:
                return "EXCEPTION_ON_TOP_OF";
            case 5:
                return "EXCEPTION_ON_TOP_OF_WARNING";
            case 7:
                return "EXCEPTION_KO_AT";
            case 8:
                return "EXCEPTION_USER_AT";
            default:
                // Code 6 and any unlisted code have no key.
                return null;
        }
    }


    public String getSgfExceptionText(int ex, Object[] args) {
        // With avoid-text on, the key gets a suffix, so code 7 looks up EXCEPTION_KO_AT_SYMBOL
        // instead of EXCEPTION_KO_AT.
        String symbol = sgfSet.isAvoidText() ? "_SYMBOL" : "";
        String format = Utilities.getSgfString(getSgfExceptionTextKey(ex) + symbol);
        return MessageFormat.format(format, args);
    }
}
