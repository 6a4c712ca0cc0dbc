/*
 * Drives ZaikoEntryActivity, opened from the menu with the test masters and a stored login. It
 * covers which products the entry table lists, saving typed quantities as a numbered record with
 * its detail rows, rejecting non-numeric input, and deleting every record. It also covers
 * uploading unsent records to the local server and importing server records while skipping those
 * already held. A last case starts from a version-1 database to show that the app's upgrade still
 * allows a save. Results are read from tbl_zaiko and tbl_zaikomei, the table rows and the newest
 * dialog.
 */
package com.solnonia.mkiismapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnonia.common.DAO;
import com.solnonia.common.SysConst;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ZaikoEntryActivityTest extends AppTestBase {

    /**
     * Same six-digit date as the prefix of each saved no_zaiko, for example "240105" giving
     * "2401050001".
     */
    private static final String TODAY = new SimpleDateFormat("yyMMdd").format(new Date());

    private ZaikoEntryActivity open(String kbnUser) throws Exception {
        storeMasters();
        storeLogin(kbnUser);
        return openFromMenu(R.id.btn_zaikoentry, ZaikoEntryActivity.class);
    }

    /**
     * Only rows with the id trow_zaiko are product rows; any other child of the table is skipped.
     */
    private static List<TableRow> rows(ZaikoEntryActivity act) {
        TableLayout table = act.findViewById(R.id.tlayout_detail);
        List<TableRow> out = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i).getId() == R.id.trow_zaiko) {
                out.add((TableRow) table.getChildAt(i));
            }
        }
        return out;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Types the quantities of each row (non-maintained, maintained) and saves with YES. */
    private static void enter(ZaikoEntryActivity act, String... qty) {
        List<TableRow> rows = rows(act);
        for (int i = 0; i < rows.size(); i++) {
            ((EditText) rows.get(i).findViewById(R.id.edt_nonmain)).setText(qty[2 * i]);
            ((EditText) rows.get(i).findViewById(R.id.edt_cmpmain)).setText(qty[2 * i + 1]);
        }
        act.findViewById(R.id.btn_entry).performClick();
        confirm();
    }

    /**
     * Opens the item, answers its confirmation with YES, and waits for the server task to be
     * handled.
     */
    private static void menu(ZaikoEntryActivity act, int item) throws Exception {
        shadowOf(act).clickMenuItem(item);
        confirm();
        finishTasks();
    }

    @Test
    public void entrySavesNumberedRecordAndShowsItAsPrevious() throws Exception {
        // User kind "2" gets no delete-all button; kind "1" in deleteAllEmptiesBothTables does.
        ZaikoEntryActivity act = open("2");
        assertEquals("本社", text(act.getWindow().getDecorView(), R.id.txt_nmoffice));
        assertEquals("-----", text(act.getWindow().getDecorView(), R.id.txt_last_dateentry));
        assertEquals(View.INVISIBLE, act.findViewById(R.id.btn_del_allzaiko).getVisibility());
        List<TableRow> rows = rows(act);
        // Product 102 is deleted, so two rows remain, with B-2 (id 101) listed before A-1 (id
        // 100).
        assertEquals(2, rows.size());
        assertEquals("B-2", text(rows.get(0), R.id.tv_code));
        assertEquals("A-1", text(rows.get(1), R.id.tv_code));
        assertEquals("-----", text(rows.get(0), R.id.tv_last_nonmain));

        // The empty maintained quantity for A-1 is stored as NULL, as the coalesce in the next
        // query shows.
        enter(act, "3", "4", "5", "");
        assertEquals("IISM|在庫データ更新しました。", lastMessage());
        // The record takes the site code T01 from the preferences, the office 1 and person 7 from
        // the stored login, and flg_cmpexp 0 while unsent.
        assertEquals(List.of("T01|" + TODAY + "0001|1|7|0"),
                column("select cd_sikibetu || '|' || no_zaiko || '|' || id_office || '|' || id_tantou || '|' || flg_cmpexp from tbl_zaiko"));
        // seq_zaikomei follows the screen's row order, so B-2 is 1 and A-1 is 2.
        assertEquals(List.of("1|101|3|4", "2|100|5|"), column("select seq_zaikomei || '|' || id_syouhin || '|' "
                + "|| qnz_nonmaint || '|' || coalesce(qnz_cmpmaint, '') from tbl_zaikomei order by seq_zaikomei"));
        rows = rows(act);
        assertEquals(2, rows.size());
        assertEquals("3", text(rows.get(0), R.id.tv_last_nonmain));
        assertEquals("4", text(rows.get(0), R.id.tv_last_cmpmain));
        assertEquals("-----", text(rows.get(1), R.id.tv_last_cmpmain));
        // The last-entry time is shown as month-day hour:minute.
        assertTrue(text(act.getWindow().getDecorView(), R.id.txt_last_dateentry).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        enter(act, "1", "1", "1", "1");
        // A second save on the same day gets the next number, ending in 0002.
        assertEquals(List.of(TODAY + "0001", TODAY + "0002"), column("select no_zaiko from tbl_zaiko order by 1"));
    }

    @Test
    public void officeProductLinksListOnlyUndeletedProducts() throws Exception {
        storeMasters();
        DAO db = new DAO(RuntimeEnvironment.getApplication(), true);
        // Links office 1 to products 100 and 102 only; since 102 is deleted and 101 is unlinked,
        // A-1 alone is listed.
        for (int id : new int[] {100, 102}) {
            db.executeSQL("insert into mst_trasyh values (1, " + id + ", " + id + ", null, '0',"
                    + " '2024-01-01 00:00:00', 's', 't', '2024-01-01 00:00:00', 's', 't')");
        }
        db.close();
        storeLogin("2");
        ZaikoEntryActivity act = openFromMenu(R.id.btn_zaikoentry, ZaikoEntryActivity.class);
        List<TableRow> rows = rows(act);
        assertEquals(1, rows.size());
        assertEquals("A-1", text(rows.get(0), R.id.tv_code));
    }

    @Test
    public void nonNumericQuantitySavesNothing() throws Exception {
        ZaikoEntryActivity act = open("2");
        // One non-numeric quantity refuses the whole save, so no record is written.
        enter(act, "3", "x", "5", "6");
        assertEquals("データ登録|在庫数に数値以外が入力されています。", lastMessage());
        assertTrue(column("select no_zaiko from tbl_zaiko").isEmpty());
    }

    @Test
    public void deleteAllEmptiesBothTables() throws Exception {
        ZaikoEntryActivity act = open("1");
        enter(act, "3", "4", "5", "6");
        View del = act.findViewById(R.id.btn_del_allzaiko);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        confirm();
        assertTrue(column("select no_zaiko from tbl_zaiko").isEmpty());
        assertTrue(column("select no_zaiko from tbl_zaikomei").isEmpty());
        assertTrue(rows(act).isEmpty());
    }

    @Test
    public void uploadSendsUnsentRecordsAndMarksThemSent() throws Exception {
        // result_code "0" is the accepted answer.
        answers.put("tb_set_zaikodata.php", "{\"result_code\":\"0\",\"error_msg\":\"\"}");
        ZaikoEntryActivity act = open("2");
        enter(act, "3", "4", "5", "6");
        menu(act, R.id.mitem_zentry_updatesv);
        assertEquals("IISM|サーバDB在庫データ更新処理完了しました。", lastMessage());
        assertEquals(1, requests.size());
        assertTrue(requests.get(0).startsWith("tb_set_zaikodata.php json_imp="));
        // The POST body is one form-encoded json_imp field, decoded here back into JSON.
        JSONObject sent = new JSONObject(URLDecoder.decode(
                requests.get(0).substring("tb_set_zaikodata.php json_imp=".length()), "UTF-8"));
        assertEquals("u1", sent.getString("login_user"));
        JSONArray zaiko = sent.getJSONArray("zaiko");
        assertEquals(1, zaiko.length());
        assertEquals(TODAY + "0001", zaiko.getJSONObject(0).getString("no_zaiko"));
        assertEquals(2, zaiko.getJSONObject(0).getJSONArray("zaiko_meisai").length());
        // A name holding "&", "+" and "%" arrives unchanged, showing that the body was encoded.
        assertEquals("強化液 A&B+5%", zaiko.getJSONObject(0).getJSONArray("zaiko_meisai").getJSONObject(0).getString("nm_syouhin"));
        // After a successful upload the record is marked as sent.
        assertEquals(List.of("1"), column("select flg_cmpexp from tbl_zaiko"));

        // With nothing left unsent, the app shows its failure message and sends no request.
        menu(act, R.id.mitem_zentry_updatesv);
        assertEquals("IISM|サーバDB在庫データ更新処理失敗しました。\nエラー：更新するDB在庫データがありません。", lastMessage());
        assertEquals(1, requests.size());
    }

    /**
     * Builds a server answer holding one record under the given site code and number; its second
     * detail row has no maintained quantity.
     */
    private static String serverRecord(String code, String no) {
        return "{\"result_code\":\"0\",\"error_msg\":\"\",\"zaiko\":[{\"cd_tm_sikibetu\":\"" + code + "\",\"no_tbzaiko\":\"" + no
                + "\",\"no_zaiko\":\"SV00000009\",\"date_entry\":\"2026-01-02 03:04:05\",\"id_office\":1,\"id_tantou\":8,"
                + "\"kbn_delete\":\"0\",\"create_date\":\"2026-01-02 03:04:05\",\"zaiko_meisai\":["
                + "{\"seq_zaikomei\":1,\"id_syouhin\":101,\"cd_syouhin\":\"B-2\",\"nm_syouhin\":\"強化液\",\"qnz_nonmaint\":8,"
                + "\"qnz_cmpmaint\":9,\"kbn_delete\":\"0\",\"create_date\":\"2026-01-02 03:04:05\"},"
                + "{\"seq_zaikomei\":2,\"id_syouhin\":100,\"cd_syouhin\":\"A-1\",\"nm_syouhin\":\"粉末10型\",\"qnz_nonmaint\":2,"
                + "\"kbn_delete\":\"0\",\"create_date\":\"2026-01-02 03:04:05\"}]}]}";
    }

    @Test
    public void importInsertsNewRecordsAndSkipsKnownOnes() throws Exception {
        // A different site code makes this a new record. It gets a local number, keeps the
        // server's number in no_rel_zaiko, is marked sent and keeps the server's person 8.
        answers.put("tb_get_zaikodata.php", serverRecord("X99", "2601010001"));
        ZaikoEntryActivity act = open("2");
        menu(act, R.id.mitem_zentry_impsv);
        // The request asks for the logged-in user's office, id 1.
        assertEquals("tb_get_zaikodata.php?id=1", requests.get(0));
        assertEquals("IISM|サーバDB在庫データ取得処理完了しました。", lastMessage());
        assertEquals(List.of("T01|" + TODAY + "0001|SV00000009|1|8"), column("select cd_sikibetu || '|' || no_zaiko"
                + " || '|' || no_rel_zaiko || '|' || flg_cmpexp || '|' || id_tantou from tbl_zaiko"));
        assertEquals(2, column("select no_zaiko from tbl_zaikomei").size());
        assertEquals("8", text(rows(act).get(0), R.id.tv_last_nonmain));
        // The last-entry time comes from the server's date_entry "2026-01-02 03:04:05", shown as
        // "01-02 03:04".
        assertEquals("01-02 03:04", text(act.getWindow().getDecorView(), R.id.txt_last_dateentry));

        // The same site code and number as the local record mark it as already held, so it is
        // skipped.
        answers.put("tb_get_zaikodata.php", serverRecord("T01", TODAY + "0001"));
        menu(act, R.id.mitem_zentry_impsv);
        assertEquals("IISM|サーバDB在庫データ取得処理完了しました。\n取得した在庫データは既に設定されています。", lastMessage());
        assertEquals(1, column("select no_zaiko from tbl_zaiko").size());
    }

    @Test
    public void versionOneDatabaseUpgradesAndTakesEntries() throws Exception {
        // Builds the tables with the current statements minus three quantity columns and stamps
        // them as version 1; opening the activity then runs the app's upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(SysConst.DB_NAME), null);
        for (String sql : SysConst.CREATE_TABLE) {
            if (!sql.isEmpty()) {
                old.execSQL(sql.replace(" qnz_3rdfld int  ,", "").replace(" qnz_reserved int  ,", "")
                        .replace(" qnz_transche int  ,", ""));
            }
        }
        old.setVersion(1);
        old.close();
        ZaikoEntryActivity act = open("2");
        enter(act, "3", "4", "5", "6");
        assertEquals("IISM|在庫データ更新しました。", lastMessage());
    }
}
