/*
 * Fetches inventory records for one id from the app server as JSON on a background thread, then on
 * the UI thread checks the result code and copies each new header and its detail rows into the
 * local database. doInBackground only makes the HTTP call. onPostExecute turns result_code into a
 * message and calls import_Zaiko only for "0". import_Zaiko runs every insert in one transaction:
 * it skips headers already stored, gives each new header a fresh number from
 * getAutoNumber("zaiko"), and passes that number to the detail inserts so the rows link to their
 * header. error_msg is instance state that the import helpers write and onPostExecute reads and
 * reports.
 */
package com.solnonia.mkiismapp;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;
import com.solnonia.common.SysComm;
import com.solnonia.common.SysConst;
import com.solnonia.common.UserAuthParam;
import com.solnonia.common.dataclass.cls_tbl_zaiko;
import com.solnonia.common.dataclass.cls_tbl_zaikomei;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpSvZdbAsTask extends AsyncTask<String, Void, String> {
    // タスクコールバック
    public interface AsyncTaskCallbacks {
        /**
         * isSuccess is true only when result_code is "0" and the import committed. err_text can be
         * non-empty even then, for example from the server message or the already-registered
         * notice.
         */
        void onTaskFinished(boolean isSuccess, String err_text);
        void onTaskCancelled();
    }
    // 親画面
    private Activity m_Activity;
    // コールバック
    private AsyncTaskCallbacks callbacks;
    // エラーメッセージ
    private String error_msg = "";

    /**
     * 初期化処理
     */
    public ImpSvZdbAsTask(Activity argForm, AsyncTaskCallbacks asyncCallBack) {
        m_Activity = argForm;
        callbacks = asyncCallBack;

    }

    /**
     * バックグラウンド処理
     * @param params id
     */
    @Override
    protected String doInBackground(String... params) {
        String jsonStr = null;
        // URL取得
        String url = SysConst.AppSv_Url + "tb_get_zaikodata.php";
        // This read is outside the try, so a call with no argument throws here rather than
        // reaching the catch below.
        String id = params[0];
        try {
            // URLセット
            String urladr = String.format("%s?id=%s", url, id);
            jsonStr = SysComm.request_HttpJson(urladr);
        } catch(Exception ex) {
            String msg = "ImpSvZdbAsTask - doInBackground例外発生\r\n"
                    + ex.getMessage();
            SysComm.ShowMessage(m_Activity, "IISM処理例外", msg);
        }
        return jsonStr;
    }

    /**
     * バックグラウンド処理後
     * @param jsonStr JSON文字列
     */
    @Override
    protected void onPostExecute(String jsonStr) {
        boolean isSuccess = false;
        try {
            // The return still runs the finally block, so the callback fires with isSuccess false
            // and the message set here.
            if(jsonStr == null) {
                error_msg = "DBサーバ在庫データ取得に失敗しました。\r\n通信できなかった可能性があります。";
                return;
            }
            // JSON文字列をJSONオブジェクトに変換
            JSONObject objJson = new JSONObject(jsonStr);
            // 結果コード
            String resJson =  objJson.getString("result_code");
            // エラーメッセージ
            String msgJson = objJson.getString("error_msg");
            // JSON Array取得
            JSONArray arrJson = objJson.getJSONArray("zaiko");
            // 判定
            switch(resJson) {
                // This is the only branch that can make isSuccess true.
                case "0":   // 正常：DBへ設定
                    isSuccess = import_Zaiko(arrJson);
                    if(!isSuccess) {
                        // The prefix keeps the specific reason that import_Zaiko stored in
                        // error_msg.
                        error_msg = "最新在庫データ取得失敗\n" + error_msg;
                    }
                    break;
                case "1":
                    error_msg = "取得する在庫データがありません。";
                    break;
                case "2":
                    error_msg = "DBエラー(オープンエラー等)";
                    break;
                case "3":
                    error_msg = "引数エラー";
                    break;
                case "9":
                    error_msg = "それ以外のエラー";
                    break;
                // An unlisted code leaves error_msg unchanged and isSuccess false.
                default:
                    break;
            }
            // エラーメッセージ判定
            if(!msgJson.equals("")) {
                error_msg += "\nMsg : " + msgJson;
            }
            Log.w("IISM", error_msg);
        } catch(Exception ex) {
            String msg = "ImpSvZdbAsTask - onPostExecute例外発生\r\n"
                    + ex.getMessage();
            SysComm.ShowMessage(m_Activity, "IISM処理例外", msg);
        } finally {
            // The finally block reports exactly once on every path. On the exception path the
            // reason goes only to the dialog, so error_msg may be empty.
            callbacks.onTaskFinished(isSuccess, error_msg);
        }
    }

    /**
     * バックグラウンド中断処理
     */
    @Override
    protected void onCancelled() {
        // After cancellation AsyncTask does not call onPostExecute, so this is the only notice the
        // caller gets.
        callbacks.onTaskCancelled();
    }


    /**
     * 在庫データをDBへ設定（在庫、在庫明細）
     * @param arrJson 在庫情報
     */
    private boolean import_Zaiko(JSONArray arrJson) throws Exception {
        boolean ret = false;
        DAO db = new DAO(m_Activity, true);
        // Every header and detail insert in one call shares this transaction. Commit happens only
        // after the whole array is processed.
        db.beginTrans();
        String autoNo = "";
        try {
            // An empty array skips the loop, commits nothing and returns true.
            for(int idx=0; idx<arrJson.length(); idx++) {
                // ヘッダー部
                JSONObject rowJson = arrJson.getJSONObject(idx);
                cls_tbl_zaiko clsData = this.parse_JsonToClsZaiko(rowJson);
                // 明細情報
                JSONArray zmeiJson = rowJson.getJSONArray("zaiko_meisai");
                // 取得したデータが既に登録されているか判定
                if(hasRowZaiko(db,
                        clsData.get_cd_sikibetu(),
                        clsData.get_no_zaiko())) {
                    // 既に存在
                    // エラーメッセージセット
                    error_msg = "取得した在庫データは既に設定されています。";
                } else {
                    // なければ登録
                    // 採番コード取得
                    autoNo = db.getAutoNumber("zaiko");
                    // An empty number returns false before commit. The finally block still ends
                    // the transaction and closes the DAO.
                    if(autoNo.equals("")) {
                        // エラーメッセージセット
                        error_msg = "採番コード取得に失敗しました。";
                        return false;
                    }
                    // クラスに採番コードをセット
                    clsData.set_no_zaiko(autoNo);
                    // ヘッダー部
                    String sql = makeZaiko_InsertSQL(clsData);
                    // The header is inserted with autoNo before its details, and the details reuse
                    // autoNo as their no_zaiko.
                    db.executeSQL(sql);
                    // 明細部
                    if(!Update_DetailData(db, autoNo, zmeiJson)) {
                        // エラーメッセージセット
                        error_msg = "在庫明細更新に失敗しました。";
                        // Update_DetailData either returns true or throws. A throw is caught below
                        // and gives the database-registration message instead of this one.
                        return false;
                    }
                }
            }
            // Commit is reached only when no early return or exception happened. A duplicate
            // header only sets error_msg and does not stop the loop.
            db.commit();
            ret = true;
        } catch(Exception ex) {
            // The exception is not rethrown. ret stays false and the message carries the cause.
            error_msg = "DB登録に失敗しました。\nメッセージ：" + ex.getMessage();
        } finally {
            // These run on every exit, including the early returns inside the loop.
            db.endTrans();
            db.close();
        }
        return ret;
    }

    /**
     * 在庫データマッピング
     * @param rowJson 在庫データ
     */
    public cls_tbl_zaiko parse_JsonToClsZaiko(JSONObject rowJson) throws JSONException {
        // The server's no_tbzaiko goes into no_zaiko, which is used for the duplicate check and
        // then replaced by the new number. The date fields use getString().trim(), which throws
        // when the key is absent.
        cls_tbl_zaiko clsData = new cls_tbl_zaiko();
        clsData.set_cd_sikibetu(CommBase.CJSONString(rowJson,
                "cd_tm_sikibetu"));
        clsData.set_no_zaiko(CommBase.CJSONString(rowJson,
                "no_tbzaiko"));
        clsData.set_date_entry(rowJson.getString(
                "date_entry").trim());
        clsData.set_id_office(CommBase.CJSONInteger(rowJson,
                "id_office"));
        clsData.set_id_tantou(CommBase.CJSONInteger(rowJson,
                "id_tantou"));
        // The server's own no_zaiko is kept as the related number on the local row.
        clsData.set_no_rel_zaiko(CommBase.CJSONString(rowJson,
                "no_zaiko"));
        // Every imported header is stored with flg_cmpexp "1".
        clsData.set_flg_cmpexp("1");
        clsData.set_kbn_delete(CommBase.CJSONString(rowJson,
                "kbn_delete"));
        clsData.set_create_date(rowJson.getString(
                "create_date").trim());
        clsData.set_create_user(CommBase.CJSONString(rowJson,
                "create_user"));
        clsData.set_create_terminal(CommBase.CJSONString(rowJson,
                "create_terminal"));
        return clsData;
    }

    /**
     * 在庫データ登録SQL生成
     * @param clsEData 在庫データ
     */
    private String makeZaiko_InsertSQL(cls_tbl_zaiko clsEData) {
        // Placeholders are two digits, such as %01, so none is a prefix of another (for example %1
        // would also match inside %10). Quoted text values pass through escapeSql. %04 and %05 go
        // in unquoted through toString(), so a null id throws and the import fails.
        String sql = "insert into tbl_zaiko ";
        sql += "(cd_sikibetu, no_zaiko, date_entry, id_office, id_tantou, ";
        sql += "no_rel_zaiko, flg_cmpexp, kbn_delete, create_date, create_user,  ";
        sql += "create_terminal, modify_date, modify_user, modify_terminal )  ";
        sql += "values ('%01', '%02', '%03', %04, %05, '%06', '%07',";
        sql += " '%08', '%09', '%10', '%11',  ";
        // modify_date comes from SQLite's local current time, while create_date is copied from the
        // server row.
        sql += " datetime('now', 'localtime'), '%12', '%13') ";

        // cd_sikibetu is written from SysConst.S_Code, not from the value parsed from JSON.
        sql = sql.replace("%01", escapeSql(SysConst.S_Code)); // 識別番号
        sql = sql.replace("%02", escapeSql(clsEData.get_no_zaiko())); // 在庫番号
        sql = sql.replace("%03", escapeSql(clsEData.get_date_entry())); // 登録日
        sql = sql.replace("%04", clsEData.get_id_office().toString()); // 事業所ID
        sql = sql.replace("%05", clsEData.get_id_tantou().toString()); // 担当者ID
        sql = sql.replace("%06", escapeSql(clsEData.get_no_rel_zaiko())); // 関連在庫番号
        sql = sql.replace("%07", escapeSql(clsEData.get_flg_cmpexp()));
        sql = sql.replace("%08", escapeSql(clsEData.get_kbn_delete())); // 削除区分
        sql = sql.replace("%09", escapeSql(clsEData.get_create_date())); // 作成日時
        sql = sql.replace("%10", escapeSql(clsEData.get_create_user())); // 作成者
        sql = sql.replace("%11", escapeSql(clsEData.get_create_terminal())); // 作成端末
        sql = sql.replace("%12", escapeSql(UserAuthParam.login_id)); // 更新者（ログインユーザーID）
        sql = sql.replace("%13", escapeSql(SysConst.Host)); // 更新端末
        return sql;
    }

    /**
     * SQL文字列リテラル用に単一引用符を二重化
     */
    private static String escapeSql(String value) {
        // Example: a'b becomes a''b, which SQL reads back as a'b inside single quotes. A null
        // value throws.
        return value.replace("'", "''");
    }

    /**
     * 在庫明細データマッピング
     * @param arrJson 在庫明細データ
     */
    public ArrayList<cls_tbl_zaikomei> parse_JsonToClsZaiMei(
            String argNo,
            JSONArray arrJson) throws JSONException {
        // Each detail row gets argNo, the header's newly assigned number, instead of any number
        // from the server. An empty array gives an empty list.
        ArrayList<cls_tbl_zaikomei> edata_list = new ArrayList<>();
        for(int idx=0; idx<arrJson.length(); idx++) {
            JSONObject rowJson = arrJson.getJSONObject(idx);
            cls_tbl_zaikomei clsData = new cls_tbl_zaikomei();
            clsData.set_no_zaiko(argNo);
            clsData.set_seq_zaikomei(CommBase.CJSONInteger(rowJson,
                    "seq_zaikomei"));
            clsData.set_id_syouhin(CommBase.CJSONInteger(rowJson,
                    "id_syouhin"));
            clsData.set_cd_syouhin(CommBase.CJSONString(rowJson,
                    "cd_syouhin"));
            clsData.set_nm_syouhin(CommBase.CJSONString(rowJson,
                    "nm_syouhin"));
            clsData.set_qnz_nonmaint(CommBase.CJSONInteger(rowJson,
                    "qnz_nonmaint"));
            clsData.set_qnz_cmpmaint(CommBase.CJSONInteger(rowJson,
                    "qnz_cmpmaint"));
            clsData.set_qnz_3rdfld(CommBase.CJSONInteger(rowJson,
                    "qnz_3rdfld"));
            clsData.set_kbn_delete(CommBase.CJSONString(rowJson,
                    "kbn_delete"));
            clsData.set_create_date(rowJson.getString(
                    "create_date").trim());
            clsData.set_create_user(CommBase.CJSONString(rowJson,
                    "create_user"));
            clsData.set_create_terminal(CommBase.CJSONString(rowJson,
                    "create_terminal"));
            clsData.set_qnz_reserved(CommBase.CJSONInteger(rowJson,
                    "qnz_reserved"));
            clsData.set_qnz_transche(CommBase.CJSONInteger(rowJson,
                    "qnz_transche"));
            edata_list.add(clsData);
        }
        return edata_list;
    }

    /**
     * 在庫明細データ登録SQL生成
     * @param clsEData 在庫明細データ
     */
    private String makeZaimei_InsertSQL(cls_tbl_zaikomei clsEData) {
        // Same placeholder scheme as the header insert. seq_zaikomei and id_syouhin go through
        // toString(), and the quantity columns go in unquoted through CommBase.CDBIntegerNull.
        String sql = "insert into tbl_zaikomei ";
        sql += "(cd_sikibetu, no_zaiko, seq_zaikomei, id_syouhin, cd_syouhin,  nm_syouhin, ";
        sql += "qnz_nonmaint, qnz_cmpmaint, qnz_3rdfld, kbn_delete, create_date, create_user,  ";
        sql += "create_terminal, modify_date, modify_user, modify_terminal, qnz_reserved, qnz_transche)  ";
        sql += "values ('%01', '%02', %03, %04, '%05', ";
        sql += " '%06', %07, %08, %09, '%10', ";
        sql += " '%11', '%12', '%13', ";
        sql += " datetime('now', 'localtime'), '%14', '%15', %16, %17) ";

        sql = sql.replace("%01", escapeSql(SysConst.S_Code)); // 識別番号
        sql = sql.replace("%02", escapeSql(clsEData.get_no_zaiko())); // 在庫番号
        sql = sql.replace("%03", clsEData.get_seq_zaikomei().toString()); // 明細No
        sql = sql.replace("%04", clsEData.get_id_syouhin().toString()); // 商品ID
        sql = sql.replace("%05", escapeSql(clsEData.get_cd_syouhin())); // 商品CD
        sql = sql.replace("%06", escapeSql(clsEData.get_nm_syouhin())); // 商品名
        sql = sql.replace("%07", CommBase.CDBIntegerNull(clsEData.get_qnz_nonmaint()));
        sql = sql.replace("%08", CommBase.CDBIntegerNull(clsEData.get_qnz_cmpmaint()));
        sql = sql.replace("%09", CommBase.CDBIntegerNull(clsEData.get_qnz_3rdfld()));
        sql = sql.replace("%10", escapeSql(clsEData.get_kbn_delete())); // 削除区分
        sql = sql.replace("%11", escapeSql(clsEData.get_create_date())); // 作成日時
        sql = sql.replace("%12", escapeSql(clsEData.get_create_user())); // 作成者
        sql = sql.replace("%13", escapeSql(clsEData.get_create_terminal())); // 作成端末
        sql = sql.replace("%14", escapeSql(UserAuthParam.login_id)); // 更新者（ログインユーザーID）
        sql = sql.replace("%15", escapeSql(SysConst.Host)); // 更新端末
        sql = sql.replace("%16", CommBase.CDBIntegerNull(clsEData.get_qnz_reserved())); // 予約
        sql = sql.replace("%17", CommBase.CDBIntegerNull(clsEData.get_qnz_transche()));
        return sql;
    }

    /**
     * 在庫明細更新
     */
    private boolean Update_DetailData(DAO db,
                                      String argNo,
                                      JSONArray arrJson) throws Exception {
        // Mapping finishes for all rows before any insert runs, so a JSON error in a later row
        // stops this header's details before any of them is inserted.
        try {
            // 在庫明細データマッピング
            ArrayList<cls_tbl_zaikomei> ezmei_list = this.parse_JsonToClsZaiMei(
                    argNo,
                    arrJson);
            // 在庫明細データ登録
            for(cls_tbl_zaikomei clsEMei : ezmei_list) {
                // 在庫明細データ登録SQL生成
                String sql = makeZaimei_InsertSQL(clsEMei);
                db.executeSQL(sql);
            }
            return true;
        } catch(Exception ex) {
            // The rethrow sends the failure to import_Zaiko's catch, which sets the
            // database-registration message.
            throw ex;
        }
    }

    /**
     * 在庫データ存在判定
     */
    private boolean hasRowZaiko(DAO db, String argScd, String argNo) throws Exception {
        boolean res = false;
        Cursor cur = null;
        try {
            // An empty key returns false without a query, so such a row is always treated as new.
            if(argScd.equals("") || argNo.equals("")) {
                res = false;
                return res;
            }
            String sql = "select * from tbl_zaiko "; // 在庫
            // Only rows with kbn_delete '0' count. A logically deleted row with the same keys does
            // not block the import.
            sql += " where kbn_delete = '0' ";
            sql += "   and cd_sikibetu = '%01' ";
            sql += "   and no_zaiko = '%02' ";
            // パラメータセット
            sql = sql.replace("%01", escapeSql(argScd));
            sql = sql.replace("%02", escapeSql(argNo));
            // カーソル
            cur = db.executeReader(sql);
            // For example, one matching row gives a count of 1, res becomes true, and the header
            // is skipped.
            if(cur.getCount() > 0) res = true;
            Log.i("IISM", "在庫Cont : " + cur.getCount());
        } catch(Exception ex) {
            // 例外を親に渡す
            throw ex;
        } finally {
            if(cur != null)
                cur.close();
        }
        return res;
    }
}
