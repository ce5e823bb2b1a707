/*
 * Parses the free text of an SGF date value into year/month/day entries plus a trailing comment,
 * and formats them back as comma-separated YYYY[-MM[-DD]]. The string constructor tries four
 * layouts in turn: a day, month name and year; a day range within one month; numeric D.M.Y with a
 * year above 31; and a list of YYYY-MM-DD items with short continuations. Text that no layout
 * consumes becomes the comment. A zero month or day means "not given", and getDatesString prints
 * fields accordingly.
 */
package net.alromex.sgf.property;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameDate extends SGFValue
{
  /**
   * Mutable holder. toString always prints all three fields zero-padded (for example 2004-00-00),
   * unlike getDatesString.
   */
  public static class SgfDate
  {
    private int year;
    private int month; // Zero if not specified
    private int day; // Zero if not
    public SgfDate(int y, int m, int d)
    {
      year = y;
      month = m;
      day = d;
    }
    public int getYear()
    {
      return year;
    }
    public void setYear(int y)
    {
      year = y;
    }
    public boolean isMonthDefined()
    {
      return month>0;
    }
    public int getMonth()
    {
      return month;
    }
    public void setMonth(int m)
    {
      month = m;
    }
    public boolean isDayDefined()
    {
      return day>0;
    }
    public int getDay()
    {
      return day;
    }
    public void setDay(int d)
    {
      day = d;
    }
    public String toString()
    {
      return String.format("%04d-%02d-%02d", year, month, day);
    }
  }
  /**
   * Returned directly by getDates, so callers see and can change this list.
   */
  private ArrayList<SgfDate> dates = new ArrayList<SgfDate>();

  /**
   * For example, "3rd March 2004" gives day "3", separator "rd ", name "March" and year "2004".
   */
  private static final String british = "(\\d{1,2})(?:\\.|-|:|/| |st |nd |rd |th )([\\p{Ll}\\p{Lu}\\p{Lm}\\p{Lo}]{3,})(?:\\.|-|:|/| )(\\d{2,4})";
  private static final Pattern rbritish = Pattern.compile(british, Pattern.CASE_INSENSITIVE);
    
  /**
   * Keys are lowercase prefixes of three or four characters; the constructor tries a
   * four-character prefix first.
   */
  static final ImmutableMap<String,Integer> monthNameMap = new ImmutableMap.Builder<String,Integer>()
  .put("jan", 1) // English
  .put("tam", 1) // Finnish
  .put("jaa", 1) // Estonian
  
  .put("\u044f\u043d\u0432",  1) //    [Russian
  .put("gen",  1) //    [Italian
  .put("ene",  1) //    [Spanish
  .put("oca",  1) //    [Turkish
  .put("sty", 1) //    [Polish 
   
  .put("feb",  2) //    [English
  .put("hel",  2) //    [Finnish
  .put("vee",  2) //    [Estonian
  .put("\u0444\u0435\u0432",  2) //    [Russian
  .put("f\u00e9v",  2) //    [French
  .put("fep",  2)
  .put("fev",  2) //    [Portuguese
  .put("lut",  2) //    [Polish 
  
  .put("mar", 3) //    [English
  .put("maa", 3) //    [Finnish
  .put("m\u00e4r",  3) //    [German
  .put("\u043c\u0430\u0440",  3) //    [Russian
  .put("mer",  3)
   
  .put("apr",  4) //    [English
  .put("huh", 4) //    [Finnish
  .put("\u0430\u043f\u0440",  4) //    [Russian
  .put("avr",  4) //    [French
  .put("kwi",  4) //    [Polish 
  .put("abr",  4) //    [Spanish
  
  .put("may",  5) //    [English
  .put("tou",  5) //    [Finnish
  .put("mai",  5) //    [French
  .put("\u043c\u0430\u0439",  5) //    [Russian
  .put("mag",  5) //    [Italian
  .put("maj",  5) //    [Polish 
  
  .put("jun",  6) //    [English
  .put("kes",  6) //    [Finnish
  .put("juu",  6) //    [Estonian
  .put("\u0438\u044e\u043d",  6) //    [Russian
  .put("giu",  6) //    [Italian
  .put("jui",  6) //    [French
  .put("cze",  6) //    [Polish 
  
  .put("jul",  7) //    [English
  .put("hei",  7) //    [Finnish
  .put("juul",  7) //    [Estonian
  .put("juil",  7) //    [French
  .put("\u0438\u044e\u043b",  7) //    [Russian
  .put("lug",  7) //    [Italian
  .put("lip",  7) //    [Polish 
  
  .put("aug",  8) //    [English & German
  .put("elo",  8) //    [Finnish
  .put("\u0430\u0432\u0433",  8) //    [Russian
  .put("ago",  8) //    [Italian & Portuguese
  .put("ao\u00fb",  8) //    [French]
  .put("sie",  8) //    [Polish 
  
  .put("sep",  9) //    [English & French]
  .put("syy",  9) //   [Finnish
  .put("\u0441\u0435\u043d",  9) //   [Russian
  .put("set",  9) //   [Portuguese
  .put("wrz",  9) //    [Polish 
  
  .put("oct",  10) //    [English]
  .put("lok",  10) //    [Finnish
  .put("\u043e\u043a\u0442",  10) //    [Russian
  .put("ott",  10) //    [Italian]
  .put("okt",  10)
  .put("pa\u017A",  10) //    [Polish
  
  .put("nov",  11) //    [English]
  .put("marr",  11) //    [Finnish
  .put("\u043d\u043e\u044f",  11) //    [Russian
  .put("lis", 11) //    [Polish 
  
  .put("dec",  12) //    [English]
  .put("jou",  12) //    [Finnish
  .put("det",  12) //    [Estonian
  .put("\u0434\u0435\u043a",  12) //    [Russian
  .put("dic",  12) //    [Italian & Spanish]
  .put("d\u00e9c",  12) //    [French]
  .put("des",  12)
  .put("dez",  12) //    [German & Portuguese
  .put("gru", 12) //    [Polish 
  .build();
  
  /**
   * Three numbers separated by . - : / or a space, such as "12/25/1998".
   */
  private static final String nonstd = "(\\d{1,2})(?:\\.|-|:|/| )(\\d{1,2})(?:\\.|-|:|/| )(\\d{2,4})";
  private static final Pattern rnonstd = Pattern.compile(nonstd, Pattern.CASE_INSENSITIVE);

  /**
   * For example, "3-5.6.2004" gives days 3 and 5 of month 6, year 2004.
   */
  private static final String simpleRange = "(\\d{1,2})-(\\d{1,2})(?:\\.|:|/| )(\\d{1,2})(?:\\.|:|/| )(\\d{2,4})";
  private static final Pattern rsimpleRange = Pattern.compile(simpleRange, Pattern.CASE_INSENSITIVE);

  /**
   * One list item, such as "1996-05-06" or a short "07", with an optional trailing comma that
   * continues the list.
   */
  private static final String p ="(\\d{1,4})(?:[\\.-](\\d{1,2})(?:[\\.-](\\d{1,2}))?)?(\\,)?";
  private static final Pattern rp = Pattern.compile(p, Pattern.CASE_INSENSITIVE);
  
  /**
   * Only two-digit strings are shifted: "39" gives 2039, "40" gives 1940, and "039" stays 39.
   */
  private int toYear(String val)
  {
    int y = toNum(val);
    if (val.length() != 2)
      return y;
    if (y < 40)
      return y + 2000;
    return y + 1900;
  }
  
  public GameDate(int y, int m, int d)
  {
    dates.add(new SgfDate(y, m, d));
    comment="";
  }
  /**
   * Calendar months are zero-based, hence +1; the default time zone decides the day.
   */
  public GameDate(Date date)
  {
    Calendar c = Calendar.getInstance();
    c.setTime(date);
    dates.add(new SgfDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)));
    comment="";
  }
  
  
  public GameDate(String sgfValue)
  {
    sgfValue = sgfValue.trim();
    int y = -1;
    int m = 0;
    int d = 0;
    
    Matcher britmatch = rbritish.matcher(sgfValue);
    // lookingAt anchors the match at the start but allows trailing text, which later becomes the
    // comment.
    if (britmatch.lookingAt())
    {
      do
      {
        d = toNum(britmatch.group(1));
        String mm = britmatch.group(2).toLowerCase();
        Integer mmInt;
        // Trying four characters first makes "juillet" map through "juil" to 7 rather than through
        // "jui" to 6. A name matching no key falls back to month 1.
        if (mm.length() > 3)
          mmInt = monthNameMap.get(mm.substring(0, 4));
        else
          mmInt = null;
        if (mmInt == null)
          mmInt = monthNameMap.get(mm.substring(0, 3));
        m = mmInt != null ? mmInt : 1;
        y = toNum(britmatch.group(3));
        // Two-digit years: 98 gives 1998, 30 gives 2030.
        if (y < 100)
        {
          if (y > 30)
            y += 1900;
          else
            y += 2000;
        }
        dates.add(new SgfDate(y, m, d));
        comment="";
        if (britmatch.end() < sgfValue.length())
        {
          comment=sgfValue.substring(britmatch.end());
        }
        // Null marks the input as consumed, so the fallback after the branches does not overwrite
        // the comment.
        sgfValue = null;
      }
      while (false);
    }
    else
    {
      Matcher ramatch = rsimpleRange.matcher(sgfValue);
      if (ramatch.lookingAt())
      {
        do
        {
          d = toNum(ramatch.group(1));
          int d2 = toNum(ramatch.group(2));
          m = toNum(ramatch.group(3));
          y = toNum(ramatch.group(4));
          // In this branch 29 gives 2029, and 30 to 99 give 1930 to 1999.
          if (y < 30)
            y += 2000;
          else if (y < 100)
            y += 1900;
          dates.add(new SgfDate(y, m, d));
          dates.add(new SgfDate(y, m, d2));
          comment="";
          if (ramatch.end() < sgfValue.length())
          {
            comment=sgfValue.substring(ramatch.end());
          }
          sgfValue = null;
        }
        while(false);
      }
      else
      {
        Matcher nomatch = rnonstd.matcher(sgfValue);
        
        // Year of a D.M.Y style date, -1 if there is none
        int yy = (nomatch.lookingAt()) ? toNum(nomatch.group(3)) : -1; 
        
        // A third number above 31 cannot be a day, so it is taken as the year. "12.05.03" gives 3
        // and falls through to the list parser.
        if (yy > 31) // Some explicit format detected
        {
          do 
          {
            // The first number is read as the month and swapped with the day when above 12.
            // "25.12.1998" gives month 12, day 25.
            m = toNum(nomatch.group(1));
            d = toNum(nomatch.group(2));
            y = yy;
            if (y < 100)
              y += 1900;
            if (m > 12) // Mixed up day/month positions, fix things
            {
              int w = m; m = d; d = w;
            }
            
            dates.add(new SgfDate(y, m, d));
            comment="";
            if (nomatch.end() < sgfValue.length())
            {
              comment=sgfValue.substring(nomatch.end());
            }
            sgfValue = null;
          }
          while (false);
        }
        else
        {
          Matcher match = rp.matcher(sgfValue);
          
          while (sgfValue != null && match.lookingAt())
          {
            // A continuation item follows an earlier full date. "1996-05-06,07" gives day 7, so
            // the second date is 1996-05-07; "1996-05-06,07-08" gives month 7, day 8.
            if (y >= 0 && m != 0 && match.group(1).length() <= 2 && match.group(3) == null)
            {
              // month.day or day.month notation detection
              if (match.group(2) != null)
              {
                m = toNum(match.group(1));
                d = toNum(match.group(2));
              }
              else if (d > 0)
              {
                d = toNum(match.group(1));
              }
              else if (m > 0)
              {
                m = toNum(match.group(1));
              }
              else
              {
                y = toYear(match.group(1));
              }
            }
            else // Numbers separated by . or - must be YYYY[?MM[?DD]]
            {
              y = toYear(match.group(1));
              // Breaking leaves sgfValue unconsumed, so the rest becomes the comment while the
              // dates already added stay.
              if (y > 2050)
                break; // Year too big
              m = 0;
              d = 0;
              if (match.group(2) != null)
              {
                m = toNum(match.group(2));
                if (match.group(3) != null)
                {
                  d = toNum(match.group(3));
                }
              }
              else
              {
                // A bare number under 1000 as the first item is not taken as a year. For example,
                // "5 rounds" becomes the whole comment.
                if (y < 1000 && dates.isEmpty()) // Most likely not a year
                  break;
              }
            }
            dates.add(new SgfDate(y, m, d));
            // Consumes the matched item; with no comma the loop ends, and the remainder becomes
            // the comment.
            sgfValue = sgfValue.substring(match.end());
            if (match.group(4) == null)
              break; // No comma, no more dates
            // Matches again from the start of the remaining text. A space after the comma stops
            // the list, so " 07" ends up in the comment.
            match.reset(sgfValue);
          }
        }
      }
    }
    if (sgfValue != null)
    {
      comment = sgfValue;
    }
    if (comment != null)
      comment = comment.trim();
    else
      comment = "";
  }

  /**
   * Adding 1000000 pads with zeros, then the last len digits are kept. format(5,2) turns "1000005"
   * into "05", and format(2004,4) gives "2004".
   */
  private String format(int nro, int len)
  {
    return Integer.toString(1000000 + nro).substring(7-len);
  }
  
  /**
   * A month is printed only when defined, and a day only when the month is also printed.
   */
  public String getDatesString()
  {
    StringBuilder sb = new StringBuilder();
    for (int ct = 0; ct < dates.size(); ct++)
    {
      SgfDate date = dates.get(ct);
      if (ct>0)
        sb.append(",");
      sb.append(format(date.getYear(), 4));
      if (date.isMonthDefined())
      {
        sb.append("-");
        sb.append(format(date.getMonth(), 2));
        if (date.isDayDefined())
        {
          sb.append("-");
          sb.append(format(date.getDay(), 2));
        }
      }
    }
    return sb.toString();
  }
  
  public String getSgfString()
  {
    StringBuilder sb = new StringBuilder(getDatesString());
    if (comment.length() > 0)
    {
      if (sb.length()>0)
        sb.append(" ");
      sb.append(comment);
    }
    return sb.toString();
  }
  
  public ArrayList<SgfDate> getDates()
  {
    return dates;
  }
  
  public SgfDate getSgfDateFirst()
  {
    if (dates.isEmpty())
      return null;
    return dates.get(0);
  }
  
  /**
   * Returns midnight in the default time zone. A missing month becomes January and a missing day
   * becomes the 1st.
   */
  public Date getDateFirst()
  {
    if (dates.isEmpty())
      return null;
    SgfDate date = dates.get(0);
    Calendar cal = GregorianCalendar.getInstance();
    cal.clear();
    cal.set(date.getYear(), Math.max(date.getMonth()-1, 0), Math.max(date.getDay(),1));
    return cal.getTime();
  }
  
  public String toString()
  {
    return getSgfString();
  }
  
}
