/*
 * Collects inventory headers that have not yet been exported, together with their detail rows,
 * posts them as JSON to the server script and, when the server returns result code "0", sets their
 * export flag. doInBackground calls Create_SendZaiko, which fills the JSON array and returns a
 * quoted IN list of the inventory numbers it serialized, stored in sqlin_nozaiko. onPostExecute
 * reads that same field to detect "nothing to send", and update_ZaikoSendFlg reuses it in the
 * UPDATE, so only the rows actually sent are flagged. After onPostExecute runs, the caller is
 * notified through onTaskFinished from a finally block; a cancelled task calls onTaskCancelled
 * instead.
 */
package com.solnonia.mkiismapp;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.solnonia.common.DAO;
import com.solnonia.common.SysComm;
import com.solnonia.common.SysConst;
import com.solnonia.common.UserAuthParam;
import com.solnonia.common.dataclass.cls_tbl_zaiko;
import com.solnonia.common.dataclass.cls_tbl_zaikomei;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdSvZdbAsTask extends AsyncTask<String,Void,String> {

    /**
     * onTaskFinished gets errmsg as "" on a clean success, unless the server also returned a
     * non-empty error_msg.
     */
    public interface AsyncTaskCallbacks {
        public void onTaskFinished(boolean isSuccess, String errmsg);
        public void onTaskCancelled();
    }

    /**
     * Used as the context for DAO instances and as the owner of message dialogs.
     */
    private Activity m_Activity;
    private AsyncTaskCallbacks callbacks;

    // 送信した在庫番号のIN句（送信後の送信フラグ更新で使用）
    private String sqlin_nozaiko = "";

    public UpdSvZdbAsTask(Activity actCall, AsyncTaskCallbacks asyncCallBack) {
        m_Activity = actCall;
        this.callbacks = asyncCallBack;
    }

    @Override
    protected String doInBackground(String... params) {

        // Stays null when there is nothing to send or when the server answers with a non-200
        // status; onPostExecute tells these apart through sqlin_nozaiko.
        String json_resp = null;

        // WEB側のアプリURL
        String url = SysConst.AppSv_Url + "tb_set_zaikodata.php";

        // 送信用データ作成
        JSONArray jsonZai = new JSONArray();
        JSONObject jsonRoot = new JSONObject();

        // If Create_SendZaiko throws, sqlin_nozaiko keeps its previous value ("" on a fresh task),
        // so onPostExecute then reports that there is no data.
        try {

            // 送信用データ作成（未送信の各在庫／明細）
            sqlin_nozaiko = Create_SendZaiko(jsonZai);

            // 送信対象がある場合のみ送信する
            if (sqlin_nozaiko != "") {
                // ルート作成
                jsonRoot.put("login_user", UserAuthParam.login_id);
                // Body shape: {"login_user": id, "zaiko": [ {header fields..., "zaiko_meisai":
                // [detail objects]} ]}.
                jsonRoot.put("zaiko", jsonZai);

                // 送信
                json_resp = request_HttpPost(url, jsonRoot.toString());
            }

        } catch (Exception ex) {
            String msg = "UpdSvZdbAsTask - doInBackground例外発生\r\n"
                    + ex.getMessage();
            SysComm.ShowMessage(m_Activity, "IISM処理例外", msg);
        }

        return json_resp;
    }

    @Override
    protected void onPostExecute(String json_resp) {

        // These defaults mean that every early return or exception below reports failure through
        // the finally callback.
        boolean isSuccess = false;
        String errmsg = "";

        try {

            // 送信するものがない場合は終了
            if (sqlin_nozaiko == "") {
                errmsg = "更新するDB在庫データがありません。";
                return;
            }

            // 応答がない場合は通信失敗として終了
            if (json_resp == null) {
                errmsg = "DBサーバ在庫データ更新に失敗しました。\r\n通信できなかった可能性があります。";
                return;
            }

            // JSONデータをパースする
            JSONObject rootJson = new JSONObject(json_resp);
            // getString throws if either key is missing; the catch shows the message and the
            // callback still reports false.
            String resJson = rootJson.getString("result_code");
            String msgJson = rootJson.getString("error_msg");

            // Only "0" can produce success. Codes not listed here leave errmsg empty.
            switch (resJson) {
                case "0":
                    // 正常終了は、送信フラグをON（在庫データのみ）
                    isSuccess = update_ZaikoSendFlg();

                    if (isSuccess == false) {
                        errmsg = "在庫送信フラグON設定失敗";
                    }

                    break;

                case "1":
                    errmsg = "DB在庫データ更新失敗";
                    break;

                case "2":
                    errmsg = "DBエラー(オープンエラー等)";
                    break;

                case "3":
                    errmsg = "引数エラー";
                    break;

                case "4":
                    errmsg = "更新するデータがありません";
                    break;

                case "9":
                    errmsg = "それ以外のエラー";
                    break;

            }

            // The server text is appended for every code, including "0". For example, code "1"
            // with error_msg "x" gives "DB在庫データ更新失敗\nMsg : x".
            if (msgJson.equals("") == false) {
                errmsg += "\nMsg : " + msgJson;
            }

            Log.w("IISM", errmsg);

        } catch (Exception ex) {
            String msg = "UpdSvZdbAsTask - onPostExecute例外発生\r\n"
                    + ex.getMessage();
            SysComm.ShowMessage(m_Activity, "IISM処理例外", msg);
        } finally {

            // コールバック
            callbacks.onTaskFinished(isSuccess, errmsg);
        }

    }

    /**
     * AsyncTask calls this instead of onPostExecute once the task is cancelled.
     */
    @Override
    protected void onCancelled() {

        // コールバック
        callbacks.onTaskCancelled();
    }

    // POST通信用メソッド
    private String request_HttpPost(String urladr, String param) throws Exception {

        // Returned as null for any status other than HTTP 200, without an exception.
        String res = null;
        HttpURLConnection con = null;

        // URL準備
        URL url = new URL(urladr);

        Log.i("IISM", "HttpReq URL:" + urladr);

        // The request body is form style: json_imp=<URL-encoded JSON text>.
        try {
            // JSONデータを文字列として指定
            String postParam = "json_imp=" + URLEncoder.encode(param, "UTF-8");

            // 接続先設定
            con = (HttpURLConnection) url.openConnection();

            // メソッドをPOSTに設定
            con.setRequestMethod("POST");
            // Required before the body can be written through getOutputStream.
            con.setDoOutput(true);

            // 接続
            con.connect();

            // リクエスト送信
            PrintStream ps = new PrintStream(con.getOutputStream());
            // Closing the stream finishes the body before getResponseCode waits for the reply.
            ps.print(postParam);
            ps.close();

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                StringBuilder result = new StringBuilder();

                String inputLine;

                // リクエスト受信
                BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                // readLine drops line terminators while joining; they can only be whitespace
                // between JSON tokens, so the text still parses.
                while ((inputLine = reader.readLine()) != null) {
                    result.append(inputLine);
                }

                res = result.toString();

                Log.i("IISM", "doPost success " + res);
            }

        } catch (Exception ex) {

            // エラーメッセージ作成
            String msg = "Http通信失敗 :" + ex.getMessage();

            // 親に例外を渡す
            throw new Exception(msg);

        } finally {

            // Runs on both success and failure, releasing the connection either way.
            if (con != null) {
                con.disconnect();
            }
        }

        return res;
    }

    /**
     * Selects headers with flg_cmpexp '0', an empty or null no_rel_zaiko, and the configured
     * S_Code.
     */
    private String make_ZaikoSelectSQL() {

        String sql = "select * from tbl_zaiko " +
                " where flg_cmpexp = '0' " +
                " and(no_rel_zaiko is null or no_rel_zaiko = '')" +
                " and cd_sikibetu = '%01' " +
                " order by cd_sikibetu, no_zaiko ";

        sql = sql.replace("%01", SysConst.S_Code);

        return sql;
    }

    /**
     * Returns the detail rows of one inventory number, ordered by seq_zaikomei.
     */
    private String make_ZaikoMeisaiSelectSQL(String argNo) {

        String sql = "select * from tbl_zaikomei " +
                " where cd_sikibetu = '%01' " +
                " and no_zaiko = '%02' " +
                " order by cd_sikibetu, no_zaiko, seq_zaikomei ";

        sql = sql.replace("%01", SysConst.S_Code);
        sql = sql.replace("%02", argNo);

        return sql;
    }

    /**
     * Uses the caller's DAO and closes only its own cursor. An inventory with no detail rows
     * yields an empty array.
     */
    private JSONArray set_ZaimeiToJSONArray(DAO db, String no_zaiko) throws Exception {

        JSONArray jsonArr = new JSONArray();
        Cursor cur = null;

        try {

            // SQLの実行
            String sql = make_ZaikoMeisaiSelectSQL(no_zaiko);
            cur = db.executeReader(sql);

            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop does not run.
            cur.moveToFirst();
            while (cur.isAfterLast() == false) {

                // 在庫自体の明細データを作成
                cls_tbl_zaikomei clsMei = new cls_tbl_zaikomei(cur);

                // JSONデータとして取得
                JSONObject json = clsMei.get_JSONData();

                // 配列要素に追加
                jsonArr.put(json);

                cur.moveToNext();
            }

        } catch (Exception ex) {

            // 呼出元に例外を上げる
            throw ex;
        } finally {
            if (cur != null) cur.close();
        }

        return jsonArr;
    }

    /**
     * Appends one object per unsent header to arrJson and returns the IN list. For rows A01 and
     * A02, the first pass gives " 'A01' " and the second appends ", " and " 'A02' ", giving "
     * 'A01' ,  'A02' ".
     */
    private String Create_SendZaiko(JSONArray arrJson) throws Exception {

        String sql_in = "";
        Cursor cur = null;

        // One DAO serves both the header query and every detail query; the finally block closes
        // it, including on the early return.
        DAO db = new DAO(m_Activity);

        try {

            // SQLの実行
            String sql = make_ZaikoSelectSQL();
            cur = db.executeReader(sql);

            if (cur.getCount() == 0) {
                // 対象一覧がある場合のみ取得する
                return "";
            }

            cur.moveToFirst();
            while (cur.isAfterLast() == false) {
                // クラスへの追加

                cls_tbl_zaiko clsZai = new cls_tbl_zaiko(cur);
                String no_zaiko = clsZai.get_no_zaiko();

                // JSONデータとして取得
                JSONObject json = clsZai.get_JSONData();

                if (sql_in != "") sql_in += ", ";
                sql_in += String.format(" '%s' ", no_zaiko);

                // 在庫自体の明細データを作成
                JSONArray jsaMei = set_ZaimeiToJSONArray(db, no_zaiko);

                // 在庫明細JSONデータを在庫データに追加
                json.put("zaiko_meisai", jsaMei);

                // 配列要素に追加
                arrJson.put(json);

                cur.moveToNext();
            }

        } catch (Exception ex) {

            // 呼出元に例外を上げる
            throw ex;
        } finally {
            if (cur != null) cur.close();
            db.close();
        }

        return sql_in;
    }

    /**
     * Uses the same S_Code filter and IN list as the send, so only the rows just serialized switch
     * to '1' and drop out of the next run's select.
     */
    private String make_ZaikoSFlgOnUpdateSQL(String sql_in){

        String sql = "update tbl_zaiko set"+
                "   flg_cmpexp = '1' " +
                " where cd_sikibetu = '%01' " +
                "   and no_zaiko in (%02) ";

        sql = sql.replace("%01", SysConst.S_Code);
        sql = sql.replace("%02", sql_in);

        return sql;
    }

    private boolean update_ZaikoSendFlg(){

        boolean ret = false;

        // ＤＢアクセスクラスのインスタンスを取得
        DAO db = new DAO(m_Activity, true);

        // beginTrans is called outside the try; endTrans and close in the finally run whether or
        // not commit was reached.
        db.beginTrans();

        try
        {
            // 対象SQL作成＆実行
            String sql = make_ZaikoSFlgOnUpdateSQL(sqlin_nozaiko);
            db.executeSQL(sql);

            db.commit();

            ret = true;

        } catch(Exception ex) {

            String msg = "DB登録に失敗しました。\n"
                    + "メッセージ：" + ex.getMessage();

            // A failure here is shown to the user and also returned as false, so the caller
            // receives "在庫送信フラグON設定失敗".
            SysComm.ShowMessage(m_Activity, "エラー", msg);

        } finally {
            db.endTrans();
            db.close();
        }

        return ret;
    }
}
