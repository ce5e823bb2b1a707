/*
 * Parses an SGF main time value into seconds. The value is either a plain number of seconds, or
 * hours with optional minutes and seconds, marked by ':' or by the unit words and other hour
 * markers in the pattern. Text after the match is kept as a comment. getSgfString writes the
 * seconds as a double, followed by the comment.
 */
package net.alromex.sgf.property;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.SGFUtil;

public class GameTime extends SGFValue {

	private double time;

	private static final String h="(?:\\:|\ubd84|\uc2dc\uac04|h(?:our(?:s)?)?)";
	private static final String mm="(?:\\:|\\.|m(?:in(?:ute(?:s)?)?)?)?";
	private static final String s="(?:s(?:ec(?:cond(?:s)?)?)?)?";
	private static final String sp="(?:\\s*)";
	
	// either a plain number of seconds, or hours, minutes and seconds
	private static final String p="((?:\\d+)(?:\\.(?:\\d*))?)(?:$|(?=\\s)(?!"+sp+"(?:"+h+"|m|s)))|"
				+"(?:(\\d+)"+sp+h+sp+"(?:(\\d+)"+sp+mm+sp+"(?:(\\d+)"+sp+s+")?)?)";
	private static final Pattern rp=Pattern.compile(p, Pattern.CASE_INSENSITIVE);
	
	public GameTime(String sgfValue) {
		sgfValue=sgfValue.trim();
		
		time=0;
		Matcher m=rp.matcher(sgfValue);
		if (m.lookingAt()) {
			comment=sgfValue.substring(m.end());
			if (m.group(1)!=null) {
				String val=m.group(1);
				if (val.length()>0) {
					try {
						time=Double.parseDouble(val);
					} catch (NumberFormatException err) {
						SGFUtil.printLog("Number error in time",err);
					}
				}
			} else if (m.group(2)!=null) {
				// Example: "1:30" gives 3600 + 1800 = 5400 seconds, and "1h 30m 15s" gives 5415.
				try {
					String val=m.group(2);
					if (val.length()>0) {
						time=Integer.parseInt(val)*60*60d;
					}
					String val2=m.group(3);
					if (val2!=null && val2.length()>0) {
						time+=Integer.parseInt(val2)*60d;
					}
					String val3=m.group(4);
					if (val3!=null && val3.length()>0) {
						time+=Integer.parseInt(val3);
					}
				} catch (NumberFormatException err) {
					SGFUtil.printLog("Number error in time",err);
				}
			}
		} else {
			comment=sgfValue;
		}
		sgfValue=null;
		if (comment!=null) {
			comment=comment.trim();
		} else {
			comment="";
		}
	}
	
	public String getSgfString() {
		StringBuilder sb=new StringBuilder();
		// A zero time writes nothing, so a zero value comes back as empty text; 5400 is written as
		// "5400.0".
		if (time>0) sb.append(time);
		if (comment!=null && comment.length()>0) {
			if (sb.length()>0) sb.append(" ");
			sb.append(comment);
		}
		return sb.toString();
	}
	
	/**
	 * Game time in seconds.
	 */
	public double getGameTime() {
		return time;
	}

	public String toString() {
		return getSgfString();
	}
}
