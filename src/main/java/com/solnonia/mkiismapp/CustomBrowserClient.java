/*
 * Shows external links and page-load progress for a WebView and reports load failures. Each page
 * start opens one spinner dialog, and page finish or an error closes it. The single pgsDlg field
 * makes sure only one dialog is open at a time. Any URL the WebView would navigate to is handed to
 * another app through an ACTION_VIEW intent instead. A receive error sets the public isErrWebRecv
 * flag, shows a toast, and hides the view.
 */
package com.solnonia.mkiismapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solnonia.common.SysComm;

public class CustomBrowserClient extends WebViewClient {

    /** Parent context */
    private Context parentContex;
    /** 進捗ダイアログ */
    private ProgressDialog pgsDlg = null;
    /** 受信エラー発生フラグ */
    public boolean isErrWebRecv = false;

    public CustomBrowserClient( Context ctx )
    {
        this.parentContex  = ctx;
        pgsDlg = null;
    }

    private void ShowPgsDlg(String title, String message )
    {
        // The null check keeps a second onPageStarted, such as one from a redirect, from stacking
        // another dialog over the open one.
        if ( pgsDlg == null )
        {
            pgsDlg = new ProgressDialog(this.parentContex);
            pgsDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            SysComm.ShowProgressDlg(pgsDlg, title, message );
        }
    }
    private void ClosePgsDlg()
    {
        if ( pgsDlg != null )
        {
            SysComm.CloseProgressDlg(pgsDlg);
            // Clearing the field lets the next onPageStarted create a new dialog.
            pgsDlg = null;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {


        //ブラウザ起動
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        parentContex.startActivity(i);

        // Returning true stops the WebView from loading the URL itself, so the page never changes
        // in place.
        return true;
    }



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        ShowPgsDlg("","loading...");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ClosePgsDlg();
    }

    @Override
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
    {
        //-----------------------
        //受信エラー
        //-----------------------
        ClosePgsDlg();

        String fmt     = "Code:%d\nDescription:%s";
        isErrWebRecv = true;
        String msg   = String.format(fmt, errorCode, description );
        Log.w( "受信エラー", msg );
        msg = "インターネットに接続できません。";
        Toast.makeText(parentContex, msg, Toast.LENGTH_LONG ).show();
        // The view's content is replaced with the plain-text notice and then hidden.
        view.loadDataWithBaseURL(null, msg, "text/plain", "utf8", null);
        view.setVisibility(View.INVISIBLE);

    }

}
