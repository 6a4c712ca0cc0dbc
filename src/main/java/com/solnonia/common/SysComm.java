/*
 * Static helpers for the Android screens: progress, toast and alert dialogs, password checks, a
 * schema check, network state tests, settings kept in default SharedPreferences, an HTTP GET
 * returning the body, and SQL builders that limit listed products by office. Settings live in
 * static SysConst fields. read_ConfigData or write_ConfigData loads S_Code and Server_Url, and
 * set_SeverURLAdr derives AppSv_Url from Server_Url, so it must run after Server_Url changes.
 * hasRowTrasyhData counts office-specific rows, and its result selects which query
 * makeTgsyh_SelectSQL builds.
 */
package com.solnonia.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.solnonia.mkiismapp.BuildConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// システム共通処理
public final class SysComm {

 // プログレスダイアログ表示
 public static void ShowProgressDlg(ProgressDialog pgsDlg,String title,String msg){
  // The caller creates the ProgressDialog; this only sets its text and shows it, and
  // CloseProgressDlg dismisses it.
  pgsDlg.setTitle(title);
  pgsDlg.setMessage(msg);
  pgsDlg.show();
 }

	// プログレスダイアログ消去
	public static void CloseProgressDlg(ProgressDialog pgsDlg)
	{
		// A null or already hidden dialog is ignored, so this can be called on every exit path.
		if (pgsDlg != null){
			if(pgsDlg.isShowing()){
				pgsDlg.dismiss();
			}
		}
	}

	// メッセージ表示
	public static void ShowToast(Context context, String msg)
	{
		Toast ts = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		ts.setGravity(8, 0, 0);
		ts.show();
	}

 // メッセージ表示
	public static void ShowMessage(Context context, String title, String msg)
	{
		// A background task's catch calls this too: the dialog is then shown on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// The posted call reruns this method on the main looper, where the check passes and
			// the dialog is built.
			new Handler(Looper.getMainLooper()).post(() -> ShowMessage(context, title, msg));
			return;
		}
		AlertDialog.Builder altDlg = new AlertDialog.Builder(context);
		 altDlg.setTitle(title);
		 altDlg.setMessage(msg);
		 altDlg.setPositiveButton("OK", null);
		 altDlg.show();
	}

 // メッセージ表示：擬似画面ロック化（肯定否定２択）
 public static void ShowConfirmMsg(Context context,String title,String msg,DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder altDlg = new AlertDialog.Builder(context);
		altDlg.setTitle(title);
		altDlg.setMessage(msg);
		// Both buttons share one listener, which tells them apart by its which argument,
		// DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
		altDlg.setPositiveButton("YES",listener);
		altDlg.setNegativeButton("NO",listener);
		altDlg.show();
	}

	// ユーザーパスワード判定（マスタオペは管理者以外不可）
	public static boolean isAuthPwd(String argPwd,boolean admmode)
	{
		boolean isPwd;
		isPwd = false;
		// The administrator value passes in both modes. The staff value passes only when admmode
		// is false, and any other text fails.
		if ("<ADMIN_PASSWORD>".equals(argPwd))	{						//　管理者
			isPwd = true;
		}else{
			if(admmode){
				isPwd = false;
			}else if("<STAFF_PASSWORD>".equals(argPwd)) {	//　従業員
				isPwd = true;
			}
		}
		return isPwd;
	}

 // DB構成検証
 public static boolean Validator_DB(Context context)
	{
		boolean res = false;
		// The finally block closes both the cursor and this DAO on every return path inside the
		// try.
		DAO db = new DAO(context);
		Cursor cur = null;
	 // テーブル存在チェック SQL実行（内部システムテーブルのフィルタ）
	 String sql = "select * from sqlite_master where  type='table' ";
	 // android_metadata is left out because Android adds it to each database, so the count covers
	 // only the application's tables.
	 sql += " and name <> 'android_metadata' ";
	 try {
			cur = db.executeReader(sql); //select

			//データの存在チェックおよびテーブルの内容取得
			int cnt_tbl = cur.getCount();
			String msg = "";

			//テーブル構成数チェック
			if (cnt_tbl != SysConst.DROP_TABLE.length){
				msg = "データベースが不正な状態です。"+ "\n";
				msg += "テーブル数：" + String.valueOf(cnt_tbl);
				msg += "\n正常テーブル数"	 + String.valueOf(SysConst.DROP_TABLE.length);
				SysComm.ShowMessage(context,"DBエラー",msg);
				return res; // false
			}
			// テーブル名チェック とりあえずコンソールに表示
			cur.moveToFirst();
   		// Table names are only printed; they are not compared against any expected list.
   		while(cur.isAfterLast() == false){
				String nm_tbl = DAO.CDBString(cur,"name");
				msg = "テーブル名：" + nm_tbl ;
				System.out.println(msg);
				cur.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
			String msg = "例外：" + e.getMessage();
			// Any failure in the query or cursor reading is shown in a dialog and reported as
			// false.
			SysComm.ShowMessage(context,"例外発生",msg);
			return res; // false
		}finally{
	   	if(cur != null)	{
	   		cur.close(); // まず外す
	   	}
			db.close();
		}
		res = true;
		return res; // true
	}

 // ネットワーク接続チェック
 public static boolean isConnNetwork(Context context)
 {
  boolean isCon = false;
   // システムサービスの取得
   ConnectivityManager cm = (ConnectivityManager)
   context.getSystemService(Context.CONNECTIVITY_SERVICE);
   NetworkInfo info = cm.getActiveNetworkInfo();
  // A null info means there is no active network, which counts as not connected.
  if (info != null && info.isConnected()) {
   isCon = true;
  }
  return isCon;
 }

 // WIFI接続チェック
 public static boolean isConnWifi(Context context)
 {
  boolean isCon = false;

   // システムサービスの取得
   ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
   NetworkInfo info = cm.getActiveNetworkInfo();

  if (info != null && info.isConnected())
  {
		// Only Wi-Fi counts; a connected mobile network returns false.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
		 //WiFi接続です。
   isCon = true;
	 }
  }
  return isCon;
 }

	// アプリケーション用：サーバーURLアドレス設定
	public static void set_SeverURLAdr(){
		// Server_Url must already be loaded; the directory part is appended with no separator
		// added.
		SysConst.AppSv_Url = SysConst.Server_Url + SysConst.AppSv_Dir;
	}

	// コンフィグ情報登録
	public static void write_ConfigData(Activity actpref,String argSCode,String argURL)
	{
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(actpref);
		//値設定
		SharedPreferences.Editor edt = spf.edit();
		edt.putString(SysConst.KeyPf_SCode,argSCode);
		edt.putString(SysConst.KeyPf_SvURL,argURL);
		// commit() writes synchronously before the values are read back into SysConst, so the
		// static fields reflect what was stored.
		edt.commit();	//登録
		//　値確認
		SysConst.S_Code = spf.getString(SysConst.KeyPf_SCode,"");
		SysConst.Server_Url = spf.getString(SysConst.KeyPf_SvURL,"");
		set_SeverURLAdr();
		if (BuildConfig.DEBUG) {
			System.out.println("保存　識別コード:" + SysConst.S_Code);
			System.out.println("保存　サーバーURL:" + SysConst.Server_Url);
		}
	}

	// コンフィグ情報読み込み
	public static void read_ConfigData(Activity actpref)
	{
		SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(actpref);
		SysConst.S_Code = spf.getString(SysConst.KeyPf_SCode,"");
		// AppSv_Url is not rebuilt here, so set_SeverURLAdr has to be called afterwards for it to
		// match the loaded address.
		SysConst.Server_Url = spf.getString(SysConst.KeyPf_SvURL,"http://appserver.example:8080");
	}

	/**
	 * HTTPリクエスト（get）返却値（string）付
	 * @param urladr リクエスト先URL
	 * @return 応答本文（正常応答以外はnull）
	 * @throws Exception 通信失敗時
	 */
	 public static String request_HttpJson(String urladr) throws Exception{
		 HttpURLConnection con = null;
		 URL url = new URL(urladr);
		
		 //返却フレーム	
		 String res = null;
		
				//------------------------------
				//★ＵＲＩの確認（通信デバッグ用）★
				//------------------------------
				Log.i("IISM","HttpReq URL:" +urladr);
		
				try {
					// Android rejects network I/O on the main thread, so this method has to run on
					// a background thread.
					con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("GET");
					con.connect();
			
					// HTTPレスポンスコード
					final int status = con.getResponseCode();
					// Any status other than 200 leaves res null without reading the body.
					if (status == HttpURLConnection.HTTP_OK) {
			
						// 通信に成功した
						// テキストを取得する
						final InputStream in = con.getInputStream();
						final InputStreamReader inReader = new InputStreamReader(in);
						final BufferedReader bufReader = new BufferedReader(inReader);
						String line = null;
						StringBuilder responseJSON = new StringBuilder();
							// 1行ずつテキストを読み込む
						while((line = bufReader.readLine()) != null){
							// readLine strips line breaks and none are added back, so a multi-line
							// body is joined into one line.
							responseJSON.append(line);
						}
			
								// 受信完了
								res = responseJSON.toString();
								Log.i("IISM", "doPost success " + res);
							} 
							
						}catch (Exception ex) {
						String msg = "Http通信失敗 :" + ex.getMessage();
						// Failures after the URL is built are rethrown as a plain Exception
						// carrying only the message text; the original cause is not attached.
						throw new Exception(msg);
						} finally {
							if(con != null){
								con.disconnect();
							}
						}
						return res;
			 }

	/**
	 * 商品マスタ内の取引先別取り扱い商品有無チェック
	 * 商品マスタ表示制御情報 (用途：売上商品取さっく画面への表示制限処理)
	 * 取引先商品取り扱い商品の「表示」フラグが一件でも「１」の場合：表示フラグが「0」: * or = '0'は表示させないor=nullで表示される。
	 * 商品表示制御（下記条件が１件でも存在）：　（１）(MST_TRASYH[Office, *,0]セットされている（Officeはnull可））
	 * 取引先取り扱い情報が存在しない場合：商品マスタの表示フラグ＝("0", null)の場合：表示フラグ(null, "0", "1")全て（optionfilter_cd="")で表示
	 * 取引先がセットされて、「取り扱い商品」のマスタが存在する場合：表示フラグで商品表示制御
	 * @param db DAO
	 * @param id 取引先ID
	 * @return 取り扱い商品が存在する場合true
	 * @throws Exception SQL実行失敗時
	 */
	public static boolean hasRowTrasyhData(DAO db,int id) throws Exception {

		Cursor cur = null;
		boolean hasRow = false;
		try {
			//商品マスタ表示制御情報SQL作成
			String sql = "select  count(*) as row_cnt ";
			sql += " from mst_trasyh as  mts " ;
			sql += " where mts.id_office = %01 ";
			sql += " and mts.kbn_delete = '0' ";

			// 内部のWhere句パラメータを埋め込み
			sql = sql.replace("%01",String.valueOf(id));

			//クエリ実行
			cur = db.executeReader(sql);
			//ヒット件数取得
			cur.moveToFirst();
			// count(*) without grouping always returns exactly one row, so moveToFirst always
			// lands on it.
			Integer row_cnt = DAO.CDBInteger(cur,"row_cnt");
			if(row_cnt > 0){
				hasRow = true;
			}
		} catch (Exception ex) {
			throw ex;
		} finally {
			if (cur != null) {
				cur.close();	// まず閉じる（リソースの回収）
			}
		}
		return hasRow;
	}

	/**
	 * 商品マスタ内の取引先別取り扱い商品表示有無による商品取得SQL作成（取引先未登録もしくはmst_trasyhに「表示」＝'1'の商品がある場合）
	 * 商品マスタ表示制御情報 (用途：売上商品取さっく画面への表示制限処理)
	 * 取引先商品取り扱い商品の「表示」フラグが一件でも「１」の場合：表示フラグが「0」: * or = '0'は表示させないor=nullで表示される。
	 * 商品表示制御（下記条件が１件でも存在）：　（１）(MST_TRASYH[Office, *,0]セットされている（Officeはnull可））
	 * 取引先取り扱い情報が存在しない場合：商品マスタの表示フラグ＝("0", null)の場合：表示フラグ(null, "0", "1")全て（optionfilter_cd="")で表示
	 * 取引先がセットされて、「取り扱い商品」のマスタが存在する場合：表示フラグで商品表示制御
	 * @param hasRow 取引先取り扱い商品の有無
	 * @param id 取引先ID
	 * @return 商品取得SQL
	 */
	public static String makeTgsyh_SelectSQL(boolean hasRow,int id){
		//クエリ
		String subq_sql = "";
		// hasRow is meant to come from hasRowTrasyhData for the same id. With rows present, only
		// undeleted products linked to this office by an undeleted mst_trasyh row and with
		// kbn_disp '1' are returned.
		if(hasRow){
			//**********************************************************
			//** 取引先取り扱い情報が存在しない場合：商品マスタの表示フラグ＝("0", null)の場合：表示フラグ(null, "0", "1")全て（optionfilter_cd="")で表示
			//** 取引先がセットされて、「取り扱い商品」のマスタが存在する場合：表示フラグで商品表示制御
			//**********************************************************
			subq_sql = " select ms.* ";
			subq_sql += " from mst_trasyh as mts ";
			subq_sql += " inner join mst_syouhin as ms ";
			subq_sql += " on ms.id_syouhin = mts.id_syouhin ";
			subq_sql += " where mts.kbn_delete = '0' and mts.id_office = %01 ";
			subq_sql += " and ms.kbn_delete = '0' and ms.kbn_disp = '1' ";
			// A product linked by several undeleted mst_trasyh rows for this office appears once
			// per such row.
			subq_sql = subq_sql.replace("%01", String.valueOf(id));

			
		}else{
			//商品マスタ部品範囲
			subq_sql = "select * from mst_syouhin where kbn_delete = '0' and kbn_disp = '1'";
		}
		return subq_sql;
	}
	
	// 数値ボタン入力モード
	public enum EOprMode {NoOpr,Insert,Replace,ReadOnly}
}
