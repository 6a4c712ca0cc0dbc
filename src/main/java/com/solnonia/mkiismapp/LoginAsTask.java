/*
 * Logs a user in by sending the id and password to the app server on a background thread. On the
 * UI thread it parses the JSON reply into UserAuthParam's static fields. The constructor clears
 * that state, and is_login is set only in onPostExecute's finally block. User data and preferences
 * are written only when login_results is 0. Every other outcome is shown through
 * SysComm.ShowMessage before the callback fires.
 */
package com.solnonia.mkiismapp;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.solnonia.common.SysComm;
import com.solnonia.common.SysConst;
import com.solnonia.common.UserAuthParam;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginAsTask extends AsyncTask<String, Void, String> {
    // タスクコールバック
    public interface AsyncTaskCallbacks {
        void onTaskFinished(boolean isLogin);
        void onTaskCancelled();
    }
    // 親画面
    private Activity m_Activity;
    // コールバック
    private AsyncTaskCallbacks callbacks;

    /**
     * 初期化処理
     */
    public LoginAsTask(Activity argForm, AsyncTaskCallbacks asyncCallBack) {
        m_Activity = argForm;
        callbacks = asyncCallBack;

        // Creating the task already wipes any earlier login, even before execute is called.
        UserAuthParam.clear(); // ユーザー情報クリア
    }

    /**
     * バックグラウンド処理
     * @param params ユーザID, パスワード
     */
    @Override
    protected String doInBackground(String... params) {
        String jsonStr = null;
        // URL取得
        String url = SysConst.AppSv_Url + "tb_login.php";
        String uid = params[0]; // ユーザID
        String pwd = params[1]; // パスワード

        try {
            // URLセット（記号を含むID・パスワードのためエンコード）
            String urladr = String.format("%s?uid=%s&pswd=%s", url,
                    URLEncoder.encode(uid, "UTF-8"), URLEncoder.encode(pwd, "UTF-8"));
            jsonStr = SysComm.request_HttpJson(urladr);
        } catch(Exception ex) {
            String msg = "LoginAsTask - doInBackground例外発生\r\n"
                    + ex.getMessage();
            SysComm.ShowMessage(m_Activity, "ログイン例外", msg);
        }

        return jsonStr;
    }

    /**
     * バックグラウンド処理後
     * @param jsonStr JSON文字列
     */
    @Override
    protected void onPostExecute(String jsonStr) {

        boolean isLogin = false;
        try {
            // The return still runs finally, which sets is_login false and reports failure.
            if(jsonStr == null) {
                String msg = "ログインデータ取得に失敗しました。\r\n通信できなかった可能性があります。";
                SysComm.ShowMessage(m_Activity, "ログイン", msg);
                return;
            }

            // ログインユーザー設定
            int res = parse_LoginUser(jsonStr);
            switch (res) {
                case 0:
                    // ユーザーログイン済み判定
                    isLogin = true;
                    break;
                case 2:
                    String msg = "ユーザーID又はパスワードが違います。";
                    SysComm.ShowMessage(m_Activity, "ログイン", msg);
                    break;
                case 3:
                    msg = "ログイン権限がありません。";
                    SysComm.ShowMessage(m_Activity, "ログイン", msg);
                    break;
                // This default covers any other code, such as 1.
                default:
                    msg = "ログインに失敗しました。";
                    SysComm.ShowMessage(m_Activity, "ログイン", msg);
                    break;
            }
        } catch(Exception ex) {
            String msg = "LoginAsTask - onPostExecute例外発生\r\n"
                    + ex.getMessage();
            SysComm.ShowMessage(m_Activity, "ログイン例外", msg);
        } finally {
            // ユーザーログイン設定
            UserAuthParam.is_login = isLogin;
            // is_login is set just before the callback, so the callback sees the updated state.
            callbacks.onTaskFinished(isLogin);
        }
    }

    /**
     * バックグラウンド中断処理
     */
    @Override
    protected void onCancelled() {
        callbacks.onTaskCancelled();
    }

    /**
     * ログイン担当者設定
     * @param strJson JSON文字列
     */
    private int parse_LoginUser(String strJson) throws Exception {
        JSONObject rootJson = new JSONObject(strJson);
        // ログイン成功判定
        int reqres = rootJson.getInt("login_results");
        if(reqres == 0) {
            JSONObject loginJson = rootJson.getJSONObject("login_user");
            // User data and the preference file are updated only for a successful result.
            UserAuthParam.set_JSONData(loginJson);
            // 設定ファイル更新
            UserAuthParam.write_PrefData(m_Activity);
            Log.i("IISM", "UserAuthParam :" + UserAuthParam.nm_tantou);
        }
        return reqres;
    }

}
