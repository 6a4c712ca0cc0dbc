/*
 * Builds a search-condition dialog in which the user picks either their own office or another
 * listed office, then passes the chosen office ID to the hosting ZaikoListActivity through
 * resultDlgSch. onCreateDialog inflates the layout and loads the offices other than
 * UserAuthParam.id_office from mst_office into list_office. It fills the spinner from that list in
 * the same order and caches the built Dialog in this_dlg. On the positive button, the radio group
 * decides whether the ID is the user's own or list_office at the spinner's selected position, so
 * spinner positions and list indices must stay aligned.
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

public class ZListSchFragmentDlg extends DialogFragment  {

    /**
     * Once built, onCreateDialog returns this unchanged, so the office query and spinner fill run
     * only on the first show of a given fragment instance.
     */
    private Dialog this_dlg = null;
    private DialogInterface.OnClickListener dlg_listener;
    private View view_dlg;
    private RadioGroup rg_office;

    /**
     * Holds the offices other than the user's own, in query order; spinner position i corresponds
     * to element i here.
     */
    private ArrayList<cls_StdData> list_office = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {

            // ZaikoListActivity keeps one instance of this fragment, so repeat shows reuse the
            // dialog with its earlier views and selections.
            if (this_dlg != null) {
                return (this_dlg);
            }

            dlg_listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button ("閉じる") matches no branch here, so the dialog simply
                    // dismisses without calling back.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        int id_office = UserAuthParam.id_office;
                        // 営業所ID設定
                        if (rg_office.getCheckedRadioButtonId() == R.id.rd_office_other ) {
                            // Falls back to the own office when the spinner has no selection, as
                            // handled in get_IdOfficeFromSpnlist.
                            id_office = get_IdOfficeFromSpnlist();
                        }

                        System.out.print("<<<<< ZListSch OnClick  >>>>>>");
                        Log.i("IISM", "営業所ID：" + id_office);

                        // The host must be ZaikoListActivity, since the cast would fail for any
                        // other activity.
                        ZaikoListActivity act = (ZaikoListActivity) getActivity();
                        act.resultDlgSch(id_office);
                    }
                }
            };

            // findViews must run first because the spinner fill and rg_office.check use view_dlg
            // and rg_office. The office list must also be loaded before the spinner is filled from
            // it.
            findViews();

            set_SchListToMstOffice(UserAuthParam.id_office);
            set_SpnlistToOffice();
            // Defaults to the own office, so pressing 検索 without changes searches with
            // UserAuthParam.id_office.
            rg_office.check(R.id.rd_office_this);

            // ダイアログの作成
            // 「Builder」クラスを使用する
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("検索条件");  // タイトルの設定
            builder.setIcon(null);         // アイコンの設定
            builder.setView(view_dlg)
                    .setPositiveButton("検索", dlg_listener)
                    .setNegativeButton("閉じる", dlg_listener);
            this_dlg = builder.create();


            return (this_dlg);
        } catch (Exception ex) {
            Log.w("IISM", "ZListSch Ex: " + ex.getMessage());
            // After logging, the exception is rethrown, so the failure still reaches the
            // framework.
            throw ex;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setViewData();
    }


    private void findViews() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because AlertDialog.Builder.setView attaches it to the dialog
        // later.
        view_dlg = inflater.inflate(R.layout.dlg_zlistsch, null);

        rg_office = view_dlg.findViewById(R.id.rdg_zlistoffice);
    }

    public void setViewData() {
    }

    private void set_SpnlistToOffice() {
        Spinner spn = view_dlg.findViewById(R.id.spn_officeitem);
        ArrayAdapter<String> adp = new ArrayAdapter<String>( view_dlg.getContext(), android.R.layout.simple_spinner_item );

        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item );

        // If the query failed partway, this adds whatever rows were read before the failure,
        // possibly none, because list_office was reset before the query.
        for (cls_StdData clsstd : list_office) {
            adp.add(clsstd.getName());
        }

        spn.setAdapter(adp);
    }

    private int get_IdOfficeFromSpnlist() {
        Spinner spn = view_dlg.findViewById(R.id.spn_officeitem);
        // Returns -1 (Spinner.INVALID_POSITION) when nothing is selected, such as with an empty
        // adapter.
        int idx = spn.getSelectedItemPosition();
        // 他営業所が無い（未選択）時は自営業所のまま
        if (idx < 0) {
            return UserAuthParam.id_office;
        }

        return list_office.get(idx).getId();
    }





    // 自営業所以外の表示対象営業所を取得するSQL
    private String makeOffice_SelectSQL(int argId) {
        // Selects offices not deleted (kbn_delete '0') and marked for display (kbn_disp '1'),
        // excluding argId. Rows with a null sort_seq sort as 999999, so they come after sequenced
        // ones, and ties are ordered by id_office.
        String sql = "select id_office, nm_office from mst_office ";
        sql = sql + " where kbn_delete = '0'";
        sql = sql + "   and kbn_disp = '1' ";
        sql = sql + "   and id_office <> '%01' ";
        sql = sql + " order by coalesce(sort_seq, 999999), id_office ";


        // Example: argId 12 turns the condition into "id_office <> '12'".
        sql = sql.replace("%01", String.valueOf(argId) );

        return (sql);
    }


    private void set_SchListToMstOffice(int argId) {
        DAO db = null;
        Cursor cur = null;
        try {
            String sql = "";

            list_office = new ArrayList<cls_StdData>();

            sql = makeOffice_SelectSQL(argId);

            db = new DAO(getActivity());
            cur = db.executeReader(sql);

            // With no rows, moveToFirst leaves the cursor after the last row, the loop body never
            // runs, and list_office stays empty.
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                Integer id = DAO.CDBInteger(cur, "id_office");
                String nm  = DAO.CDBString(cur, "nm_office");

                cls_StdData clsstd = new cls_StdData(id, nm);
                Log.i("IISM", "営業所マスタ：" + clsstd.toString());
                list_office.add(clsstd);

                cur.moveToNext();
            }
        } catch (Exception ex) {
            String msgtxt = "データ取得例外発生：" + ex.getMessage();
            Log.w("IISM", msgtxt);
            // The error is shown to the user and the method returns. The finally block still
            // closes the cursor and DAO on both paths.
            SysComm.ShowMessage(getActivity(), "IISM", msgtxt);
            return;
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return;
    }

}
