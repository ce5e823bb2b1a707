/*
 * Parses an SGF date value into a list of year/month/day entries plus trailing comment text, and
 * writes them back as "YYYY-MM-DD" entries joined by commas. The string constructor first tries a
 * day.month.year style form. Otherwise it matches the shortened list syntax repeatedly, where
 * later entries inherit the year or month of the previous one. getSgfString appends any leftover
 * comment after a space. getDateFirst turns the first entry into a Date, filling an unset month or
 * day with January or the 1st.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gets and sets the date(s)
 * To use the dates value in time class, use getDateFirst() method.
 *
 */
public class GameDate extends SGFValue {

	public static class SgfDate {
		private int year;
		private int month;	// if 0 -> empty
		private int day;	// if 0 -> empty
		
		public SgfDate(int year,int month,int day) {
			this.year=year;
			this.month=month;
			this.day=day;
		}
		public int getYear() {
			return year;
		}
		public void setYear(int year) {
			this.year=year;
		}
		
		public boolean isMonthDefined() {
			return month>0;
		}
		/**
		 * Must check first isMonthDefined()
		 */
		public int getMonth() {
			return month;
		}
		public void setMonth(int month) {
			this.month=month;
		}		
		
		public boolean isDayDefined() {
			return day>0;
		}
		
		/**
		 * Must check first isDayDefined()
		 */
		public int getDay() {
			return day;
		}
		public void setDay(int day) {
			this.day=day;
		}
	}

	private ArrayList<SgfDate> dates;

	/**
	 * Two-digit years map into 1940 to 2039: "85" gives 1985 and "12" gives 2012; other lengths
	 * are returned as parsed, so "085" stays 85.
	 */
	private int toYear(String val) {
		int y=toNum(val);
		if (val.length()!=2) return y;
		if (y<40) return y+2000;
		else return y+1900;
	}

	public GameDate(int year,int month,int day) {
		dates=new ArrayList<SgfDate>();
		dates.add(new SgfDate(year,month, day));
		comment="";
	}
	
	public GameDate(Date date) {
		dates=new ArrayList<SgfDate>();
		Calendar c=Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH counts from zero, hence the +1.
		dates.add(new SgfDate(c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1, c.get(Calendar.DATE)));
		comment="";
	}	

	/*
	 * \d{2}(?:.|-|:)\d{2}(?:.|-|:)\d{4}
	 * 
	 */
	public GameDate(String sgfValue) {
		dates=new ArrayList<SgfDate>();
		sgfValue=sgfValue.trim();

		int y=-1,m=0,d=0;
		// naive handling of european nonstandard dates
		Matcher nomatch=rnonstd.matcher(sgfValue);
		if (nomatch.lookingAt()) {
			m=toNum(nomatch.group(1));
			d=toNum(nomatch.group(2));
			y=toNum(nomatch.group(3));

			// A first number above 12 cannot be a month, so the first two numbers are swapped:
			// "25.12.2005" gives month 12, day 25.
			if (m>12) {
				int w=m;
				m=d;
				d=w;
			}

			dates.add(new SgfDate(y,m,d));
			comment="";
			if (nomatch.end()<sgfValue.length()) {
				comment=sgfValue.substring(nomatch.end());
			}
			sgfValue=null;
		} else {
			Matcher match=rp.matcher(sgfValue);
			while (sgfValue!=null && match.lookingAt()) {
				// A full entry is read when no year or month is known yet, when the first number
				// has more than two digits, or when three parts appear. Otherwise two parts mean
				// month and day in the current year, and one part replaces the day if one is set,
				// else the month, else the year. Example: "1999-12-25,26" gives 1999-12-25 and
				// 1999-12-26, and "2001-05,07" gives 2001-05 and 2001-07.
				if (y<0 || m==0 ||match.group(1).length()>2 || match.group(3)!=null) {
					y=toYear(match.group(1));
					m=0;
					d=0;
					if (match.group(2)!=null) {
						m=toNum(match.group(2));
						if (match.group(3)!=null) {
							d=toNum(match.group(3));
						}
					} else {
						// A lone first number below 1000 is not taken as a year and no date is
						// added. Two-digit numbers never reach this case, because toYear has
						// already lifted them to 1940 or later.
						if (y<1000 && dates.isEmpty()) {
							// not a valid date
							comment=sgfValue;
							sgfValue=null;
							break;
						}
					}
				} else if (match.group(2)!=null) {
					m=toNum(match.group(1));
					d=toNum(match.group(2));
				} else if (d>0){
					d=toNum(match.group(1));
				} else if (m>0){
					m=toNum(match.group(1));
				} else {
					y=toYear(match.group(1));
				}

				dates.add(new SgfDate(y,m, d));

				sgfValue=sgfValue.substring(match.end());
				// Group 4 is the trailing comma; without it the list ends here.
				if (match.group(4)==null) break;
				
				match=rp.matcher(sgfValue);
			}
			// Whatever is left of the input after the last matched entry becomes the comment.
			comment=sgfValue;
			sgfValue=null;
		}
		if (comment!=null) {
			comment=comment.trim();
		} else {
			comment="";
		}
	}

	private String format(int nro,int len) {
		// Pads with leading zeros by adding 1000000 and keeping the last len digits: format(5,2)
		// turns "1000005" into "05", and format(1999,4) turns "1001999" into "1999".
		return Integer.toString(nro+1000000).substring(7-len);
	}
	
	public String getDatesString() {
		StringBuilder sb=new StringBuilder();
		for (int ct=0;ct<dates.size();ct++) {
			SgfDate date=dates.get(ct);
			if (ct>0) sb.append(",");
			sb.append(format(date.getYear(),4));
			if (date.isMonthDefined()) {
				sb.append("-");
				sb.append(format(date.getMonth(),2));

				if (date.isDayDefined()) {
					sb.append("-");
					sb.append(format(date.getDay(),2));

				}
			}
		}
		return sb.toString();
	}
	public String getSgfString() {
		StringBuilder sb=new StringBuilder(getDatesString());

		if (comment.length()>0) {
			if (sb.length()>0) sb.append(" ");
			sb.append(comment);
		}
		return sb.toString();
	}
	
	public ArrayList<SgfDate> getDates() {
		return dates;
	}

	public SgfDate getSgfDateFirst() {
		if (dates.isEmpty()) return null;
		return dates.get(0);
	}

	public Date getDateFirst() {
		if (dates.isEmpty()) return null;
		SgfDate date=dates.get(0);
		Calendar cal=GregorianCalendar.getInstance();
		cal.clear();
		// Unset month and day fall back to January and the 1st. clear() beforehand zeroes the
		// time-of-day fields, so the result is midnight in the default time zone.
		cal.set(date.getYear(), Math.max(date.getMonth()-1,0), Math.max(date.getDay(),1));
		return cal.getTime();	
	}

	private static final String nonstd="(\\d{2})(?:\\.|-|:)(\\d{2})(?:\\.|-|:)(\\d{4})";
	private static final Pattern rnonstd=Pattern.compile(nonstd, Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the first number, groups 2 and 3 are the optional second and third numbers, and
	 * group 4 is a trailing comma that signals another entry follows.
	 */
	private static final String p="(\\d{1,4})(?:[\\.-](\\d{1,2})(?:[\\.-](\\d{1,2}))?)?(\\,)?";
	private static final Pattern rp=Pattern.compile(p, Pattern.CASE_INSENSITIVE);
	public String toString() {
		return getSgfString();
	}
}
