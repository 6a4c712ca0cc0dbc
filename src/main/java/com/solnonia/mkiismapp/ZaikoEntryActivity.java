/*
 * Runs the stock entry screen for the logged-in user's office. On creation it loads the newest
 * non-deleted stock header for that office from the local database, shows it, and builds one
 * editable table row per product from a product subselect, left-joined to that header's saved
 * detail lines when one exists. Saving validates every detail row and then inserts a freshly
 * numbered header plus one detail line per row in a single transaction before reloading the
 * screen. Other actions delete all stock data, or run background tasks that push stock to a server
 * or pull it from one, with a progress dialog shown while they run.
 */
package com.solnonia.mkiismapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solnonia.common.CommBase;
import com.solnonia.common.DAO;
import com.solnonia.common.SysComm;
import com.solnonia.common.SysConst;
import com.solnonia.common.UserAuthParam;
import com.solnonia.common.dataclass.cls_tbl_zaiko;
import com.solnonia.common.dataclass.cls_tbl_zaikomei;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

/*****************************************************************************************
 * 在庫画面クラス
 *****************************************************************************************/
public class ZaikoEntryActivity extends Activity implements View.OnClickListener {
    /* 処理モード */
    SysComm.EOprMode oprMode = SysComm.EOprMode.NoOpr;

    /**
     * Header fields for the office name and the last entry time; set_ViewData fills them and
     * initData blanks them, so both must be found in findViews before search_Data runs.
     */
    private TextView txt_nmoffice, txt_last_dateentry;
    /* マルチスレッド処理用ダイアログ */
    private ProgressDialog pgsDlg = null;

    /**************************************************************************
     * ライフサイクルメソッド定義                               　　　　　　　
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        System.out.println("<<<<<<< Create ZaikoEntry Activity Start>>>>>>>>");

        super.onCreate(savedInstanceState);

        // The layout must be set before findViews looks up its buttons. The result defaults to
        // RESULT_CANCELED so that any exit other than the confirmed close reports cancel; only
        // CloseActivity switches it to RESULT_OK. search_Data then performs the first load.
        setContentView(R.layout.zaikoentry_layout);
        /* View関連 */
        findViews();
        /* 戻り値設定 */
        setResult(Activity.RESULT_CANCELED);

        /* 在庫検索処理 */
        search_Data();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**************************************************************************
     * Viewイベントクラス
     **************************************************************************/
    @Override
    public void onClick(View v) {
        // Dispatches the screen buttons wired in findViews; the delete-all, save and close buttons
        // each open a confirmation dialog before doing any work.
        int viewID = v.getId();
        switch (viewID) {
            /* 全在庫データ削除 */
            case R.id.btn_del_allzaiko:
                exeDeleteAllData();
                break;
            /* 前回在庫データ削除 */
            case R.id.btn_del_lastzaiko:
                SysComm.ShowToast(this, "前回在庫データ削除処理");
                break;
            /* 在庫更新処理 */
            case R.id.btn_entry:
                exeEntryData();
                break;
            /* 終了処理 */
            case R.id.btn_close:
                exeCloseActivity();
                break;
            default:
                break;
        }
    }

    /**************************************************************************
     * オプションメニュークリックメソッド
     **************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The close item is forced to always appear in the action bar, whatever the menu resource
        // declares for it.
        getMenuInflater().inflate(R.menu.zaikoentry_abar, menu);

        menu.findItem(R.id.mitem_zentry_close).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true to consume the event; any other item falls through to the
        // framework's default handling.
        switch (item.getItemId()) {
            case R.id.mitem_zentry_close:
                exeCloseActivity();
                break;
            case R.id.mitem_zentry_updatesv:
                upd_SvZaikoDB();
                break;
            case R.id.mitem_zentry_impsv:
                imp_SvZaikoDB();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**************************************************************************
     * イベント発行関連
     **************************************************************************/
    /* 全在庫データ削除確認処理 */
    public void exeDeleteAllData() {
        String msg = "全在庫データ削除を行います。" + "\n" +
                "よろしいでしょうか？";
        // Delete_AllData runs only when the user presses the positive button; dismissing the
        // dialog or pressing negative leaves the data untouched.
        SysComm.ShowConfirmMsg(this, "IISM", msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Delete_AllData();
                }
            }
        });
    }

    /* 在庫データ更新処理 */
    public void exeEntryData() {
        String msg = "在庫更新を行います。" + "\n" +
                "よろしいでしょうか？";
        // Only a positive answer leads to Entry_Data, which validates the rows itself before
        // anything is written.
        SysComm.ShowConfirmMsg(this, "IISM", msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    Entry_Data();
                }
            }
        });
    }

    /* 終了イベント */
    public void exeCloseActivity() {
        String msg = "画面を終了します。" + "\n" +
                "よろしいでしょうか？";
        // The activity finishes only after a positive confirmation, so an accidental close tap
        // keeps the screen open.
        SysComm.ShowConfirmMsg(this, "IISM", msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    CloseActivity();
                }
            }
        });
    }

    /* 終了処理実行 */
    public void CloseActivity() {
        // Setting RESULT_OK before finish() is what tells the caller that the user closed the
        // screen deliberately; the back key keeps the RESULT_CANCELED set in onCreate.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**************************************************************************
     * View関連定義                               　　　　　　　　　　　　　　　
     **************************************************************************/
    /* Viewイベント定義 */
    private void findViews() {
        // All four buttons share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.btn_del_allzaiko).setOnClickListener(this); //在庫全データ削除
        findViewById(R.id.btn_del_lastzaiko).setOnClickListener(this); //前回在庫データ削除
        findViewById(R.id.btn_entry).setOnClickListener(this); //在庫更新
        findViewById(R.id.btn_close).setOnClickListener(this); //終了処理

        /* 前回在庫データ削除ボタン非表示 */
        findViewById(R.id.btn_del_lastzaiko).setVisibility(View.INVISIBLE);
        /* ユーザー区分が1の場合　全在庫データ削除ボタン表示 */
        if (UserAuthParam.kbn_user.equals("1")) {
            // The delete-all button is made visible only when the user type equals "1"; for every
            // other value its visibility stays as the layout defines it.
            findViewById(R.id.btn_del_allzaiko).setVisibility(View.VISIBLE);
        }

        txt_nmoffice = findViewById(R.id.txt_nmoffice);
        txt_last_dateentry = findViewById(R.id.txt_last_dateentry);
    }

    /* 在庫画面Viewデータ初期化 */
    private void initData() {
        /* 処理モードをInsertに */
        oprMode = SysComm.EOprMode.Insert;

        /* Headerの内容を初期化 */
        txt_nmoffice.setText("");
        txt_last_dateentry.setText("");

        /* 明細行削除 */
        /* Layoutを取得 */
        TableLayout tlayout = findViewById(R.id.tlayout_detail);
        // Detail rows are recognised by the trow_zaiko id and sit after any header rows, so the
        // loop stops at the first detail row. Example: with 2 header rows and 4 detail rows,
        // idx=2, ocnt=2 and childCount=6, so removeViews(2, 4) removes every detail row and keeps
        // the headers.
        int idx = -1;
        int ocnt = 0;
        for (int i = 0; i < tlayout.getChildCount(); i++) {
            TableRow trow = (TableRow) tlayout.getChildAt(i);
            //明細行の在庫画面trow_zaikoのid（:trow_zaiko）で存在チェック
            if (trow.getId() == R.id.trow_zaiko) {
                idx = i;
                break;
            }
            ocnt++;
        }
        if (idx != -1) {
            /* 最初の明細行から最後までを削除 */
            tlayout.removeViews(idx, tlayout.getChildCount() - ocnt);
        }
    }

    /* プログレスダイアログ表示 */
    private void ShowPgsDlg(String title, String msg) {
        // A new dialog is created on every call and replaces the field, so ClosePgsDlg always acts
        // on the most recently shown dialog.
        pgsDlg = new ProgressDialog(this);
        SysComm.ShowProgressDlg(pgsDlg, title, msg);
    }

    /* プログレスダイアログ終了 */
    private void ClosePgsDlg() {
        SysComm.CloseProgressDlg(pgsDlg);
    }

    /**************************************************************************
     * データ検索、DataBind関連
     **************************************************************************/
    /* 在庫データ最新1件取得 select文生成 */
    private String makeSelect_NewestZaikoSQL() {
        /* SelectSQL生成 */
        String sql = "select tz.* ";
        // Selects only non-deleted headers for the current identification code and office. Sorting
        // by entry date and then by stock number, both descending, with limit 1 returns the newest
        // header; equal dates are decided by the higher number.
        sql = sql + " from tbl_zaiko as tz ";
        sql = sql + " where tz.kbn_delete = '0'";
        sql = sql + "  and tz.cd_sikibetu = '%01' ";
        sql = sql + "  and tz.id_office = %02 ";
        sql = sql + "  order by date_entry desc, no_zaiko desc ";
        sql = sql + " limit 1 ";
        /* コードセット */
        sql = sql.replace("%01", SysConst.S_Code);
        // The office id is placed unquoted, so it is compared as a number, while the
        // identification code goes inside quotes as text.
        sql = sql.replace("%02", UserAuthParam.id_office.toString());

        return sql;
    }

    /** View設定　Header部分
     * @param clsData (cls_tbl_zaiko)クラス**/
    private void set_ViewData(cls_tbl_zaiko clsData) {
        // An empty entry date shows "-----" instead of being parsed. Otherwise the stored
        // date-time is shown as month-day hour:minute, for example "03-15 09:30".
        txt_nmoffice.setText(clsData.get_nm_office());
        //登録日時が空の場合は日時を表示しない
        if (!clsData.get_date_entry().equals("")) {
            Calendar cal_entry = CommBase.CCalendarStrDateTime(clsData.get_date_entry());
            txt_last_dateentry.setText(CommBase.CStrCalendar(cal_entry, "MM-dd HH:mm"));
        }
        else{
            txt_last_dateentry.setText("-----");
        }
    }

    /** View設定　Detail部分
     * @param clsList clsツブルリストクラス**/
    private void set_DetailList(ArrayList<cls_tbl_zaikomei> clsList) {
        // Builds one TableRow per list item from the trow_zentry layout and appends it below the
        // existing rows. isInputCheck and parse_DetailToClsEData later find rows only by the
        // trow_zaiko id, so that layout's root must carry that id.
        TextView tv_cd, tv_nmsyouhin, tv_lastnon, tv_lastcmp, tv_id, tv_kbnitems;
        TextView tv_last3rdfld, tv_lastres, tv_lasttran;
        EditText et_non, et_cmp, et_res, et_tran;
        EditText et_3rdfld;
        TableLayout tlayout = findViewById(R.id.tlayout_detail);
        Iterator<cls_tbl_zaikomei> itr = clsList.iterator();

        while (itr.hasNext()) {
            /* clsクラス取得 */
            cls_tbl_zaikomei clsMei = itr.next();
            /* TableRow生成 */
            TableRow trow = (TableRow) getLayoutInflater().inflate(R.layout.trow_zentry, null);

            // Each lookup is done on the inflated row rather than the activity, because every row
            // has its own copies of these ids.
            tv_cd = trow.findViewById(R.id.tv_code);
            tv_nmsyouhin = trow.findViewById(R.id.tv_nmsyouhin);
            tv_lastnon = trow.findViewById(R.id.tv_last_nonmain);
            tv_lastcmp = trow.findViewById(R.id.tv_last_cmpmain);
            tv_last3rdfld = trow.findViewById(R.id.tv_last_3rdfld);
            et_non = trow.findViewById(R.id.edt_nonmain);
            et_cmp = trow.findViewById(R.id.edt_cmpmain);
            et_3rdfld = trow.findViewById(R.id.edt_3rdfld);
            tv_id = trow.findViewById(R.id.tv_id);
            tv_kbnitems = trow.findViewById(R.id.tv_kbnzitems);
            et_res = trow.findViewById(R.id.edt_reserved);
            et_tran = trow.findViewById(R.id.edt_transche);
            tv_lastres = trow.findViewById(R.id.tv_last_reserved);
            tv_lasttran = trow.findViewById(R.id.tv_last_transche);

            /* データセット */
            tv_cd.setText(clsMei.get_cd_syouhin());
            tv_nmsyouhin.setText(clsMei.get_nm_syouhin());
            // A missing previous quantity is shown as "-----", while the editable fields get the
            // CNString conversion of the current value.
            if (clsMei.get_last_qnz_nonmaint() != null) {
                tv_lastnon.setText(clsMei.get_last_qnz_nonmaint().toString());
            }
            else{
                tv_lastnon.setText("-----");
            }
            if (clsMei.get_last_qnz_cmpmaint() != null) {
                tv_lastcmp.setText(clsMei.get_last_qnz_cmpmaint().toString());
            }
            else{
                tv_lastcmp.setText("-----");
            }
            et_non.setText(CommBase.CNString(clsMei.get_qnz_nonmaint()));
            et_cmp.setText(CommBase.CNString(clsMei.get_qnz_cmpmaint()));

            //前回予備在庫、移動在庫数
            if (clsMei.get_last_qnz_reserved() != null) {
                tv_lastres.setText(clsMei.get_last_qnz_reserved().toString());
            }
            else{
                tv_lastres.setText("-----");
            }
            if (clsMei.get_last_qnz_transche() != null) {
                tv_lasttran.setText(clsMei.get_last_qnz_transche().toString());
            }
            else{
                tv_lasttran.setText("-----");
            }
            et_res.setText(CommBase.CNString(clsMei.get_qnz_reserved()));
            et_tran.setText(CommBase.CNString(clsMei.get_qnz_transche()));

            // Only products whose item type is "2" use the third quantity field. For all other
            // types that field is hidden and cleared, which is why validation and parsing ignore
            // it for them.
            if (clsMei.get_kbn_zaiitems().equals("2")) {
                tv_last3rdfld.setText(CommBase.CNString(clsMei.get_last_qnz_3rdfld()));
                et_3rdfld.setText(CommBase.CNString(clsMei.get_qnz_3rdfld()));
            }
            else{
                /* 内第3箱以外は設定しない。 */
                tv_last3rdfld.setText("-----");
                et_3rdfld.setVisibility(View.INVISIBLE);
                et_3rdfld.setText("");
            }
            // The product id and item type are written into hidden text views so that validation
            // and saving can read them back from each row without the data list.
            tv_id.setText(clsMei.get_id_syouhin().toString());
            tv_kbnitems.setText(clsMei.get_kbn_zaiitems());

            // Rows are appended in the order the query returned them, and that order later becomes
            // the detail sequence numbers on save.
            tlayout.addView(trow);
        }
    }

    /** 在庫情報検索 **/
    public void search_Data() {
        // Resets the view (mode becomes Insert), reads the newest header, fills the header fields,
        // then builds and shows the detail rows through create_TgsyhZaiClsData. Both save and
        // import call it again afterwards to refresh the screen.
        Cursor cur = null;
        DAO db = null;
        /* 変数初期化 */
        String sql;

        try {
            /* View初期化処理 */
            initData();

            /* 在庫データ取得処理 */
            db = new DAO(this);
            /* 在庫データ最新1件読み込み */
            sql = makeSelect_NewestZaikoSQL();
            cur = db.executeReader(sql);
            System.out.println("Zaiko SQL : " + sql);
            cls_tbl_zaiko clsZai;

            // When a header exists the mode becomes Replace and the header is read from the first
            // row. The displayed office name always comes from the session rather than the
            // database row.
            if (cur.getCount() > 0) {
                /* 処理モードを置換に仕切り替え */
                oprMode = SysComm.EOprMode.Replace;

                /* 最新が取得できた場合 */
                cur.moveToFirst();
                clsZai = new cls_tbl_zaiko(cur);
                cur.close();

                /* 事業所名を設定 */
                clsZai.set_nm_office(UserAuthParam.nm_office);
            }
            else{
                // With no stored header, a blank header is filled from the session's office and
                // person ids, so the detail query can still run against the office's products.
                clsZai = new cls_tbl_zaiko();
                clsZai.set_id_office(UserAuthParam.id_office);
                clsZai.set_nm_office(UserAuthParam.nm_office);
                clsZai.set_id_tantou(UserAuthParam.id_tantou);
            }
            /* 在庫ヘッダー検索データをViewに設定 */
            set_ViewData(clsZai);

            /* Transrsyh_id_officeに対象データが一件以上存在するかどうかをチェック */
            boolean hastsyh = SysComm.hasRowTrasyhData(db, clsZai.get_id_office());

            /* TrasyhのSubSelectSQL生成 */
            String subq_sql = SysComm.makeTgsyh_SelectSQL(hastsyh, clsZai.get_id_office());

            /* 在庫明細クラスデータ生成 */
            ArrayList<cls_tbl_zaikomei> ezmei_list = create_TgsyhZaiClsData(db, clsZai.get_no_zaiko(), subq_sql);
            /* View設定 */
            set_DetailList(ezmei_list);

        } catch (Exception ex) {
            // Any failure during the load is shown to the user rather than thrown, so the screen
            // stays open with whatever rows were built before the error.
            ex.printStackTrace();
            String msg = "データ取得に失敗しました。" + "\n" +
                    "メッセージ：" +
                    ex.getMessage();
            System.out.println(msg);
            SysComm.ShowMessage(this, "IISM", msg);
        } finally {
            // The cursor and the database connection are released on success and on failure alike.
            if (cur != null) cur.close();
            if (db != null) db.close();
        }
    }

    /**
     * 在庫画面用クラスデータ生成
     * 在庫番号が無い場合はSubselectの内容から作成
     *
     * @param db     データベースオブジェクト
     * @param no     在庫番号
     * @param subSql Subselect用のSQL
     * @return cls_tbl_zaikomei クラスのリスト
     **/
    private ArrayList<cls_tbl_zaikomei> create_TgsyhZaiClsData(DAO db, String no, String subSql) throws Exception {
        // Returns one detail object per product row of the subselect. The query is chosen by
        // whether a stock number is passed, and exceptions propagate to search_Data after the
        // cursor is closed.
        Cursor cur = null;
        ArrayList<cls_tbl_zaikomei> edata_list = new ArrayList<cls_tbl_zaikomei>();

        try {
            cls_tbl_zaikomei clsmei;
            String sql;

            // With a stock number, the saved detail lines of that header are joined in. Without
            // one, rows come from the subselect alone with every quantity null.
            if (no != "") {
                /* 在庫情報が既に存在する場合は在庫明細データから取得 */
                sql = "select tsq.id_syouhin as id_syouhin, no_zaiko, seq_zaikomei, qnz_nonmaint, qnz_cmpmaint, ";
                // The left join keeps every product from the subselect even when it has no saved
                // detail line. Code and name prefer the saved detail values and fall back to the
                // subselect's when the join finds nothing.
                sql = sql + " coalesce(tzm.cd_syouhin, tsq.cd_syouhin) as cd_syouhin, ";
                sql = sql + " coalesce(tzm.nm_syouhin, tsq.nm_syouhin) as nm_syouhin, ";
                sql = sql + " cd_sikibetu, qnz_3rdfld, kbn_zaiitems, qnz_reserved, qnz_transche ";
                sql = sql + " from (" + subSql + ") as tsq ";
                // Joined detail lines are limited to non-deleted rows of the same identification
                // code and stock number; quotes in the stock number are doubled before
                // substitution.
                sql = sql + " left join (select * from tbl_zaikomei where kbn_delete = '0' ";
                sql = sql + " and cd_sikibetu = '%01' and no_zaiko = '%02' )as tzm ";
                sql = sql + " on tzm.id_syouhin = tsq.id_syouhin";
                /* コードセット */
                sql = sql.replace("%01", SysConst.S_Code).replace("%02", no.replace("'", "''"));
            } else {
                /* SQL生成 */
                sql = "select id_syouhin, null as no_zaiko, null as seq_zaikomei, ";
                // Null and empty columns are selected under the same names as in the join query,
                // so set_TgSyhzaiko reads an identical column set in both cases.
                sql = sql + " null as qnz_nonmaint, null as qnz_cmpmaint, ";
                sql = sql + " cd_syouhin, nm_syouhin, '' as cd_sikibetu, ";
                sql = sql + " null as qnz_3rdfld, kbn_zaiitems, ";
                sql = sql + " null as qnz_reserved, null as qnz_transche ";
                sql = sql + " from (" + subSql + ") as tsq ";
            }
            // Products without a sort sequence are ordered as 999999, which places them after any
            // lower sequence. Ties are broken by product id, so rows with sequences 3, null and 1
            // come out as 1, 3, null.
            sql = sql + " order by coalesce(tsq.sort_seq, 999999), tsq.id_syouhin ";
            System.out.println("ZaikoMei SQL : " + sql);

            /* クエリ実行 */
            cur = db.executeReader(sql);
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // does not run and an empty list is returned.
            cur.moveToFirst();

            /* 在庫明細データループ */
            while (!cur.isAfterLast()) {
                clsmei = new cls_tbl_zaikomei();
                clsmei.set_TgSyhzaiko(cur);
                /* リストに追加 */
                edata_list.add(clsmei);
                cur.moveToNext();
            }

        } catch (Exception ex) {
            // The exception is passed on unchanged so that search_Data reports it; the finally
            // block still closes the cursor first.
            throw ex;

        } finally {
            if (cur != null) cur.close();
        }
        return edata_list;
    }

    /**************************************************************************
     * 更新処理関連
     **************************************************************************/
    /* 在庫インサートSQL文字列生成 */
    private String makeZaiko_InsertSQL(cls_tbl_zaiko clsEData) {
        /* InsertSQL生成 */
        String sql = "insert into tbl_zaiko ";
        // Builds the header insert. Creation and modification timestamps use SQLite's
        // datetime('now', 'localtime'), and the login id and host are written as both creator and
        // modifier.
        sql = sql + "(cd_sikibetu, no_zaiko, date_entry, id_office, id_tantou,  ";
        sql = sql + "kbn_delete, create_date, create_user,  ";
        sql = sql + "create_terminal, modify_date, modify_user, modify_terminal )  ";
        sql = sql + "values ('%01', '%02', %03, %04, '%05', ";
        sql = sql + " '0', datetime('now', 'localtime'), '%06',  ";
        sql = sql + " '%07', datetime('now', 'localtime'), '%06', '%07') ";

        /* 各種コードセット */
        sql = sql.replace("%01", SysConst.S_Code);
        /* 文字列中のシングルクォートはエスケープする */
        sql = sql.replace("%02", clsEData.get_no_zaiko().replace("'", "''")).replace("%03", "datetime('now', 'localtime')");
        // The office id is inserted unquoted as a number, while the person id is quoted as text
        // after its quotes are doubled.
        sql = sql.replace("%04", clsEData.get_id_office().toString());
        sql = sql.replace("%05", clsEData.get_id_tantou().toString().replace("'", "''"));
        sql = sql.replace("%06", UserAuthParam.login_id.replace("'", "''"));
        sql = sql.replace("%07", SysConst.Host.replace("'", "''"));

        return sql;
    }

    /* 在庫明細インサートSQL文字列生成 */
    private String makeZaimei_InsertSQL(cls_tbl_zaikomei clsEData) {
        /* InsertSQL生成 */
        String sql = "insert into tbl_zaikomei ";
        // Column and value lists must stay in step: %12 and %13 at the end of the values fill
        // qnz_reserved and qnz_transche, the last two columns.
        sql = sql + "(cd_sikibetu, no_zaiko, seq_zaikomei, id_syouhin, cd_syouhin,  nm_syouhin, ";
        sql = sql + "qnz_nonmaint, qnz_cmpmaint, qnz_3rdfld, kbn_delete, create_date, create_user,  ";
        sql = sql + "create_terminal, modify_date, modify_user, modify_terminal, qnz_reserved, qnz_transche)  ";
        sql = sql + "values ('%01', '%02', %03, %04, '%05', ";
        sql = sql + " '%06', %07, %08, %09, '0', ";
        sql = sql + " datetime('now', 'localtime'), '%10', '%11', ";
        sql = sql + " datetime('now', 'localtime'), '%10', '%11', %12, %13) ";

        /* 各種コードセット */
        sql = sql.replace("%01", SysConst.S_Code);
        // Numeric ids and the sequence go in unquoted; product code and name are quoted with
        // single quotes doubled.
        sql = sql.replace("%02", clsEData.get_no_zaiko().replace("'", "''"));
        sql = sql.replace("%03", clsEData.get_seq_zaikomei().toString());
        sql = sql.replace("%04", clsEData.get_id_syouhin().toString());
        /* 文字列中のシングルクォートはエスケープする */
        sql = sql.replace("%05", clsEData.get_cd_syouhin().replace("'", "''"));
        sql = sql.replace("%06", clsEData.get_nm_syouhin().replace("'", "''"));
        // Quantity placeholders are unquoted, so whatever CDBIntegerNull returns is inserted as a
        // raw SQL literal.
        sql = sql.replace("%07", CommBase.CDBIntegerNull(clsEData.get_qnz_nonmaint()));
        sql = sql.replace("%08", CommBase.CDBIntegerNull(clsEData.get_qnz_cmpmaint()));
        sql = sql.replace("%09", CommBase.CDBIntegerNull(clsEData.get_qnz_3rdfld()));
        sql = sql.replace("%10", UserAuthParam.login_id.replace("'", "''"));
        sql = sql.replace("%11", SysConst.Host.replace("'", "''"));
        //reserved、transcheも追加
        sql = sql.replace("%12", CommBase.CDBIntegerNull(clsEData.get_qnz_reserved()));
        sql = sql.replace("%13", CommBase.CDBIntegerNull(clsEData.get_qnz_transche()));

        return sql;
    }

    /* 在庫更新明細入力チェック */
    private boolean isInputCheck() {
        // Checks every detail row in table order and stops at the first problem with a message,
        // returning false. Only rows with the trow_zaiko id are checked and counted.
        TableRow trow;
        EditText et_non, et_cmp, et_3rdfld, et_res, et_tran;
        String qn_non, qn_cmp, qn_3rdfld, qn_res, qn_tran;
        String id, kbn, msg;
        int RowCnt = 0;
        TableLayout tlayout = findViewById(R.id.tlayout_detail);

        /* 明細行の数分ループ */
        for (int i = 0; i < tlayout.getChildCount(); i++) {
            /* 明細行取り出し */
            trow = (TableRow) tlayout.getChildAt(i);
            //明細行の在庫画面trow_zaikoのid（:trow_zaiko）で存在チェック
            if (trow.getId() == R.id.trow_zaiko) {
                // Counts detail rows, so an empty table can be rejected after the loop.
                RowCnt++;
                et_non = trow.findViewById(R.id.edt_nonmain);
                et_cmp = trow.findViewById(R.id.edt_cmpmain);
                et_3rdfld = trow.findViewById(R.id.edt_3rdfld);
                id = ((TextView) trow.findViewById(R.id.tv_id)).getText().toString();
                kbn = ((TextView) trow.findViewById(R.id.tv_kbnzitems)).getText().toString();
                et_res = trow.findViewById(R.id.edt_reserved);
                et_tran = trow.findViewById(R.id.edt_transche);

                /* 商品IDが設定されていない場合は処理を抜ける */
                if (id.equals("")) {
                    // An empty hidden product id means the row did not come from set_DetailList,
                    // so saving stops before any database work.
                    msg = "商品IDが設定されていません。" + "\n" +
                            "不正な処理の可能性があります。";
                    SysComm.ShowMessage(this, "データ登録", msg);
                    return false;
                }

                /* 在庫数 nullを許可しない */
                qn_non = et_non.getText().toString();
                qn_cmp = et_cmp.getText().toString();
                qn_3rdfld = et_3rdfld.getText().toString();
                qn_res = et_res.getText().toString();
                qn_tran = et_tran.getText().toString();
                //二つは必須
                if (!(CommBase.isNum_NotBlank(qn_non) && CommBase.isNum_NotBlank(qn_cmp))) {
                    // The non-maintenance and company-maintenance quantities are required on every
                    // row and must pass isNum_NotBlank.
                    msg = "在庫数に数値以外が入力されています。";
                    SysComm.ShowMessage(this, "データ登録", msg);
                    return false;
                }
                //同じく。こちらは内第3箱の場合のみ必須
                if (kbn.equals("2") && !CommBase.isNum_NotBlank(qn_3rdfld)) {
                    // The third quantity is required only for item type "2"; for other types its
                    // hidden, cleared field is not checked.
                    msg = "在庫数に数値以外が入力されています。";
                    SysComm.ShowMessage(this, "データ登録", msg);
                    return false;
                }
                //reservedとtransche
                if (!(CommBase.isNum_NotBlank(qn_res) && CommBase.isNum_NotBlank(qn_tran))) {
                    // Reserved and in-transit quantities are required on every row as well, with
                    // the same message as the other quantity checks.
                    msg = "在庫数に数値以外が入力されています。";
                    SysComm.ShowMessage(this, "データ登録", msg);
                    return false;
                }
            }
        }

        /* 明細が未登録の場合はエラーにする */
        if (RowCnt == 0) {
            // A table with no detail rows cannot be saved, even though all the per-row checks
            // passed.
            msg = "在庫明細にデータが設定されていません。";
            SysComm.ShowMessage(this, "データ登録", msg);
            return false;
        }
        return true;
    }

    /* 在庫データインサート処理 */
    private boolean Insert_Data(cls_tbl_zaiko clsZaiko) {
        // Takes a new stock number, inserts the header and then all detail lines on one
        // connection. commit is called only after every insert succeeds; each early return and
        // each exception skips it, and the method then returns false.
        boolean ret = false;
        // The connection is opened, and the transaction begun, before the try block, so the
        // finally below always ends that transaction and closes the connection.
        DAO db = new DAO(this, true);
        String sql;
        /* トランザクション開始 */
        db.beginTrans();

        try {
            /* 採番コード取得 */
            String autoNo = db.getAutoNumber("zaiko");
            // An empty number from the numbering call aborts the save with a message before
            // anything is inserted.
            if (autoNo.equals("")) {
                String msg = "採番コード取得に失敗しました。";
                SysComm.ShowMessage(this, "エラー", msg);
                return ret;
            }
            Log.i("IISM", "採番在庫番号" + autoNo);
            //在庫ヘッダデータ作成
            clsZaiko.set_no_zaiko(autoNo);
            /* Insert文生成 */
            sql = makeZaiko_InsertSQL(clsZaiko);
            Log.i("IISM", "在庫SQL" + sql);
            /* クエリ実行 */
            db.executeSQL(sql);

            //在庫明細データ作成
            if(!Update_DetailData(db, autoNo)){
                // Update_DetailData either returns true or throws, so failures in the detail
                // inserts reach the catch below.
                return ret;
            }

            /* ここまで処理が通れたらコミット */
            db.commit();

            // ret becomes true only after commit, so Entry_Data reports success only for a
            // committed save.
            ret = true;

        } catch (Exception ex) {
            String msg = "DB登録に失敗しました。" + "\n" +
                    "メッセージ：" + ex.getMessage();
            SysComm.ShowMessage(this, "エラー", msg);
            return ret;
        } finally {
            // endTrans and close run on every path, including the early returns above.
            db.endTrans();
            db.close();
        }

        return ret;
    }

    /**
     * 在庫明細データ更新処理 データ更新成功時のみtrue
     * @param db       (DAO)データベースオブジェクト
     * @param argNo    (String)採番コード
     * @throws Exception
     * @return boolean : true=成功 / false = 失敗
     **/
    private boolean Update_DetailData(DAO db, String argNo) throws Exception {
        // Inserts one detail line per table row under the given stock number on the caller's
        // connection. It returns true when every insert succeeds and otherwise throws, leaving
        // commit to Insert_Data.
        String sql;

        try {
            /* ツブル明細用クラス生成 */
            ArrayList<cls_tbl_zaikomei> ezmei_list = parse_DetailToClsEData(argNo);
            // Rows are read from the screen at save time, so edits made after validation but
            // before this point are what get stored.
            for (cls_tbl_zaikomei clsMei : ezmei_list) {
                    /* 在庫明細インサート文生成 */
                    sql = makeZaimei_InsertSQL(clsMei);
                    /* クエリ実行 */
                    db.executeSQL(sql);
            }

        } catch (Exception ex) {
            // Rethrown so that Insert_Data's catch shows the database error and skips commit.
            throw ex;
        }

        return true;
    }

    /* 在庫明細データのツブルクラス 取得処理 */
    private ArrayList<cls_tbl_zaikomei> parse_DetailToClsEData(String argNo) {
        // Reads every detail row back into objects in table order. It relies on isInputCheck
        // having run first, because the quantity text is converted without any further checks.
        ArrayList<cls_tbl_zaikomei> edata_list = new ArrayList<cls_tbl_zaikomei>();

        TableLayout tlayout = findViewById(R.id.tlayout_detail);
        TableRow trow;
        TextView tv_id, tv_cd, tv_nmsyouhin, tv_kbnzitems;
        EditText et_cmp, et_non, et_3rdfld, et_res, et_tran;
        cls_tbl_zaikomei clsMei;
        int seq = 1;

        /* 明細行の数分ループ */
        for (int i = 0; i < tlayout.getChildCount(); i++) {
            /* 明細行取り出し */
            trow = (TableRow) tlayout.getChildAt(i);
            //明細行の在庫画面trow_zaikoのid（:trow_zaiko）で存在チェック
            if (trow.getId() == R.id.trow_zaiko) {
                // Each detail row gets its own object; header rows without the trow_zaiko id are
                // skipped and do not use up a sequence number.
                clsMei = new cls_tbl_zaikomei();
                /* ツブル単位のクラス取得 */
                tv_id = trow.findViewById(R.id.tv_id);
                tv_cd = trow.findViewById(R.id.tv_code);
                tv_nmsyouhin = trow.findViewById(R.id.tv_nmsyouhin);
                tv_kbnzitems = trow.findViewById(R.id.tv_kbnzitems);
                et_non = trow.findViewById(R.id.edt_nonmain);
                et_cmp = trow.findViewById(R.id.edt_cmpmain);
                et_3rdfld = trow.findViewById(R.id.edt_3rdfld);
                et_res = trow.findViewById(R.id.edt_reserved);
                et_tran = trow.findViewById(R.id.edt_transche);

                /* クラスデータセットオブジェクトの生成 */
                clsMei.set_no_zaiko(argNo);
                //明細行の順番で1からシーケンス書き込み
                clsMei.set_seq_zaikomei(seq);
                // The product id comes from the hidden text view set in set_DetailList.
                clsMei.set_id_syouhin(CommBase.intValue(tv_id.getText().toString()));
                clsMei.set_cd_syouhin(tv_cd.getText().toString());
                clsMei.set_nm_syouhin(tv_nmsyouhin.getText().toString());
                /* 在庫数 */
                clsMei.set_qnz_nonmaint(CommBase.IntegerValue(et_non.getText().toString()));
                clsMei.set_qnz_cmpmaint(CommBase.IntegerValue(et_cmp.getText().toString()));
                //内第三箱のみ3rdfldに値をセットする
                if (tv_kbnzitems.getText().toString().equals("2")) {
                    // For item type "2" the third quantity is parsed; for any other type it is
                    // stored as null, whatever the hidden field holds.
                    clsMei.set_qnz_3rdfld(CommBase.IntegerValue(et_3rdfld.getText().toString()));
                }
                else {
                    clsMei.set_qnz_3rdfld(null);
                }
                //reserveとtransche
                clsMei.set_qnz_reserved(CommBase.IntegerValue(et_res.getText().toString()));
                clsMei.set_qnz_transche(CommBase.IntegerValue(et_tran.getText().toString()));

                /* クラスに追加 */
                edata_list.add(clsMei);
                // seq advances only for detail rows, so the third detail row gets sequence 3
                // regardless of how many header rows come before it.
                seq++;
            }
        }

        return edata_list;

    }

    /* フォームからクラスへの値設定 */
    private void set_FormToClsEData(cls_tbl_zaiko clsZaiko) {
        /* クラスデータセットオブジェクトの生成 */
        clsZaiko.set_cd_sikibetu(SysConst.S_Code);
        // Fills only the code, office and person; the stock number is assigned later in
        // Insert_Data from the numbering call.
        clsZaiko.set_id_office(UserAuthParam.id_office);
        clsZaiko.set_id_tantou(UserAuthParam.id_tantou);

    }

    /* データ更新処理 */
    private void Entry_Data() {
        // Validates, builds a new header object and inserts it with its details. On success it
        // reloads the screen, which then shows the newly inserted header as the newest.
        String msg;

        /* 入力チェック */
        if (isInputCheck()) {
            /* 在庫ヘッダ更新クラス生成 */
            cls_tbl_zaiko clsZaiko = new cls_tbl_zaiko();
            /* 在庫クラスデータ作成 */
            set_FormToClsEData(clsZaiko);

            // Insert and Replace modes take the same path: each save inserts a freshly numbered
            // header and detail set, and rows saved earlier are not updated.
            if ((oprMode == SysComm.EOprMode.Insert) || (oprMode == SysComm.EOprMode.Replace)) {
                /* インサート処理 */
                if (!Insert_Data(clsZaiko)) {
                    msg = "在庫データ作成を失敗しました。";
                    SysComm.ShowMessage(this, "エラー", msg);
                } else {
                    // search_Data reloads the table from the database, so the rows shown
                    // afterwards are the ones just stored.
                    SysComm.ShowMessage(this, "IISM", "在庫データ更新しました。");
                    /* 在庫再検索 */
                    search_Data();
                }
            } else {
                msg = "処理モードが設定されていません。";
                SysComm.ShowMessage(this, "エラー", msg);
            }
        }
    }

    /**************************************************************************
     * 全削除処理関連
     **************************************************************************/
    /* 在庫テーブル全削除SQL文字列生成 */
    private String makeAllZaiko_DeleteSQL() {
        /* DeleteSQL生成 */
        String sql = "delete from tbl_zaiko ";

        // No where clause is used, so every header row is removed, whatever its office, code or
        // deleted flag.
        return sql;
    }

    /* 在庫明細テーブル全削除SQL文字列生成 */
    private String makeAllZaimei_DeleteSQL() {
        /* DeleteSQL生成 */
        String sql = "delete from tbl_zaikomei ";

        return sql;
    }

    /* 全在庫データ削除 */
    private void Delete_AllData() {
        String sql;
        // Empties both the header and detail tables in one transaction; the success message and
        // the cleared view happen only after commit.
        DAO db = new DAO(this, true);
        /* トランザクション開始 */
        db.beginTrans();

        try {
            /* 在庫データ全削除文生成 */
            sql = makeAllZaiko_DeleteSQL();

            /* クエリ実行 */
            db.executeSQL(sql);
            /* 在庫明細データ全削除文生成 */
            sql = makeAllZaimei_DeleteSQL();

            /* クエリ実行 */
            db.executeSQL(sql);

            /* ここまで処理が通れたらコミット */
            db.commit();
            // initData clears the header fields and detail rows and sets Insert mode, but does not
            // reload; the product rows return only after another search_Data call.
            SysComm.ShowMessage(this, "IISM", "在庫全データ成功しました。");

            /* viewを初期化 */
            initData();

        } catch (Exception ex) {
            String msg = "DB削除に失敗しました。" + "\n" +
                    "メッセージ：" + ex.getMessage();
            SysComm.ShowMessage(this, "エラー", msg);
        } finally {
            db.endTrans();
            db.close();
        }
    }

    /**************************************************************************
     * サーバーとのデータ授受処理関連
     **************************************************************************/
    /* サーバー在庫データ更新処理 */
    private void upd_SvZaikoDB() {
        // The network check runs only after the user confirms, and the upload task starts only
        // when a connection is reported.
        String msg = "サーバ在庫データ更新処理を行います。" + "\n" +
                "よろしいでしょうか？";
        SysComm.ShowConfirmMsg(this, "IISM", msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    /* ネットワークが繋がっているかを確認 */
                    if (!(SysComm.isConnNetwork(ZaikoEntryActivity.this))) {
                        // ZaikoEntryActivity.this is needed because inside the anonymous listener
                        // this refers to the listener.
                        SysComm.ShowMessage(ZaikoEntryActivity.this, "IISM", "ネットワークに接続されていません");
                    } else {
                        start_UpdSvZaikoDBThread();
                    }
                }
            }
        });
    }

    /* サーバー在庫データ更新マルチスレッド非同期タスク */
    private void start_UpdSvZaikoDBThread() {
        // The callbacks close the progress dialog on both finish and cancel; the dialog is shown
        // before execute, so it exists when either callback runs.
        try {
            /*非同期タスク生成 */
            UpdSvZdbAsTask updSvThread = new UpdSvZdbAsTask(this, new UpdSvZdbAsTask.AsyncTaskCallbacks() {
                @Override
                public void onTaskFinished(boolean isSuccess, String errMsg) {
                    // A successful upload only reports completion; unlike the import, it does not
                    // reload the screen.
                    ClosePgsDlg();
                    if (isSuccess) {
                        String msg = "サーバDB在庫データ更新処理完了しました。";
                        SysComm.ShowMessage(ZaikoEntryActivity.this, "IISM", msg);
                    } else {
                        String msg = "サーバDB在庫データ更新処理失敗しました。" + "\n" +
                                "エラー：" + errMsg;
                        SysComm.ShowMessage(ZaikoEntryActivity.this, "IISM", msg);
                    }
                }

                @Override
                public void onTaskCancelled() {
                    ClosePgsDlg();
                }
            });
            /* プログレスダイアログ表示 */
            ShowPgsDlg("データ更新中", "在庫データを更新しています。");
            /* 非同期処理の実行 */
            updSvThread.execute();

        } catch (Exception ex) {
            // Catches failures raised while creating or starting the task; failures inside the
            // task arrive through onTaskFinished instead.
            String msg = "サーバDB在庫データ更新処理失敗しました" +
                    "\r\n" + "エラーメッセージ:" + ex.getMessage();
            SysComm.ShowMessage(this, "IISMエラー", msg);
        }
    }

    /* サーバー在庫データ取得処理 */
    private void imp_SvZaikoDB() {
        // Same confirm-then-check-network order as the upload, leading to the import task.
        String msg = "サーバ在庫データ取得処理を行います。" + "\n" +
                "よろしいでしょうか？";
        SysComm.ShowConfirmMsg(this, "IISM", msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    /* ネットワークが繋がっているかを確認 */
                    if (!(SysComm.isConnNetwork(ZaikoEntryActivity.this))) {
                        SysComm.ShowMessage(ZaikoEntryActivity.this, "IISM", "ネットワークに接続されていません");
                    } else {
                        start_ImpSvZaikoDBThread();
                    }
                }
            }
        });
    }

    /* サーバー在庫データ取得マルチスレッド非同期タスク */
    private void start_ImpSvZaikoDBThread() {
        try {
            /*非同期タスク生成 */
            ImpSvZdbAsTask impSvThread = new ImpSvZdbAsTask(this, new ImpSvZdbAsTask.AsyncTaskCallbacks() {
                @Override
                public void onTaskFinished(boolean isSuccess, String errMsg) {
                    // On success a non-empty errMsg is appended to the completion message as extra
                    // information, and search_Data reloads the screen from the imported data
                    // before the message is shown.
                    ClosePgsDlg();
                    String msg;
                    if (isSuccess) {
                        msg = "サーバDB在庫データ取得処理完了しました。";
                        if (!errMsg.equals("")) {
                            msg = msg + "\n" + errMsg;
                        }
                        /* 在庫再取得処理 */
                        search_Data();
                    } else {
                        msg = "サーバDB在庫データ取得処理失敗しました。" + "\n" +
                                "エラー：" + errMsg;
                    }

                    SysComm.ShowMessage(ZaikoEntryActivity.this, "IISM", msg);
                }

                @Override
                public void onTaskCancelled() {
                    ClosePgsDlg();
                }
            });
            /* プログレスダイアログ表示 */
            ShowPgsDlg("データ取得中", "在庫データを取得しています。");
            /* 非同期処理の実行 */
            impSvThread.execute(UserAuthParam.id_office.toString());

        } catch (Exception ex) {
            // Errors raised while creating or starting the task are reported here; the import task
            // receives the current office id as a string through execute.
            String msg = "サーバDB在庫データ取得処理失敗しました" +
                    "\r\n" + "エラーメッセージ:" + ex.getMessage();
            SysComm.ShowMessage(this, "IISMエラー", msg);
        }
    }

}
