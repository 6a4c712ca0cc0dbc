/*
 * A dialog for choosing inventory search conditions: office scope (own office, another office
 * picked from a spinner, or all) and a product filter by code, name or product type. On first
 * creation it loads three master lists from the local DB (offices other than the user's own,
 * products and product types) and fills spinners from them in list order. On the Search button it
 * maps the radio choices and spinner positions back to master ids and passes (kind, product id,
 * office id) to ZaikoFindActivity.resultDlgSch, with -1 meaning no refinement. The built dialog is
 * cached in this_dlg, so later onCreateDialog calls skip the reload.
 */
package com.solnonia.mkiismapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.solnonia.common.DAO;
import com.solnonia.common.SysComm;
import com.solnonia.common.UserAuthParam;

import java.util.ArrayList;

public class ZFindSchFragmentDlg extends DialogFragment {

    /**
     * Once set, onCreateDialog returns this instance, so the masters and views are not rebuilt.
     */
    private Dialog this_dlg = null;

    private View view_dlg;

    private RadioGroup rg_office;
    private RadioGroup rg_syouhin;

    private DialogInterface.OnClickListener dlg_listener;

    // スピナー用リスト
    private ArrayList<cls_StdData> list_office = null;
    /**
     * Each list's order matches its spinner adapter, which get_SchIdFromSpnlist depends on.
     * list_syouhin feeds both the code spinner and the name spinner.
     */
    private ArrayList<cls_StdData> list_syouhin = null;
    private ArrayList<cls_StdData> list_syhtype = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        try {
            if (this_dlg != null) {

                return this_dlg;

            } else {

                // 確定＆キャンセルボタン処理を作成
                dlg_listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The negative button shares this listener and does nothing.
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                            // Stays -1 for the "all" button (rd_office_all) or when no button is
                            // checked.
                            int id_office = -1;

                            switch (rg_office.getCheckedRadioButtonId()) {
                                case R.id.rd_office_this: //自所
                                    // 番号取得
                                    id_office = UserAuthParam.id_office;
                                    break;

                                case R.id.rd_office_other:
                                    // リスト選択時
                                    id_office = get_SchIdFromSpnlist(R.id.spn_officeitem, list_office);
                                    break;

                                default:
                                    // IDが-1 再取なし
                            }

                            System.out.print("<<<<< ZListSch OnClick  >>>>>>");
                            Log.i("IISM", "営業所ID：" + id_office);

                            // 商品区分がコード、名称のどちらか、商品マスタ選択か商品タイプマスタ選択化
                            // という分かれ方をするのでそれに合わせて整形
                            String kbn_schsy = "";
                            int id_schsyh = -1;

                            // kbn_schsy "1"/"2"/"3" records whether the code, name or type spinner
                            // was used. "1" and "2" both return a product id from list_syouhin,
                            // because both spinners were filled from it. With nothing checked the
                            // result is "" and -1.
                            switch (rg_syouhin.getCheckedRadioButtonId()) {
                                case R.id.rd_syouhin_code: //コード
                                    kbn_schsy = "1";
                                    id_schsyh = get_SchIdFromSpnlist(R.id.spn_cdsyouhinitem, list_syouhin);
                                    break;

                                case R.id.rd_syouhin_name: //名称
                                    kbn_schsy = "2";
                                    id_schsyh = get_SchIdFromSpnlist(R.id.spn_nmsyouhinitem, list_syouhin);
                                    break;

                                case R.id.rd_syouhin_syhtype: //商品タイプ
                                    kbn_schsy = "3";
                                    id_schsyh = get_SchIdFromSpnlist(R.id.spn_syhtypeitem, list_syhtype);
                                    break;

                                default:
                                    // IDが-1 再取なし
                            }

                            // 検索条件をアクティビティ側へ渡す
                            ZaikoFindActivity act = (ZaikoFindActivity) getActivity();
                            // The host activity must be a ZaikoFindActivity, otherwise this cast
                            // throws ClassCastException.
                            act.resultDlgSch(kbn_schsy, id_schsyh, id_office);

                        }

                    }
                };

                // レイアウトをインフレートする
                findViews();

                // 選択肢となるリストデータをマスタから読み込む
                set_SchListToMst();

                // スピナーにリストデータから生成したものを設定する
                set_SpnlistToOffice();

                // 商品、商品タイプも含めてスピナーにリストデータから生成したものを設定する
                set_SpnlistToSyouhin();

                // 商品タイプマスタのリスト作成
                set_SpnlistToSyhtype();

                // ラジオボタンのデフォルト選択設定
                rg_office.check(R.id.rd_office_all);
                // With these defaults, an immediate Search sends office -1, kind "1" and the id of
                // the first product in the code spinner, or -1 if the list is empty.
                rg_syouhin.check(R.id.rd_syouhin_code);

                // ダイアログの生成
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle("検索条件");
                builder.setIcon(null);

                // カスタムレイアウトのViewをセットする
                builder.setView(view_dlg)
                        .setPositiveButton("検索", dlg_listener)
                        .setNegativeButton("閉じる", dlg_listener);

                // ダイアログの返却
                this_dlg = builder.create();

                // Cached so that a later onCreateDialog returns the same dialog.
                return this_dlg;
            }

        } catch (Exception ex){
            // The method declares no checked exceptions, so only runtime exceptions are logged and
            // rethrown here.
            Log.w("IISM", "ZListSch Ex: " + ex.getMessage());
            throw ex;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();

        // 画面項目に値を設定する
        setViewData();
    }

    /**
     * Inflated with a null parent because setView attaches it to the dialog. Must run before the
     * spinner fillers and before the listener reads the radio groups.
     */
    private void findViews(){

        // ダイアログのレイアウトをインフレート
        view_dlg = LayoutInflater.from(getActivity()).
                inflate(R.layout.dlg_zfindsch, null);

        rg_office = view_dlg.findViewById(R.id.rdg_zlistoffice);
        rg_syouhin = view_dlg.findViewById(R.id.rdg_zlistsyouhin);
    }

    public void setViewData(){

    }

    private void set_SpnlistToOffice(){

        Spinner spn = view_dlg.findViewById(R.id.spn_officeitem);

        // The adapter holds display strings only; the id is recovered later by position in
        // list_office.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(view_dlg.getContext(), android.R.layout.simple_spinner_item);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // リストから文字列のみを取り出して作成
        for (cls_StdData clsstd : list_office) {
            adp.add(clsstd.getName());
        }

        spn.setAdapter(adp);
    }

    private void set_SpnlistToSyhtype(){

        Spinner spn = view_dlg.findViewById(R.id.spn_syhtypeitem);

        ArrayAdapter<String> adp = new ArrayAdapter<String>(view_dlg.getContext(), android.R.layout.simple_spinner_item);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // リストから文字列のみを取り出して作成
        for(cls_StdData clsstd : list_syhtype){
            adp.add(clsstd.getName());
        }

        spn.setAdapter(adp);
    }

    private void set_SpnlistToSyouhin(){

        // The code and name spinners are filled from the same list in the same order, so the same
        // position means the same product in either spinner.
        Spinner spn_cd = view_dlg.findViewById(R.id.spn_cdsyouhinitem);

        ArrayAdapter<String> adp_cd = new ArrayAdapter<String>(view_dlg.getContext(), android.R.layout.simple_spinner_item);
        adp_cd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        Spinner spn_nm = view_dlg.findViewById(R.id.spn_nmsyouhinitem);

        ArrayAdapter<String> adp_nm = new ArrayAdapter<String>(view_dlg.getContext(), android.R.layout.simple_spinner_item);
        adp_nm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 商品はコードと名称で別々のアダプタを設定
        for(cls_StdData clsstd : list_syouhin){
            adp_cd.add(clsstd.getCode());
            adp_nm.add(clsstd.getName());
        }

        spn_cd.setAdapter(adp_cd);
        spn_nm.setAdapter(adp_nm);
    }

    /**
     * The spinner position indexes list_sch directly, which holds because each adapter was filled
     * from that list in order. With an empty list nothing is selected and -1 (no refinement) is
     * returned.
     */
    private int get_SchIdFromSpnlist(int id_res, ArrayList<cls_StdData> list_sch){

        Spinner spn = view_dlg.findViewById(id_res);

        // ポジションから対応するインデックス要素を取得
        int idx = spn.getSelectedItemPosition();
        // Example: position 2 in the name spinner returns list_syouhin.get(2).getId().
        return (idx < 0) ? -1 : list_sch.get(idx).getId();
    }

    /**
     * Returns offices that are not deleted and are displayed, excluding argId. coalesce sorts rows
     * with a null sort_seq as 999999, so after smaller sort values, with ties broken by id.
     */
    private String makeOffice_SelectSQL(int argId) {

        String sql = "select id_office, nm_office from mst_office ";
        sql += " where kbn_delete = '0'";
        sql += "   and kbn_disp = '1' ";
        sql += "   and id_office <> '%01' ";
        // The replacement happens before ORDER BY is appended, so %01 only ever occurs in the
        // WHERE part.
        sql = sql.replace("%01", String.valueOf(argId));

        // 順番は表示順→IDとする
        sql += " order by coalesce(sort_seq, 999999), id_office ";

        return sql;
    }

    /**
     * Also selects cd_syouhin, which the code spinner displays.
     */
    private String makeSyouhin_SelectSQL() {

        String sql = "select id_syouhin, nm_syouhin, cd_syouhin ";
        sql += " from mst_syouhin ";
        sql += " where kbn_delete = '0'";
        sql += "   and kbn_disp = '1' ";

        // 順番は表示順→IDとする
        sql += " order by coalesce(sort_seq, 999999), id_syouhin ";

        return sql;
    }

    private String makeSyhtype_SelectSQL(){

        String sql = "select id_syhtype, nm_syhtype from mst_syhtype ";
        sql += " where kbn_delete = '0'";
        sql += "   and kbn_disp = '1' ";

        // 順番は表示順→IDとする
        sql += " order by coalesce(sort_seq, 999999), id_syhtype ";

        return sql;
    }

    /**
     * The lists are created before any query, so if a query throws, the spinner fillers still
     * iterate empty or partly filled lists instead of null. The error is shown and the dialog is
     * still built.
     */
    private void set_SchListToMst() {

        DAO db = null;
        Cursor cur = null;

        try {
            // 初めに作成
            list_office = new ArrayList<cls_StdData>();
            list_syouhin = new ArrayList<cls_StdData>();
            list_syhtype = new ArrayList<cls_StdData>();

            // SQLを使ってマスタを取得する
            db = new DAO(getActivity());

            // 自分自身のデータは取得できるが意味がないので除外する
            String sql = makeOffice_SelectSQL(UserAuthParam.id_office);
            cur = db.executeReader(sql);

            // 全レコード処理
            for (cur.moveToFirst(); cur.isAfterLast() == false; cur.moveToNext()){
                Integer id = DAO.CDBInteger(cur, "id_office");
                String nm = DAO.CDBString(cur,"nm_office");

                // 標準データクラスの作成
                cls_StdData clsstd = new cls_StdData(id, nm);

                list_office.add(clsstd);
            }
            // Each cursor is closed before the variable is reused. The finally block closes the
            // last one or the one open when an exception occurred.
            cur.close();

            sql = makeSyouhin_SelectSQL();
            cur = db.executeReader(sql);

            // 全レコード処理
            for (cur.moveToFirst(); cur.isAfterLast() == false; cur.moveToNext()){
                Integer id = DAO.CDBInteger(cur, "id_syouhin");
                String cd = DAO.CDBString(cur, "cd_syouhin");
                String nm = DAO.CDBString(cur,"nm_syouhin");

                // 標準データクラスの作成
                cls_StdData clsstd = new cls_StdData(id, cd, nm);
                // cls_StdData with a code is built only for products, since only they are shown by
                // code.
                Log.i("IISM", "商品マスタ：" + clsstd.toString());

                list_syouhin.add(clsstd);
            }
            cur.close();

            sql = makeSyhtype_SelectSQL();
            cur = db.executeReader(sql);

            // 全レコード処理
            for (cur.moveToFirst(); cur.isAfterLast() == false; cur.moveToNext()){
                Integer id = DAO.CDBInteger(cur, "id_syhtype");
                String nm = DAO.CDBString(cur,"nm_syhtype");

                // 標準データクラスの作成
                cls_StdData clsstd = new cls_StdData(id, nm);
                Log.i("IISM", "商品タイプマスタ：" + clsstd.toString());

                list_syhtype.add(clsstd);
            }
            cur.close();

        } catch(Exception ex) {

            // メッセージボックス表示
            String msg = "データ取得例外発生：" + ex.getMessage();

            Log.w("IISM", msg);
            SysComm.ShowMessage(getActivity(), "IISM", msg);

        } finally {
            if (cur != null) { cur.close(); }
            if (db != null) { db.close(); }
        }
    }
}
