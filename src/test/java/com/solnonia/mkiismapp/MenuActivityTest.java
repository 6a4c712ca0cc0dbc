/*
 * Drives MenuActivity through local database creation, button enabling by stored login, the
 * admin-password gate on settings and import, login against the local server with its refusals,
 * failures and cancellation, logout, and a master import that either replaces all three master
 * tables or leaves them untouched. Each test starts from AppTestBase's reset state. It acts
 * through menu items and dialog fields. It then reads the results from preferences, static fields,
 * the database and the newest dialog or toast.
 */
package com.solnonia.mkiismapp;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.solnonia.common.SysConst;
import com.solnonia.common.UserAuthParam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MenuActivityTest extends AppTestBase {

    /**
     * Spliced into each imported JSON row as its create and modify dates.
     */
    private static final String DATES = "\"create_date\":\"2024-01-01 00:00:00\",\"modify_date\":\"2024-01-01 00:00:00\"";

    private String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Idling after the click lets the item's dialog appear before the test looks for it.
     */
    private void menu(MenuActivity act, int item) {
        shadowOf(act).clickMenuItem(item);
        idle();
    }

    /** Types into the open dialog's fields, in order, and presses its positive button. */
    private void fill(int[] ids, String... texts) {
        AlertDialog dlg = latestAlert();
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dlg.findViewById(ids[i])).setText(texts[i]);
        }
        press(dlg, BUTTON_POSITIVE);
    }

    /**
     * Opens the login dialog, types the id and password, confirms, and waits for the login task's
     * reply to be handled.
     */
    private void login(MenuActivity act, String id, String pwd) throws Exception {
        menu(act, R.id.mitem_login);
        fill(new int[] {R.id.edt_login_id, R.id.edt_login_pwd}, id, pwd);
        finishTasks();
    }

    /**
     * The three work buttons must always share one enabled state; the check fails if they differ.
     */
    private boolean buttonsEnabled(MenuActivity act) {
        boolean entry = act.findViewById(R.id.btn_zaikoentry).isEnabled();
        assertEquals(entry, act.findViewById(R.id.btn_zaikolist).isEnabled());
        assertEquals(entry, act.findViewById(R.id.btn_zaikofind).isEnabled());
        return entry;
    }

    @Test
    public void startCreatesDbAndEnablesButtonsByLogin() throws Exception {
        MenuActivity act = startMenu();
        // The app builds its page URL from the stored base URL plus the fixed path.
        assertEquals(serverUrl() + "/iism-sys/tb-crosslink/", SysConst.AppSv_Url);
        assertNull(lastMessage());
        // Six tables are expected, with Android's own android_metadata table left out of the
        // count.
        assertEquals(6, column("select name from sqlite_master where type='table' and name <> 'android_metadata'").size());
        assertFalse(buttonsEnabled(act));
        act.findViewById(R.id.btn_end).performClick();
        assertTrue(act.isFinishing());

        // A kind-"2" login stored before start is enough to enable the buttons on a fresh menu.
        storeLogin("2");
        assertTrue(buttonsEnabled(startMenu()));
    }

    @Test
    public void settingsOpenOnlyWithAdminPasswordAndSaveCodeAndUrl() {
        MenuActivity act = startMenu();
        menu(act, R.id.mitem_config);
        // A wrong password shows an error titled with the expected message and leaves the
        // "ConfigDlg" fragment unopened.
        fill(new int[] {R.id.edt_pwd}, "wrong");
        assertEquals("パスワードが違います|管理者用パスワード", lastMessage());
        assertNull(act.getFragmentManager().findFragmentByTag("ConfigDlg"));

        menu(act, R.id.mitem_config);
        fill(new int[] {R.id.edt_pwd}, "<ADMIN_PASSWORD>");
        AlertDialog cfg = latestAlert();
        assertEquals("T01", ((EditText) cfg.findViewById(R.id.edt_cfgscode)).getText().toString());
        assertEquals(serverUrl(), ((EditText) cfg.findViewById(R.id.edt_cfgurl)).getText().toString());
        // Saving stores the code and URL in preferences and rebuilds AppSv_Url from the new URL at
        // once.
        fill(new int[] {R.id.edt_cfgscode, R.id.edt_cfgurl}, "A02", "http://127.0.0.1:9");
        assertEquals("A02", prefs().getString("Pf_SCode", ""));
        assertEquals("http://127.0.0.1:9", prefs().getString("Pf_SvURL", ""));
        assertEquals("http://127.0.0.1:9/iism-sys/tb-crosslink/", SysConst.AppSv_Url);
    }

    @Test
    public void loginStoresUserAndEnablesButtons() throws Exception {
        // login_results 0 is the accepted answer, and the user fields are taken from login_user.
        answers.put("tb_login.php", "{\"login_results\":0,\"login_user\":{\"userid\":\"u&1\",\"user_auth\":\"1\","
                + "\"kbn_user\":\"1\",\"id_tantou\":7,\"nm_tantou\":\"山田\",\"id_office\":3,\"nm_office\":\"福岡\"}}");
        MenuActivity act = startMenu();
        login(act, "u&1", "p w");
        // The id and password are form-encoded: "&" becomes "%26" and the space becomes "+".
        assertEquals("tb_login.php?uid=u%261&pswd=p+w", requests.get(0));
        assertTrue(UserAuthParam.is_login);
        // The office comes from the server's answer (3), not from a stored default.
        assertEquals(Integer.valueOf(3), UserAuthParam.id_office);
        assertEquals("福岡", prefs().getString(UserAuthParam.KeyPf_NmOffice, ""));
        assertEquals("7", prefs().getString(UserAuthParam.KeyPf_IdTantou, ""));
        assertTrue(buttonsEnabled(act));
        assertEquals("ログインしました", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsWorkAgainAfterMenuIsRecreated() throws Exception {
        // Code 3 refuses the login; this test only needs the dialogs to open and close.
        answers.put("tb_login.php", "{\"login_results\":3}");
        ActivityController<MenuActivity> ctl = Robolectric.buildActivity(MenuActivity.class).setup();
        login(ctl.get(), "u1", "pw");
        menu(ctl.get(), R.id.mitem_config);
        fill(new int[] {R.id.edt_pwd}, "<ADMIN_PASSWORD>");
        press(latestAlert(), BUTTON_NEGATIVE);

        // recreate() builds a new activity instance, so the second login and settings save prove
        // the dialogs reach the new one.
        MenuActivity act = ctl.recreate().get();
        login(act, "u2", "pw");
        // Index 1 is the second request, the one sent after recreation.
        assertEquals("tb_login.php?uid=u2&pswd=pw", requests.get(1));
        menu(act, R.id.mitem_config);
        fill(new int[] {R.id.edt_pwd}, "<ADMIN_PASSWORD>");
        fill(new int[] {R.id.edt_cfgscode, R.id.edt_cfgurl}, "A02", serverUrl());
        assertEquals("A02", prefs().getString("Pf_SCode", ""));
    }

    @Test
    public void closingMenuDuringLoginClosesProgressDialog() throws Exception {
        ActivityController<MenuActivity> ctl = Robolectric.buildActivity(MenuActivity.class).setup();
        menu(ctl.get(), R.id.mitem_login);
        // While the test holds this lock, the server thread blocks before it can answer, so the
        // activity is destroyed while the login is still waiting.
        synchronized (requests) { // the server's answer waits until the menu is gone
            fill(new int[] {R.id.edt_login_id, R.id.edt_login_pwd}, "u1", "pw");
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // Destroying the menu must dismiss the progress dialog it was showing.
            ctl.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
        // Leaving the lock lets the server reply, and the task is drained with its activity
        // already gone.
        finishTasks();
    }

    @Test
    public void loginRefusalsAndEmptyFieldsShowTheirMessages() throws Exception {
        MenuActivity act = startMenu();
        // An empty password is refused before any request goes out.
        login(act, "u1", "");
        assertEquals("ID又はパスワードが入力されていません|ログイン", lastMessage());
        assertTrue(requests.isEmpty());

        // Codes 2 and 3 each map to their own message, and neither logs the user in.
        answers.put("tb_login.php", "{\"login_results\":2}");
        login(act, "u1", "bad");
        assertEquals("ログイン|ユーザーID又はパスワードが違います。", lastMessage());

        answers.put("tb_login.php", "{\"login_results\":3}");
        login(act, "u1", "pw");
        assertEquals("ログイン|ログイン権限がありません。", lastMessage());
        assertFalse(UserAuthParam.is_login);
        assertFalse(buttonsEnabled(act));
    }

    @Test
    public void loginWithoutServerShowsFailure() throws Exception {
        MenuActivity act = startMenu();
        // With the server stopped, the connection fails and the app reports it.
        server.stop(0);
        login(act, "u1", "pw");
        assertEquals("ログイン|ログインデータ取得に失敗しました。\r\n通信できなかった可能性があります。", lastMessage());
        boolean reported = false;
        // The exception report may lie under the final message, so every shown dialog is searched
        // for its title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            reported |= d instanceof AlertDialog && "ログイン例外".equals(shadowOf((AlertDialog) d).getTitle());
        }
        assertTrue(reported);
        assertFalse(buttonsEnabled(act));
    }

    @Test
    public void logoutClearsUserAndDisablesButtons() {
        storeLogin("1");
        MenuActivity act = startMenu();
        assertTrue(buttonsEnabled(act));
        menu(act, R.id.mitem_logout);
        confirm();
        assertFalse(UserAuthParam.is_login);
        // The default "x" tells a stored empty value apart from a missing key: logout keeps the
        // keys but empties them.
        assertEquals("", prefs().getString(UserAuthParam.KeyPf_LoginId, "x"));
        assertEquals("", prefs().getString(UserAuthParam.KeyPf_IdTantou, "x"));
        assertFalse(buttonsEnabled(act));
    }

    @Test
    public void importReplacesMastersAfterAdminPassword() throws Exception {
        storeMasters();
        // The office name with an apostrophe checks the quoting of inserted text, and product 8
        // has no id_syhtype.
        answers.put("tb_imp_baseinfo.php", "{\"json_results\":0,"
                + "\"list_office\":[{\"id_office\":5,\"nm_office\":\"O'Neil\",\"kbn_disp\":\"1\",\"kbn_delete\":\"0\"," + DATES + "}],"
                + "\"list_syhtype\":[{\"id_syhtype\":6,\"nm_syhtype\":\"T\",\"kbn_disp\":\"1\",\"kbn_delete\":\"0\"," + DATES + "}],"
                + "\"list_syouhin\":[{\"id_syouhin\":7,\"cd_syouhin\":\"P7\",\"nm_syouhin\":\"N7\",\"id_syhtype\":6,"
                + "\"kbn_zaiitems\":\"1\",\"kbn_disp\":\"1\",\"kbn_delete\":\"0\"," + DATES + "},"
                + "{\"id_syouhin\":8,\"cd_syouhin\":\"P8\",\"nm_syouhin\":\"N8\",\"kbn_disp\":\"1\",\"kbn_delete\":\"0\"," + DATES + "}]}");
        MenuActivity act = startMenu();
        menu(act, R.id.mitem_baseimp);
        // With no stored login the admin password is asked after the confirmation; the next test
        // stores a kind-"1" login and gets no password prompt.
        confirm();
        fill(new int[] {R.id.edt_pwd}, "<ADMIN_PASSWORD>");
        finishTasks();
        assertEquals("基本情報インポート処理完了しました。", ShadowToast.getTextOfLatestToast());
        // The old offices are gone, the name is stored intact, and modify_user is set to "system".
        assertEquals(List.of("5|O'Neil|system"), column("select id_office || '|' || nm_office || '|' || modify_user from mst_office"));
        assertEquals(List.of("6"), column("select id_syhtype from mst_syhtype"));
        // Product 8's missing type is stored as NULL, shown here as an empty string by coalesce.
        assertEquals(List.of("7|6", "8|"), column("select id_syouhin || '|' || coalesce(id_syhtype, '') from mst_syouhin order by 1"));
    }

    @Test
    public void importWithBadRowKeepsOldMasters() throws Exception {
        storeMasters();
        storeLogin("1");
        // The office row lacks its display and delete flags, and the product row lacks most of its
        // fields, so the import fails.
        answers.put("tb_imp_baseinfo.php", "{\"json_results\":0,"
                + "\"list_office\":[{\"id_office\":5,\"nm_office\":\"new\"," + DATES + "}],"
                + "\"list_syhtype\":[],\"list_syouhin\":[{\"id_syouhin\":7,\"cd_syouhin\":\"P7\"}]}");
        MenuActivity act = startMenu();
        menu(act, R.id.mitem_baseimp);
        confirm();
        finishTasks();
        assertEquals("IISM|基本情報インポート処理失敗しました。", lastMessage());
        // All three old offices and all three old products remain, so a failed import leaves the
        // earlier masters whole.
        assertEquals(List.of("1", "2", "3"), column("select id_office from mst_office order by 1"));
        assertEquals(3, column("select id_syouhin from mst_syouhin").size());
    }
}
