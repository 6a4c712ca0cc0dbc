/*
 * Drives ZaikoListActivity and ZaikoFindActivity, each opened from the menu with the test masters
 * and a kind-"2" login. It checks the page URL each one loads first, and the URL each reloads with
 * after choices in its search dialog, including searches with no masters stored. It also checks
 * the page client's behaviour and that closing after a confirmation finishes with RESULT_OK. URLs
 * are compared with the app's page URL prefix removed.
 */
package com.solnonia.mkiismapp;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.solnonia.common.SysConst;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ZaikoWebTest extends AppTestBase {

    private <T extends Activity> T open(int button, Class<T> cls) throws Exception {
        storeMasters();
        storeLogin("2");
        return openFromMenu(button, cls);
    }

    /**
     * Strips the app's page URL prefix, so "…/tb-crosslink/tb_zaikolist.php?id=1&page=1" becomes
     * "tb_zaikolist.php?id=1&page=1".
     */
    private static String url(WebView wv) {
        return shadowOf(wv).getLastLoadedUrl().replace(SysConst.AppSv_Url, "");
    }

    private static AlertDialog openSearch(Activity act) {
        shadowOf(act).clickMenuItem(R.id.mitem_zlist_serach);
        idle();
        return latestAlert();
    }

    /** In the open search dialog: checks a radio button, and picks a spinner's entry when given. */
    private static void choose(AlertDialog dlg, int group, int radio, int spinner, int pos) {
        ((RadioGroup) dlg.findViewById(group)).check(radio);
        // A spinner id of 0 means the radio button alone is set.
        if (spinner != 0) {
            ((Spinner) dlg.findViewById(spinner)).setSelection(pos);
        }
    }

    /**
     * Closing asks for confirmation, and once it is confirmed the activity finishes with
     * RESULT_OK.
     */
    private static void closeConfirmed(Activity act, int item) {
        shadowOf(act).clickMenuItem(item);
        confirm();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    @Test
    public void listLoadsOwnOfficeAndReloadsWithChosenOne() throws Exception {
        ZaikoListActivity act = open(R.id.btn_zaikolist, ZaikoListActivity.class);
        WebView wv = act.findViewById(R.id.webview_zlist);
        // The list starts with the logged-in user's office, id 1, on page 1.
        assertEquals("tb_zaikolist.php?id=1&page=1", url(wv));

        AlertDialog dlg = openSearch(act);
        Spinner offices = dlg.findViewById(R.id.spn_officeitem);
        // The office spinner leaves out the own office 1 and the hidden office 3, so only office 2
        // is listed.
        assertEquals(1, offices.getCount());
        assertEquals("大阪", offices.getItemAtPosition(0));
        choose(dlg, R.id.rdg_zlistoffice, R.id.rd_office_other, R.id.spn_officeitem, 0);
        press(dlg, BUTTON_POSITIVE);
        assertEquals("tb_zaikolist.php?id=2&page=1", url(wv));

        closeConfirmed(act, R.id.mitem_zlist_close);
    }

    @Test
    public void findLoadsAllAndReloadsWithChosenConditions() throws Exception {
        ZaikoFindActivity act = open(R.id.btn_zaikofind, ZaikoFindActivity.class);
        WebView wv = act.findViewById(R.id.webview_zfind);
        // Product kind 1, with -1 for the product and the office, meaning none chosen.
        assertEquals("tb_zaikofind.php?kbnsy=1&idschsy=-1&idof=-1", url(wv));

        AlertDialog dlg = openSearch(act);
        press(dlg, BUTTON_POSITIVE);
        // Confirming unchanged picks the product spinner's first entry, id 101.
        assertEquals("tb_zaikofind.php?kbnsy=1&idschsy=101&idof=-1", url(wv));

        openSearch(act);
        choose(dlg, R.id.rdg_zlistoffice, R.id.rd_office_this, 0, 0);
        choose(dlg, R.id.rdg_zlistsyouhin, R.id.rd_syouhin_name, R.id.spn_nmsyouhinitem, 1);
        press(dlg, BUTTON_POSITIVE);
        // Name search (kind 2) at position 1 gives product 100, and choosing this office gives id
        // 1.
        assertEquals("tb_zaikofind.php?kbnsy=2&idschsy=100&idof=1", url(wv));

        openSearch(act);
        choose(dlg, R.id.rdg_zlistoffice, R.id.rd_office_other, R.id.spn_officeitem, 0);
        choose(dlg, R.id.rdg_zlistsyouhin, R.id.rd_syouhin_syhtype, R.id.spn_syhtypeitem, 0);
        press(dlg, BUTTON_POSITIVE);
        // Type search (kind 3) sends type id 10, and the other office at position 0 is office 2.
        assertEquals("tb_zaikofind.php?kbnsy=3&idschsy=10&idof=2", url(wv));

        closeConfirmed(act, R.id.mitem_zlist_close);
    }

    @Test
    public void searchWithNothingListedKeepsDefaults() throws Exception {
        // No masters are stored, so every spinner is empty and the chosen radio buttons cannot
        // supply an id.
        storeLogin("2");
        ZaikoListActivity list = openFromMenu(R.id.btn_zaikolist, ZaikoListActivity.class);
        AlertDialog dlg = openSearch(list);
        choose(dlg, R.id.rdg_zlistoffice, R.id.rd_office_other, 0, 0);
        press(dlg, BUTTON_POSITIVE);
        assertEquals("tb_zaikolist.php?id=1&page=1", url(list.findViewById(R.id.webview_zlist)));

        ZaikoFindActivity find = openFromMenu(R.id.btn_zaikofind, ZaikoFindActivity.class);
        dlg = openSearch(find);
        choose(dlg, R.id.rdg_zlistoffice, R.id.rd_office_other, 0, 0);
        choose(dlg, R.id.rdg_zlistsyouhin, R.id.rd_syouhin_syhtype, 0, 0);
        press(dlg, BUTTON_POSITIVE);
        // The kind follows the radio button, while both ids stay at -1.
        assertEquals("tb_zaikofind.php?kbnsy=3&idschsy=-1&idof=-1", url(find.findViewById(R.id.webview_zfind)));
    }

    @Test
    public void pageClientOpensLinksOutsideShowsLoadingAndHidesOnError() throws Exception {
        ZaikoFindActivity act = open(R.id.btn_zaikofind, ZaikoFindActivity.class);
        WebView wv = act.findViewById(R.id.webview_zfind);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        assertTrue(client instanceof CustomBrowserClient);

        // Returning true keeps the link out of the WebView and opens it with an ACTION_VIEW
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://127.0.0.1/page2"));
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/page2", view.getDataString());

        // A loading dialog shows when a page starts and is dismissed when it finishes.
        client.onPageStarted(wv, "http://127.0.0.1/p", null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        client.onPageFinished(wv, "http://127.0.0.1/p");
        assertFalse(spinner.isShowing());

        // A load error shows a toast and hides the WebView.
        client.onReceivedError(wv, -2, "down", "http://127.0.0.1/p");
        assertEquals("インターネットに接続できません。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, wv.getVisibility());
    }
}
