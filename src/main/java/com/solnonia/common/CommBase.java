/*
 * Static conversion helpers shared by the database and system layers. They test numeric text,
 * parse and format numbers, build SQL literal text, turn fixed-position date text into Calendar
 * objects, and read typed values from JSON. Many of them swallow their exceptions and return a
 * fallback of 0, an empty string or null, so callers must treat that fallback as invalid or
 * missing input. No state is kept: each method uses only its arguments and the current clock.
 */
package com.solnonia.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

// 新スキル基底クラス群
/* 新スキル基底クラス群
 *	1.CommBase.java 全期間共通サブ・ファンクション群基底クラス。
 *				SysComm,DAOクラスより、より低位に配置し、それぞれから参照させる。
 */
public class CommBase {

	// JAVAの正規表現による存在判定
	public static boolean isNumber(String num) {
		// 正規表現「0-9」が出現回数1回以上の場合に、true
		String regex = "^-?[0-9]*\\.?[0-9]+$";
		// The pattern takes an optional minus sign, optional digits, an optional dot and at least
		// one trailing digit. So "12", "-3.5" and ".5" pass, while "5.", "1e3" and "" fail; the ^
		// and $ anchors make find() test the whole string.
		Pattern p = Pattern.compile(regex);
		// A null argument throws NullPointerException here.
		Matcher m = p.matcher(num); 
		return (m.find());
	}

  // 未入力時、OKの数値判定
  public static boolean isNum_NotBlank(String num) {
    boolean isNum = false;
    // Blank text counts as valid, but a null argument throws NullPointerException from equals.
    if(num.equals("")) {
      isNum = true;
    }else{
      // JAVAの正規表現による存在判定
      // 正規表現「0-9」が出現回数1回以上の場合に、true
      String regex = "^-?[0-9]*\\.?[0-9]+$";
      Pattern p = Pattern.compile(regex);
      Matcher m = p.matcher(num);
      isNum = m.find();
    }
    return isNum;
  }

	// 数値形文字列->数値
	public static int intValue(String a_str) {
		int i = 0;
		try {
			// Non-numeric, decimal ("12.5"), out-of-range or null text all raise
			// NumberFormatException and leave the result at 0.
			i = Integer.parseInt(a_str);
		} catch (NumberFormatException e) {
		}
		return i;
	}

	// 数値形文字列->数値(空文字時null)
	public static Integer IntegerValue(String a_str) {
		Integer i = null;
		try {
			// Empty text gives null without parsing, and unparsable text also gives null. A null
			// argument throws NullPointerException, which this catch does not cover.
			if (!a_str.equals("")) {
				i = Integer.parseInt(a_str);
			}
		} catch (NumberFormatException e) {
		}
		return i;
	}

	// 移送文字列への加工
	public static String getString(String a_str) {
		String strRet = "";
		// Null and empty both map to "", so callers never receive null.
		if (!(a_str == null || a_str.length() == 0)) {
			strRet = a_str.trim();
		}
		return strRet;
	}

	// Int to String 変換
	public static String CNStr_NullZero(int a_int) {
		String str = "0";
		try {
			str = String.valueOf(a_int);
		} catch (Exception e) { // 何もしない
		}
		return str;
	}

  // Integer to String 変換 null=''
  public static String CNString(Integer a_int) {
    String str = "";
    try {
      if(a_int != null) {
        str = String.valueOf(a_int);
      }
    } catch (Exception e) { // 何もしない
    }
    return str;
  }

  // 文字列(空時null) to DB用文字列 変換
  public static String CDBStrNull(String argVal) {
    String result = "";
    // Whitespace-only text also becomes the bare SQL keyword null; a null argument throws from
    // trim().
    if(argVal.trim().equals("")) {
      result = "null";
    }else{
      // Single quotes are doubled so the value stays one SQL literal, e.g. it's becomes 'it''s'.
      result = "'" + argVal.trim().replace("'", "''") + "'" ;
    }
    return result;
  }

  // Integer(Null許可) to DB用数値文字列 変換
  public static String CDBIntegerNull(Integer argVal) {
    String result = "";
    if(argVal == null) {
      result = "null";
    }else {
      result = String.valueOf(argVal);
    }
    return result;
  }

  // yyyy/mm/dd より カレンダーへ変換
  public static Calendar CCalendarStrDate(String argStrl) {
    Calendar resCal = Calendar.getInstance();;
    try {
      // Fields are read by fixed position, so the separators may be any character. Text shorter
      // than 10 characters, or with non-digits at those positions, drops to the catch and yields
      // null.
      int year = Integer.parseInt(argStrl.substring(0, 4));
      int month = Integer.parseInt(argStrl.substring(5, 7));
      int day = Integer.parseInt(argStrl.substring(8, 10));
      // clear() zeroes the time fields left by getInstance(), so the result is midnight of the
      // given day; the month is shifted to Calendar's zero-based range.
      resCal.clear();
      resCal.set(year,month -1 , day);
    } catch (Exception e) {
      resCal = null;
    }
    return resCal;
  }

  // yyyy/mm/dd hh:mi:ss より カレンダーへ変換
  public static Calendar CCalendarStrDateTime(String argStrl) {
    Calendar resCal = Calendar.getInstance();;
    try {
      int year  = Integer.parseInt(argStrl.substring(0, 4));
      int month = Integer.parseInt(argStrl.substring(5, 7));
      int day   = Integer.parseInt(argStrl.substring(8, 10));
      // Time fields sit at positions 11, 14 and 17, so the text must be at least 19 characters
      // long.
      int hour  = Integer.parseInt(argStrl.substring(11, 13));
      int min   = Integer.parseInt(argStrl.substring(14, 16));
      int sec   = Integer.parseInt(argStrl.substring(17, 19));
      resCal.clear();
      resCal.set(year, month - 1, day);
      resCal.set(Calendar.HOUR_OF_DAY, hour);
      resCal.set(Calendar.MINUTE, min);
      resCal.set(Calendar.SECOND, sec);
    } catch (Exception e) {
      resCal = null;
    }
    return resCal;
  }

  // カレンダー型から、文字列型への変換
  public static String CStrCalendar(Calendar argCal , String argDFmt){
    // The pattern follows SimpleDateFormat syntax and uses the default locale and time zone.
    return new SimpleDateFormat(argDFmt).format(argCal.getTime());
  }

  // 本日を返す。
  public static Calendar Today() {
    return Calendar.getInstance();
  }

  // 指定日＋n日 を返す。
  public static Calendar AddDay(Calendar tgCal,int addDay) {
    // 渡し日付が空の場合、当日を基準にする。
    Calendar calDate = Calendar.getInstance();
    if(tgCal != null) {
      // The passed Calendar itself is changed and returned, so the caller's object moves by
      // addDay. Only a null argument gets a fresh instance set to now.
      calDate = tgCal;
    }
    // Negative values go back in time, and Calendar carries the change across month and year
    // boundaries.
    calDate.add(Calendar.DAY_OF_MONTH ,addDay);
    return calDate;
  }

  // 年月日文字列 -> Calendar型に変換
  public static Calendar createDate(String yyyy,String mm,String dd){
    Calendar calDate = Calendar.getInstance();
    try {
      calDate.clear();
      calDate.set(Calendar.YEAR , Integer.parseInt(yyyy));
      // Calendar is lenient by default, so out-of-range parts roll over, e.g. dd "32" in a 31-day
      // month becomes the next month's first day.
      calDate.set(Calendar.MONTH , Integer.parseInt(mm) -1);
      calDate.set(Calendar.DATE , Integer.parseInt(dd));
    } catch (Exception e) {
      calDate = null;
    }
    return calDate;
  }

  // Calendar型->Date型に変換
  public static Date CDateToCal(Calendar argCal){
    return argCal.getTime();
  }

  // Date型->Calendar型に変換
  public static Calendar CCalToDate(Date argDate){
    Calendar calDate = Calendar.getInstance();
    try {
      // A null Date throws inside setTime, and the catch turns that into a null result.
      calDate.setTime(argDate);
    } catch (Exception e) {
      calDate = null;
    }
    return calDate;
  }

	// JASONオブジェクトより、文字列席付取得
	public static String CJSONString(JSONObject argJson, String argName) {
		String result = "";
		try {
			// isNull is true both for a missing key and for JSON null, so either keeps the empty
			// default. Type errors and a null JSONObject are swallowed the same way.
			if( !argJson.isNull(argName) ){
				result = argJson.getString(argName).trim();
			}
		} catch (Exception e) {
		}
		return result;
	}

	// JASONオブジェクトより、整数席付取得
	public static int CJSONInt(JSONObject argJson, String argName) {
		int result = 0;
		try {
			if( !argJson.isNull(argName) ){
				result = argJson.getInt(argName);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// JASONオブジェクトより、整数席付取得
	public static Integer CJSONInteger(JSONObject argJson, String argName) {
		Integer result = null;
		try {
			if( !argJson.isNull(argName) ){
				// Unlike CJSONInt this returns null rather than 0, so callers can tell an absent
				// field from a real zero.
				result = argJson.getInt(argName);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// JASONオブジェクトより、整数席付取得
	public static long CJSONLong(JSONObject argJson, String argName) {
		long result = 0;
		try {
			if( !argJson.isNull(argName) ){
				result = argJson.getLong(argName);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// JASONオブジェクトより、実息付取得
	public static double CJSONDouble(JSONObject argJson, String argName) {
		double result = 0;
		try {
			if( !argJson.isNull(argName) ){
				result = argJson.getDouble(argName);
			}
		} catch (Exception e) {
		}
		return result;
	}

}
