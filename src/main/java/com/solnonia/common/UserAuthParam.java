/*
 * Holds the logged-in user's account, staff and office details in static fields shared by the
 * whole process. set_JSONData fills them from a server row, write_PrefData saves them to the
 * default SharedPreferences, and read_PrefData restores them. Only read_PrefData recomputes
 * is_login, and clear returns every field to the logged-out state.
 */
package com.solnonia.common;

import android.app.Activity;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthParam {

    public static final String KeyPf_LoginId = "Pf_LoginId" ;
    public static final String KeyPf_UserAuth = "Pf_UserAuth" ;
    public static final String KeyPf_KbnUser = "Pf_KbnUser" ;
    public static final String KeyPf_IdTantou = "Pf_IdTantou" ;
    public static final String KeyPf_NmTantou = "Pf_NmTantou" ;
    public static final String KeyPf_IdOffice = "Pf_IdOffice" ;
    public static final String KeyPf_NmOffice = "Pf_NmOffice" ;

    public static String  login_id = "" ;
    public static String  user_auth = "" ;
    public static String  kbn_user = "" ;
    public static Integer id_tantou = null ;
    public static String  nm_tantou = "" ;
    public static Integer id_office = null ;
    public static String  nm_office = "" ;
    public static boolean is_login = false ;

    public static void clear() {
        login_id = "" ;
        user_auth = "" ;
        kbn_user = "" ;
        id_tantou = null ;
        nm_tantou = "" ;
        id_office = null ;
        nm_office = "" ;
        is_login = false ;
    }

    /**
     * The server's field is named userid, while the local field is login_id; id_tantou and
     * id_office are read as Integer. is_login is left unchanged.
     */
    public static void set_JSONData(JSONObject rowJson) throws JSONException {
        login_id = CommBase.CJSONString(rowJson,  "userid") ;
        user_auth = CommBase.CJSONString(rowJson,  "user_auth") ;
        kbn_user = CommBase.CJSONString(rowJson,  "kbn_user") ;
        id_tantou = CommBase.CJSONInteger(rowJson,  "id_tantou") ;
        nm_tantou = CommBase.CJSONString(rowJson,  "nm_tantou") ;
        id_office = CommBase.CJSONInteger(rowJson,  "id_office") ;
        nm_office = CommBase.CJSONString(rowJson,  "nm_office") ;
    }

    // 設定保存
    public static void write_PrefData(Activity actpref) {

        SharedPreferences.Editor edt ;

        SharedPreferences spf = android.preference.PreferenceManager.getDefaultSharedPreferences(actpref);
        edt = spf.edit();

        edt.putString(KeyPf_LoginId,  login_id);				// Key、Value
        edt.putString(KeyPf_UserAuth, user_auth);
        edt.putString(KeyPf_KbnUser, kbn_user);
        // The Integer ids are stored as strings, and read_PrefData turns an empty stored string
        // back into null.
        edt.putString(KeyPf_IdTantou, CommBase.CNString(id_tantou));
        edt.putString(KeyPf_NmTantou, nm_tantou);
        edt.putString(KeyPf_IdOffice, CommBase.CNString(id_office));
        edt.putString(KeyPf_NmOffice, nm_office);

        // commit writes the values to storage before it returns, unlike apply.
        edt.commit();

    }

    // 設定呼び出し
    public static void read_PrefData(Activity actpref) {

        SharedPreferences spf = android.preference.PreferenceManager.getDefaultSharedPreferences(actpref);

        login_id = spf.getString(KeyPf_LoginId, "");
        user_auth = spf.getString(KeyPf_UserAuth, "");
        kbn_user = spf.getString(KeyPf_KbnUser, "");

        String wk = spf.getString(KeyPf_IdTantou, "");
        // An empty string means no id was saved, so "" becomes null while "12" is parsed to 12.
        id_tantou = wk.equals("") ? null : CommBase.intValue(wk) ;
        nm_tantou = spf.getString(KeyPf_NmTantou, "");

        wk = spf.getString(KeyPf_IdOffice, "");
        id_office = wk.equals("") ? null : CommBase.intValue(wk) ;
        nm_office = spf.getString(KeyPf_NmOffice, "");

        // is_login becomes true only when both a login id and a staff id were restored; for
        // example, a saved login id with an empty id_tantou leaves it false.
        is_login = false;
        if( ! login_id.equals("") && id_tantou != null) {
            is_login = true;
        }
    }


}
