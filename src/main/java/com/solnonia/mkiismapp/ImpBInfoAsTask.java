/*
 * Fetches base data for offices, product types and products from the server in the background. It
 * then writes that data into the local database on the UI thread. The work runs in a fixed order:
 * doInBackground gets the JSON text, onPostExecute passes it to import_BInfo, and then the
 * caller's callback is run. import_BInfo checks the server's result code and reads all three
 * arrays. It then runs the three table imports in one DAO transaction. Each import deletes the
 * table's rows and inserts one row per JSON element.
 */
package com.solnonia.mkiismapp;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;
import com.solnonia.common.SysComm;
import com.solnonia.common.SysConst;
import com.solnonia.common.UserAuthParam;
import com.solnonia.common.dataclass.cls_mst_office;
import com.solnonia.common.dataclass.cls_mst_syhtype;
import com.solnonia.common.dataclass.cls_mst_syouhin;

import org.json.JSONArray;
import org.json.JSONObject;

//********************************************************************************************************
// サーバーから基本情報（営業所・商品タイプ・商品）を取得し
//  ・このアプリのローカルDBに登録する
//********************************************************************************************************

public class ImpBInfoAsTask extends AsyncTask<String,Void,String> {

    // 呼び出し元 Activity で実装するコールバック
    public interface AsyncTaskCallbacks {
        /**
         * isSuccess is true only when the server returned json_results 0 and the import finished
         * without an exception.
         */
        void onTaskFinished(boolean isSuccess);
        void onTaskCancelled();
    }

    /**
     * Serves as the context for the DAO and as the target for error messages.
     */
    private Activity m_Activity;

    // コールバッククラス
    private AsyncTaskCallbacks callbacks;

    /**
     * コンストラクタ
     */
    public ImpBInfoAsTask(Activity m_Activity, AsyncTaskCallbacks asyncCallBack) {

        this.m_Activity = m_Activity;

        callbacks = asyncCallBack;
    }

    // 非同期処理
    @Override
    protected String doInBackground( String... params) {

        // Stays null when the request throws, and onPostExecute reports that as a failed fetch.
        String json     = null;

        //リクエストURL
        String req_url = SysConst.AppSv_Url + "tb_imp_baseinfo.php";

        //サーバーへのリクエスト－－＞JSON受信へ
        try{
            json = SysComm.request_HttpJson(req_url);
        }
        catch( Exception ex ) {
            String msg = "LoginAsTask - doInBackground例外発生\r\n" + ex.getMessage();
            SysComm.ShowMessage(m_Activity, "インポート処理例外", msg);
        }
        return json;

    }

    // 後処理
    @Override
    protected void onPostExecute(String json) {

        boolean isSuccess   = false;

        try {
            // A null here means either the request threw or request_HttpJson returned null.
            if (json ==  null){
                String msg = "インポートデータ取得に失敗しました。\r\n" +
                        "通信できなかった可能性があります。";
                SysComm.ShowMessage(m_Activity, "インポート", msg);
                return;
            }

            // import_BInfo returns the server's result code, so any nonzero value leaves isSuccess
            // false.
            int res = import_BInfo(json);

            if (res == 0) {
                isSuccess = true;
            }
        }
        catch( Exception ex ) {
            String msg = "LoginAsTask - onPostExecute例外発生\r\n" + ex.getMessage();
            SysComm.ShowMessage(m_Activity, "インポート処理例外", msg);
            return;
        } finally {
            // Runs after the returns in the null and exception paths too, so the caller always
            // gets onTaskFinished, with false in those paths.
            callbacks.onTaskFinished(isSuccess);
        }

    }

    @Override
    protected void onCancelled() {

        // AsyncTask calls this instead of onPostExecute for a cancelled task, so onTaskFinished is
        // not called then.
        callbacks.onTaskCancelled();

    }

    /**
     * 基本情報インポート処理
     *
     * @param strJson JSON
     */
    private int import_BInfo( String strJson ) throws Exception {

        JSONObject  rootJson    = new JSONObject(strJson);

        // A nonzero code is returned before any database access, so the local tables stay
        // unchanged. For example, a value of 1 makes onPostExecute report false.
        int resJson = rootJson.getInt("json_results");
        if ( resJson != 0 )
            return resJson;


        // All three arrays are read before the DAO is opened. A missing key throws a JSONException
        // before any table is touched.
        JSONArray	office_Json	= rootJson.getJSONArray("list_office");
        JSONArray	syhtype_Json	= rootJson.getJSONArray("list_syhtype");
        JSONArray	syouhin_Json	= rootJson.getJSONArray("list_syouhin");

        //-----------------------------
        //  各種テーブルの取込
        //-----------------------------
        //  マスタ情報の取込
        DAO db  = new DAO(m_Activity, true);
        // The three imports share this one transaction, and commit is reached only if all three
        // return normally.
        db.beginTrans();

        try {
            //-----------------------------
            // 営業所マスタ情報取込
            //-----------------------------
            Import_MstOffice( db, office_Json );
            Log.i( "IISM","営業所マスタデータ :" + office_Json.length() );

            //-----------------------------
            // 商品タイプ情報取込
            //-----------------------------
            Import_MstSyhtype( db, syhtype_Json );
            Log.i( "IISM","商品タイプデータ :" + syhtype_Json.length() );

            //-----------------------------
            // 商品情報取込
            //-----------------------------
            Import_MstSyouhin( db, syouhin_Json );
            Log.i( "IISM","商品データ :" + syouhin_Json.length() );


            //-----------------------------
            // commit
            //-----------------------------
            db.commit();

        }
        catch (Exception e) {
            // Wraps the cause so onPostExecute can show a message that names the failing table and
            // its SQL.
            String msg = "DB例外発生:" + e.getMessage();
            Log.e("IISM 例外", msg);
            //呼び元にthrow
            throw new Exception(msg, e);

        }
        finally {
            // These run on success and on failure alike, and the DAO is closed on every path.
            db.endTrans();
            db.close();
        }

        // This is always 0 here, because nonzero codes returned earlier.
        return resJson;

    }

    //******************************************************************************
    //**** 営業所マスタデータ登録処理
    //******************************************************************************
    private static String escText( String value ){
        // Doubles each single quote so a value stays inside its quoted SQL literal; for example,
        // it's becomes it''s. A null value is returned as null.
        if ( value == null ) {
            return null;
        }
        return value.replace("'", "''");
    }

    private String makeOffice_DeleteSQL(){
        return "delete from mst_office ";
    }

    private String makeOffice_InsertSQL( cls_mst_office clsMst ){

        String sql = "insert into mst_office (id_office, nm_office, sort_seq, kbn_disp, kbn_delete, ";
        sql += "create_date, create_user, create_terminal, ";
        sql += "modify_date, modify_user, modify_terminal) ";
        // The %NN tokens are text placeholders that the replace calls below fill in. Quoted tokens
        // become SQL strings. The %03 token is bare, so the text from CommBase.CDBIntegerNull goes
        // in as an unquoted value.
        sql += "values('%01', '%02', %03, '%04', '%05', ";
        sql += "'%06', '%07', '%08',  ";
        sql += "datetime('now', 'localtime'), '%09', '%10') ";



        sql = sql.replace("%01", escText( String.valueOf(clsMst.get_id_office()) ) );
        sql = sql.replace("%02", escText( clsMst.get_nm_office() ) );
        sql = sql.replace("%03", CommBase.CDBIntegerNull( clsMst.get_sort_seq() ) );
        sql = sql.replace("%04", escText( clsMst.get_kbn_disp() ) );
        sql = sql.replace("%05", escText( clsMst.get_kbn_delete() ));
        sql = sql.replace("%06", escText( clsMst.get_create_date() ));
        sql = sql.replace("%07", escText( clsMst.get_create_user() ));
        sql = sql.replace("%08", escText( clsMst.get_create_terminal() ));
        sql = sql.replace("%09", escText( clsMst.get_modify_user() ));
        // modify_terminal is this device's SysConst.Host, not a value from the JSON row.
        // modify_date comes from the database clock at insert time.
        sql = sql.replace("%10", escText( SysConst.Host ));



        return sql;
    }


    /**
     * Replaces all rows of mst_office with the rows in jsonArr.
     */
    private void Import_MstOffice( DAO db, JSONArray jsonArr ) throws Exception {

        String  sql = "";
        try {
            //更新データがあれば
            if (jsonArr.length() != 0)	{
                //DELETE
                sql = makeOffice_DeleteSQL();
                // The delete runs only when the array is not empty, so an empty list from the
                // server keeps the existing office rows.
                db.executeSQL( sql );

                //INSERT
                for ( int idx=0; idx < jsonArr.length(); idx++ ) {
                    //1行分のデータ
                    JSONObject row = jsonArr.getJSONObject(idx);
                    cls_mst_office clsMst = new cls_mst_office( row );

                    // The modifying user is the logged-in ID. When login_id is the empty string,
                    // it is "system" instead.
                    if ( UserAuthParam.login_id.equals("") != true ) {
                        clsMst.set_modify_user(UserAuthParam.login_id);
                    }
                    else {
                        clsMst.set_modify_user("system");
                    }
                    //コピー
                    sql =  makeOffice_InsertSQL( clsMst );
                    db.executeSQL( sql );
                }
            }
        }
        catch ( Exception ex ) {
            String msg  = "営業所マスタ例外:" + ex.getMessage();
            // sql holds the last statement built, so the message shows the delete or the insert
            // row that failed.
            msg += "\nSQL:" + sql;
            throw new Exception(msg, ex );

        }
    }



    //******************************************************************************
    //**** 商品タイプマスタデータ登録処理
    //******************************************************************************
    private String makeSyhtype_DeleteSQL(){
        return "delete from mst_syhtype ";
    }

    private String makeSyhtype_InsertSQL( cls_mst_syhtype clsMst ){

        String sql = "insert into mst_syhtype (id_syhtype, nm_syhtype, sort_seq, kbn_disp, kbn_delete, ";
        sql += "create_date, create_user, create_terminal, ";
        sql += "modify_date, modify_user, modify_terminal) ";
        sql += "values('%01', '%02', %03, '%04', '%05', ";
        sql += "'%06', '%07', '%08',  ";
        sql += "datetime('now', 'localtime'), '%09', '%10') ";



        sql = sql.replace("%01", escText( String.valueOf(clsMst.get_id_syhtype()) ) );
        sql = sql.replace("%02", escText( clsMst.get_nm_syhtype() ) );
        sql = sql.replace("%03", CommBase.CDBIntegerNull( clsMst.get_sort_seq() ) );
        sql = sql.replace("%04", escText( clsMst.get_kbn_disp() ) );
        sql = sql.replace("%05", escText( clsMst.get_kbn_delete() ));
        sql = sql.replace("%06", escText( clsMst.get_create_date() ));
        sql = sql.replace("%07", escText( clsMst.get_create_user() ));
        sql = sql.replace("%08", escText( clsMst.get_create_terminal() ));
        sql = sql.replace("%09", escText( clsMst.get_modify_user() ));
        sql = sql.replace("%10", escText( SysConst.Host ));



        return sql;
    }


    /**
     * Replaces mst_syhtype the same way Import_MstOffice replaces mst_office: delete only when
     * rows arrive, then one insert per element.
     */
    private void Import_MstSyhtype( DAO db, JSONArray jsonArr ) throws Exception {

        String  sql = "";
        try {
            //更新データがあれば
            if (jsonArr.length() != 0)	{
                //DELETE
                sql = makeSyhtype_DeleteSQL();
                // An empty syhtype list leaves the current rows in place.
                db.executeSQL( sql );

                //INSERT
                for ( int idx=0; idx < jsonArr.length(); idx++ ) {
                    //1行分のデータ
                    JSONObject row = jsonArr.getJSONObject(idx);
                    cls_mst_syhtype clsMst = new cls_mst_syhtype( row );

                    // Uses the same rule as for offices: the logged-in ID, or "system" when
                    // login_id is empty.
                    if ( UserAuthParam.login_id.equals("") != true ) {
                        clsMst.set_modify_user(UserAuthParam.login_id);
                    }
                    else {
                        clsMst.set_modify_user("system");
                    }
                    //コピー
                    sql =  makeSyhtype_InsertSQL( clsMst );
                    db.executeSQL( sql );
                }
            }
        }
        catch ( Exception ex ) {
            // The message names this table, so the caller can tell which of the three imports
            // failed.
            String msg  = "商品タイプマスタ例外:" + ex.getMessage();
            msg += "\nSQL:" + sql;
            throw new Exception(msg, ex );

        }
    }

    //******************************************************************************
    //**** 商品マスタデータ登録処理
    //******************************************************************************
    private String makeSyouhin_DeleteSQL(){
        return "delete from mst_syouhin ";
    }

    /**
     * Builds the row insert from the same pattern with thirteen placeholders.
     */
    private String makeSyouhin_InsertSQL( cls_mst_syouhin clsMst ){

        String sql = " insert into mst_syouhin";
        sql += " (id_syouhin, cd_syouhin, nm_syouhin, id_syhtype, kbn_zaiitems, sort_seq, ";
        sql += " kbn_disp, kbn_delete, create_date, create_user,  create_terminal, ";
        sql += " modify_date, modify_user, modify_terminal) ";
        // The %04 id_syhtype token and the %06 sort_seq token are bare, so CommBase.CDBIntegerNull
        // supplies them unquoted. The other tokens are quoted strings.
        sql += " values ('%01', '%02', '%03', %04, '%05', ";
        sql += " %06, '%07', '%08', '%09', '%10', '%11', ";
        sql += " datetime('now', 'localtime'), '%12', '%13')";



        sql = sql.replace("%01", escText( String.valueOf(clsMst.get_id_syouhin()) ) );
        sql = sql.replace("%02", escText( clsMst.get_cd_syouhin() ) );
        sql = sql.replace("%03", escText( clsMst.get_nm_syouhin() ) );
        sql = sql.replace("%04", CommBase.CDBIntegerNull( clsMst.get_id_syhtype() ) );
        sql = sql.replace("%05", escText( clsMst.get_kbn_zaiitems() ) );
        sql = sql.replace("%06", CommBase.CDBIntegerNull( clsMst.get_sort_seq() ) );
        sql = sql.replace("%07", escText( clsMst.get_kbn_disp() ) );
        sql = sql.replace("%08", escText( clsMst.get_kbn_delete() ));
        sql = sql.replace("%09", escText( clsMst.get_create_date() ));
        sql = sql.replace("%10", escText( clsMst.get_create_user() ));
        sql = sql.replace("%11", escText( clsMst.get_create_terminal() ));
        sql = sql.replace("%12", escText( clsMst.get_modify_user() ));
        // modify_terminal again comes from SysConst.Host.
        sql = sql.replace("%13", escText( SysConst.Host ));



        return sql;
    }


    /**
     * This is the last of the three imports, and it follows the same delete-then-insert steps on
     * mst_syouhin.
     */
    private void Import_MstSyouhin( DAO db, JSONArray jsonArr ) throws Exception {

        String  sql = "";
        try {
            //更新データがあれば
            if (jsonArr.length() != 0)	{
                //DELETE
                sql = makeSyouhin_DeleteSQL();
                // This runs inside the shared transaction, so it is committed only if this whole
                // loop finishes.
                db.executeSQL( sql );

                //INSERT
                for ( int idx=0; idx < jsonArr.length(); idx++ ) {
                    //1行分のデータ
                    JSONObject row = jsonArr.getJSONObject(idx);
                    cls_mst_syouhin clsMst = new cls_mst_syouhin( row );

                    if ( UserAuthParam.login_id.equals("") != true ) {
                        clsMst.set_modify_user(UserAuthParam.login_id);
                    }
                    else {
                        clsMst.set_modify_user("system");
                    }
                    //コピー
                    sql =  makeSyouhin_InsertSQL( clsMst );
                    // An exception on any row stops the loop. The commit in import_BInfo is then
                    // skipped.
                    db.executeSQL( sql );
                }
            }
        }
        catch ( Exception ex ) {
            // The wrapped message carries the last SQL, and import_BInfo wraps it again with its
            // DB exception prefix.
            String msg  = "商品マスタ例外:" + ex.getMessage();
            msg += "\nSQL:" + sql;
            throw new Exception(msg, ex );

        }
    }


}
