/*
 * Shows a paged server page in a WebView for one office, addressed by an office ID and a page
 * number kept in fields. onCreate starts with the user's own office (UserAuthParam.id_office) at
 * page 1 and loads it. The search menu item opens a single reused ZListSchFragmentDlg, and its
 * positive button calls resultDlgSch with the chosen office, which resets the page to 1 and
 * reloads. Closing asks for confirmation and finishes with RESULT_OK; otherwise the result stays
 * RESULT_CANCELED.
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
import com.solnonia.common.UserAuthParam;

public class ZaikoListActivity extends Activity implements View.OnClickListener {

    private String reqUrl = "";
    private WebView wvZlist;
    /**
     * Sent as "page". The shown code sets it only to 1, in onCreate and resultDlgSch.
     */
    private int sitePageNo = 0;

    /**
     * Sent as "id" in the query string.
     */
    private int vew_id_office = 0;

    private ZListSchFragmentDlg dlgSch = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("<<<<<<< Create ZaikoList Activity Start>>>>>>>>");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zaikolist_layout);
        // Default result, so only a confirmed close through CloseActivity reports RESULT_OK.
        setResult(RESULT_CANCELED);

        findViews();
        initData();
        createWebView();

        // 営業所ID設定
        vew_id_office = UserAuthParam.id_office;
        sitePageNo = 1;
        // 遷移先URLを作成します
        this.reqUrl = SysConst.AppSv_Url + "tb_zaikolist.php";
        // Example: with office 5 the address is reqUrl followed by "?id=5&page=1".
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
        menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Items are picked by position, so the first two entries in the menu resource are the ones
        // pinned to the action bar.
        menu.getItem(1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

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
                // Unhandled items go to the framework, whose return value is passed back.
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
                            // Only the positive confirmation button closes; any other button
                            // leaves the screen open.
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
        if( dlgSch == null ) {
            // The same fragment is reused, and it caches its Dialog, so the office list loaded at
            // the first show is kept for later searches.
            dlgSch = new ZListSchFragmentDlg();
        }
        dlgSch.show(fm, "ZaikoListSchDlg");
    }

    // ウェブビューの生成
    @SuppressLint("SetJavaScriptEnabled")
    private void createWebView() {
        wvZlist = findViewById(R.id.webview_zlist);
        // WebViewクライアント設定
        wvZlist.setWebViewClient(new CustomBrowserClient(this));
        // WebView設定
        WebSettings webSettings = wvZlist.getSettings();
        webSettings.setJavaScriptEnabled(true);  // JavaScript有効
        webSettings.setBuiltInZoomControls(true); // ズーム機能有効
        wvZlist.setVerticalScrollbarOverlay(true); // スクロールバーをコンテンツに重ねて表示
    }

    private void showSite() {
        if( !SysComm.isConnNetwork(this) ) {
            // When offline, only a message is shown and the WebView keeps its current page.
            SysComm.ShowMessage(this, "ネットワークに接続されていません", "IISM");
        } else {
            String urlformat = "%s?id=%d&page=%d";
            String urladr = String.format(urlformat, reqUrl, vew_id_office, sitePageNo);
            // サイトにアクセス
            wvZlist.loadUrl(urladr);
        }
    }

    /**
     * Called from ZListSchFragmentDlg's positive button. The page goes back to 1 because a new
     * office starts its results from the first page.
     */
    public void resultDlgSch(int argOfficeId) {
        vew_id_office = argOfficeId;
        sitePageNo = 1;

        showSite();
    }

}
