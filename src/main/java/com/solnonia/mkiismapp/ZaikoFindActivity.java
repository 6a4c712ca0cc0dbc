/*
 * Shows a server page in a WebView, built from three query parameters kept in fields and reloaded
 * whenever they change. onCreate sets the defaults (kbn "1", both IDs -1) and loads the page. The
 * search menu item opens a single reused ZFindSchFragmentDlg, and resultDlgSch replaces all three
 * parameters and reloads. Closing from the button or the menu asks for confirmation first.
 * Confirming finishes with RESULT_OK, while leaving any other way keeps the RESULT_CANCELED set at
 * creation.
 */
package com.solnonia.mkiismapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnonia.common.SysComm;
import com.solnonia.common.SysConst;

public class ZaikoFindActivity extends Activity implements View.OnClickListener {

    private String reqUrl = "";
    private WebView wvZfind;

    /**
     * These -1 defaults are written into the query string unchanged, as "idof=-1" and
     * "idschsy=-1".
     */
    private int view_id_office = -1;
    private int view_id_schsy = -1;
    private String view_kbn_schsy = "";

    private ZFindSchFragmentDlg dlgSch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("<<<<<<< Create ZaikoFind Activity Start>>>>>>>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zaikofind_layout);
        // Set as the default result, so only a confirmed close through CloseActivity reports
        // RESULT_OK.
        setResult(RESULT_CANCELED);

        findViews();
        initData();
        createWebView();

        // Set after the WebView exists but before showSite, which reads these fields to build the
        // URL.
        view_id_office = -1;
        view_kbn_schsy = "1";
        view_id_schsy = -1;

        // 遷移先URLを作成します
        this.reqUrl = SysConst.AppSv_Url + "tb_zaikofind.php";
        // With the defaults, the loaded address is reqUrl followed by
        // "?kbnsy=1&idschsy=-1&idof=-1".
        showSite();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // クリックされたボタンによって処理を分岐
        switch (v.getId()) {
            case R.id.btn_close:
                exeCloseActivity();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // メニューインフレータを取得する
        MenuInflater inflater = getMenuInflater();
        // XMLで定義したメニューをインフレートする
        inflater.inflate(R.menu.zaikolist_abar, menu);

        // メニューアイテムの取得
        menu.findItem(R.id.mitem_zlist_serach).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The items are looked up by ID in the zaikolist_abar menu, which is shared with the list
        // screen, so menu order does not matter here.
        menu.findItem(R.id.mitem_zlist_close).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case R.id.mitem_zlist_serach:
                showSchDlg();
                break;
            case R.id.mitem_zlist_close:
                exeCloseActivity();
                break;
            default:
                // Items not handled here go to the framework, whose return value is passed back.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    public void exeCloseActivity() {
        String msgtxt = "画面を終了します。\n"
                + "よろしいでしょうか？";

        SysComm.ShowConfirmMsg(this,
                "IISM",
                msgtxt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // Only the positive confirmation button closes the screen; any other
                            // button leaves it open.
                            CloseActivity();
                        }

                    }
                }
        );
        return;
    }

    public void CloseActivity() {
        setResult(RESULT_OK);
        finish();
    }
    private void findViews() {
        findViewById(R.id.btn_close).setOnClickListener(this);

    }

    private void initData() {
    }

    public void showSchDlg() {
        FragmentManager fm = getFragmentManager();
        // One dialog fragment is kept and shown again under the same tag on each search.
        if( dlgSch == null ) {
            dlgSch = new ZFindSchFragmentDlg();
        }
        dlgSch.show(fm, "ZaikoFindSchDlg");
    }



    // ウェブビューの生成
    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        wvZfind = findViewById(R.id.webview_zfind);
        // WebViewクライアント設定
        wvZfind.setWebViewClient(new CustomBrowserClient(this));
        // WebView設定
        WebSettings webSettings = wvZfind.getSettings();
        // JavaScript is enabled for the loaded page.
        webSettings.setJavaScriptEnabled(true);  // JavaScript有効
        webSettings.setBuiltInZoomControls(true); // ズーム機能有効
        wvZfind.setVerticalScrollbarOverlay(true); // スクロールバーをコンテンツに重ねて表示
    }

    private void showSite() {
        // When offline, only a message is shown, so the WebView keeps the previous page and
        // nothing retries later.
        if( !SysComm.isConnNetwork(this) ) {
            SysComm.ShowMessage(this, "ネットワークに接続されていません", "IISM");
        } else {
            String urlformat = "%s?kbnsy=%s&idschsy=%d&idof=%d";
            String urladr = String.format(urlformat, reqUrl, view_kbn_schsy, view_id_schsy, view_id_office);
            // サイトにアクセス
            wvZfind.loadUrl(urladr);
        }
    }

    /**
     * Replaces all three search parameters together and reloads, so none of the earlier values
     * carry over.
     */
    public void resultDlgSch(String kbn, int schsyId, int officeId) {
        view_kbn_schsy = kbn;
        view_id_schsy = schsyId;
        view_id_office = officeId;

        showSite();
    }

}
