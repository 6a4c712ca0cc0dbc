/*
 * Wraps one SQLiteDatabase opened through a private SQLiteOpenHelper, which creates the schema
 * from SysConst statements and migrates older versions. Callers build SQL text and run it through
 * executeSQL or executeReader, optionally inside beginTrans, commit and endTrans. They then read
 * columns with the static Cursor getters, which return 0, "" or null instead of throwing.
 * getAutoNumber and getAutoSeq derive the next keys from current table maxima, and each DAO owns
 * its connection until close() is called.
 */
package com.solnonia.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

// DAO管理クラス群
public class DAO {
 private DababaseHelper dbhelper = null;
 private SQLiteDatabase db = null;

 //コンストラクタ：読み込み専用モードでDB Open
 public DAO(Context context)
 {
  // Opening through the helper runs onCreate for a new database file, or onUpgrade when the stored
  // version is below SysConst.DB_VER.
  dbhelper = new DababaseHelper(context);
  db = dbhelper.getReadableDatabase();
 }

	//コンストラクタ：読み-書きモード選択でDB Open
	public DAO(Context context, boolean isReadWrite)
	{
		dbhelper = new DababaseHelper(context);
		if(isReadWrite) {
			db = dbhelper.getWritableDatabase();
		}else{
		 db = dbhelper.getReadableDatabase();
		}
	}

 // データーベースヘルパー：新規生成
 private class DababaseHelper extends SQLiteOpenHelper {

  public DababaseHelper(Context context) {
   super(context, SysConst.DB_NAME, null, SysConst.DB_VER);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
   // Tables are created before views so the views can reference them; empty entries in either
   // array are skipped.
   for (int i = 0; i < SysConst.CREATE_TABLE.length; i++) {
    String sql = SysConst.CREATE_TABLE[i];
    if (!sql.equals("")) {
     db.execSQL(sql);
    }
   }
   for (int i = 0; i < SysConst.CREATE_VIEW.length; i++) {
    String sql = SysConst.CREATE_VIEW[i];
    if (!sql.equals("")) {
     db.execSQL(sql);
    }
   }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

   // db:データベースのインスタンス
   // oldVersion:現在のバージョン（つまりすでに作成されたDBを作った時のバージョン）
   // newVersion:最新のバージョン

   // データ移行を伴うDBバージョンアップはココにかき込む。
   if (newVersion > oldVersion) {
    // Upgrades are cumulative. From version 1, this block and the next both run in order: they add
    // qnz_3rdfld, empty tbl_zaiko and tbl_zaikomei, then add qnz_reserved and qnz_transche. From
    // version 2, only the next block runs.
    if (oldVersion == 1) {  // データユニーク列追加
     String sql = "alter table tbl_zaikomei add column qnz_3rdfld int;";
     db.execSQL(sql);
     //データ登録は可能的しない。
     sql = "delete from tbl_zaiko;";
     db.execSQL(sql);
     sql = "delete from tbl_zaikomei;";
     db.execSQL(sql);

    }
	   if (oldVersion <= 2) {  // 在庫数管理カラム追加
		   String sql = "alter table tbl_zaikomei add column qnz_reserved int;";
		   db.execSQL(sql);
		   sql = "alter table tbl_zaikomei add column qnz_transche int;";
		   db.execSQL(sql);
	   }

   }
  }
 }

 // クローズ
 public void close()
 {
  // Calling this again after the connection is closed does nothing.
  if (db != null) {
	  if(db.isOpen()) {
		  db.close();
	  }
  }
 }

	// トランザクション開始
	public void beginTrans()
	{
		db.beginTransaction();
	}

	// コミット
	public void commit()
	{
		// This only marks the transaction as successful; the data is committed when endTrans runs.
		// An endTrans without this call rolls back everything done since beginTrans.
		db.setTransactionSuccessful();
	}

	// 　完了
	public void endTrans()
	{
		db.endTransaction();
	}

 // SQL実行
 public void executeSQL(String squery) throws Exception
 {
  db.execSQL(squery);
 }

 // SQL実行（結果をCursorで返す）
 public Cursor executeReader(String squery) throws Exception
 {
  // The caller owns the returned Cursor and must close it.
  return db.rawQuery(squery, null);
 }

	// 自動番号取得
	public String getAutoNumber(String argType) throws Exception {
		Cursor cur = null;
		String autoNumber = "";
		// 本日日付取得・フォーマット変換 (yyMMdd）
		Calendar cal = CommBase.Today();
		String hcode = CommBase.CStrCalendar(cal, "yyMMdd");

		// For any other argType, the method returns an empty string without querying.
		if ("zaiko".equals(argType)){ // 棚卸一連号の場合

			// 棚卸一連番号最大値取得SQL
			String sql = " select coalesce(max(no_zaiko), '0000000000') as this_numb from tbl_zaiko ";
			sql += " where cd_sikibetu = '%01' ";
			sql = sql.replace("%01", SysConst.S_Code.replace("'", "''"));

			try {
				// オートインクリメント取得SQL発行
				cur = executeReader(sql);

				// レコードが存在しない場合、処理中止
				if (cur.getCount() == 0) {
					cur.close();
					return "";
				}

				// １行返却されているので取り出す
				cur.moveToFirst();
				String this_numb = CDBString(cur, "this_numb");

				// 棚卸一連番号の下４桁を切り出し(数値)
				// バーコードは10桁の決まりなので1234567890 を 123456 7890 |-> 7890 をもってくる。
						String sub_numb = this_numb.substring(6, 10);
				int inumb = CommBase.intValue(sub_numb);
						Log.i("下4桁",String.valueOf(inumb));
						
				// +1 して４桁に加工
						autoNumber = String.format("%s%04d",hcode,++inumb);
						Log.i("番号",autoNumber);
			} catch (Exception ex) {
				throw ex;
			} finally {
				if (cur != null) {
					cur.close(); // まず外す
				}
			}
		}
		return autoNumber;
	}

	// 連番取得（累積最大値＋1を返す。）
	public long getAutoSeq(String argType) throws Exception {
		String sql = "";
		Cursor cur = null;
		long autoNumber;

		//　連番取得SQL
		if ("uriage".equals(argType)) { // 売上受注連番
			// coalesce makes an empty table start at 1; otherwise the result is max + 1, e.g. 41
			// gives 42.
			sql = "select (coalesce(max(no_uriage), 0) + 1) as next_seq from tbl_uriage";
			
		}else if("log_tantou".equals(argType)){ // お客様担当ログ連番
			sql = "select (coalesce(max(seq_log), 0) + 1) as next_seq from log_tantou";
		}

		// 連番取得
		try {
			// オートインクリメント取得SQL発行
			cur = executeReader(sql);

			// レコードが存在しない場合、処理中止
			if (cur.getCount() == 0) {
				cur.close();
				return -1;
			}

			// １行返却されているので取り出す
			cur.moveToFirst();
			autoNumber = cur.getLong(0);
			Log.w("ログ番号", String.valueOf(autoNumber));

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (cur != null) {
				cur.close(); // まず外す
			}
		}
		return autoNumber;
	}

	// カラムインデックス取得
	public static int Colindex(Cursor argCur,String argName) {
      // Returns -1 when the column is absent from the result set, which sends the getters below
      // into their catch so they return their default.
      return argCur.getColumnIndex(argName);
	}

	// 文字列の識別子取得
	public static String CDBString(Cursor argCur,String argName)
	{
		String result = "";
		try {
			result = argCur.getString(Colindex(argCur,argName)) ;
		} catch (Exception e) {
		}
		return result;
	}

	// 整数の識別子取得
	public static int CDBInt(Cursor argCur,String argName)
	{
		int result = 0;
		try {
			int idx_col = Colindex(argCur,argName);
			// A SQL NULL keeps the 0 default, so NULL and a stored 0 read the same; CDBInteger
			// keeps the two apart.
			if ( !argCur.isNull(idx_col) )
			{
				result = argCur.getInt(idx_col);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 整数の識別子取得（NULL対応）
	public static Integer CDBInteger(Cursor argCur,String argName)
	{
		Integer result = null;
		try {
			int idx_col = Colindex(argCur,argName);
			if ( !argCur.isNull(idx_col) )
			{
				result = argCur.getInt(idx_col);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 長整数の識別子取得
	public static long CDBLong(Cursor argCur,String argName)
	{
		long result = 0;
		try {
			int idx_col = Colindex(argCur,argName);
			if ( !argCur.isNull(idx_col) )
			{
				result = argCur.getLong(idx_col);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 小数の識別子取得
	public static double CDBDouble(Cursor argCur,String argName)
	{
		double result = 0;
		try {
			int idx_col = Colindex(argCur,argName);
			if ( !argCur.isNull(idx_col) )
			{
				result = argCur.getDouble(idx_col);
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 日時の文字列をデータ型に変化.
	public static Calendar CDBDateToCalendar(Cursor argCur,String argName){
		Calendar result = null;
		try {
			String strDate = argCur.getString(Colindex(argCur,argName));
			// The text is parsed by fixed positions as year, month, day, hour, minute and second,
			// so SQLite's datetime text fits. Date-only or shorter text gives null.
			result = CommBase.CCalendarStrDateTime(strDate);
		} catch (Exception e) {
		}
		return result;
	}

	// 日時の文字列編集（SQLite日付加工による文字列をそのまま返す）
	public static String CDBDateToStr(Cursor argCur,String argName){
		String result = "";
		try {
			result = argCur.getString(Colindex(argCur,argName));
		} catch (Exception e) {
		}
		return result;
	}

}
