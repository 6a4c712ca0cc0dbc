/*
 * Gives each Robolectric test a known start: before every test it clears the app's static login
 * and URL state, starts an HTTP server on a free local port under the app's page path, and stores
 * that server's address and a site code in the default preferences; after each test it stops the
 * server. A test puts answers by page name before acting and reads requests afterwards to see what
 * the app sent. The helpers seed preferences and the database, start MenuActivity and whatever it
 * opens, drain AsyncTasks and the main looper, and read or answer the newest dialog.
 */
package com.solnonia.mkiismapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solnonia.common.DAO;
import com.solnonia.common.SysConst;
import com.solnonia.common.UserAuthParam;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * What the tests share: the app's static state reset, a local HTTP server that answers each page
 * with what a test sets and records what it was sent, and the settings pointing the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected HttpServer server;
    /**
     * Keyed by the page name left after the path prefix, such as "tb_login.php"; a page with no
     * entry gets a 404 with no body.
     */
    protected final Map<String, String> answers = new HashMap<>();
    /** "page?query" for a GET, "page json_imp=..." for a POST. */
    protected final List<String> requests = new ArrayList<>();

    @Before
    public void setUpServer() throws Exception {
        // These statics are cleared here so that a login or URL set by an earlier test in the same
        // run cannot leak into this one.
        UserAuthParam.clear();
        SysConst.S_Code = SysConst.Server_Url = SysConst.AppSv_Url = "";
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() for the stored URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/iism-sys/tb-crosslink/", ex -> {
            // For "/iism-sys/tb-crosslink/tb_login.php" this leaves "tb_login.php", the key used
            // in answers.
            String page = ex.getRequestURI().getPath().replace("/iism-sys/tb-crosslink/", "");
            // The raw query keeps its percent-encoding, so tests compare the encoded form, for
            // example "uid=u%261".
            String query = ex.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                body = buf.toString(StandardCharsets.UTF_8);
            }
            // The handler runs on the server's thread while tests read the list on theirs; a test
            // can also hold this lock to stall a reply.
            synchronized (requests) {
                // A GET is recorded as "tb_login.php?uid=u1&pswd=pw"; a POST as the page, a space
                // and its body.
                requests.add(page + (query != null ? "?" + query : "") + (body.isEmpty() ? "" : " " + body));
            }
            String answer = answers.get(page);
            byte[] out = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpExchange there is no body, whereas 0 would mean a chunked
            // body of unknown length.
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Only the base URL is stored; the app appends the page path itself, as MenuActivityTest
        // checks through AppSv_Url.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Pf_SCode", "T01")
                .putString("Pf_SvURL", "http://127.0.0.1:" + server.getAddress().getPort())
                .commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Stores a logged-in user as LoginAsTask does, for MenuActivity to load at start. */
    protected void storeLogin(String kbnUser) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(UserAuthParam.KeyPf_LoginId, "u1")
                .putString(UserAuthParam.KeyPf_KbnUser, kbnUser)
                .putString(UserAuthParam.KeyPf_IdTantou, "7")
                .putString(UserAuthParam.KeyPf_NmTantou, "山田")
                .putString(UserAuthParam.KeyPf_IdOffice, "1")
                .putString(UserAuthParam.KeyPf_NmOffice, "本社")
                .commit();
    }

    /** Masters as the import leaves them: offices 1-3 (3 hidden), one type, three products (one deleted). */
    protected void storeMasters() throws Exception {
        DAO db = new DAO(RuntimeEnvironment.getApplication(), true);
        // Closes every values list with the six trailing columns each row needs: two timestamps,
        // each followed by two strings.
        String audit = ", '2024-01-01 00:00:00', 's', 't', '2024-01-01 00:00:00', 's', 't')";
        String[] rows = {
            "mst_office values (1, '本社', 1, '1', '0'" + audit,
            "mst_office values (2, '大阪', 2, '1', '0'" + audit,
            "mst_office values (3, '旧支店', 3, '0', '0'" + audit,
            "mst_syhtype values (10, '消火器', 1, '1', '0'" + audit,
            "mst_syouhin values (100, 'A-1', '粉末10型', 10, '1', 2, '1', '0'" + audit,
            "mst_syouhin values (101, 'B-2', '強化液 A&B+5%', 10, '2', 1, '1', '0'" + audit,
            "mst_syouhin values (102, 'C-3', '廃番', 10, '1', 3, '1', '1'" + audit,
        };
        for (String row : rows) {
            db.executeSQL("insert into " + row);
        }
        db.close();
    }

    /** Starts MenuActivity as the launcher does. */
    protected static MenuActivity startMenu() {
        // setup() runs create, start and resume; idling then runs whatever those steps posted to
        // the main thread.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        idle();
        return menu;
    }

    /** Starts MenuActivity, presses one of its buttons and starts what it asked for. */
    protected <T extends Activity> T openFromMenu(int button, Class<T> cls) {
        MenuActivity menu = startMenu();
        menu.findViewById(button).performClick();
        // The started intent is reused to build the target, so any extras the menu put in it reach
        // the new activity.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T act = Robolectric.buildActivity(cls, next).setup().get();
        idle();
        return act;
    }

    /**
     * Returns the first column of every row as strings, in the query's order; a SQL NULL comes
     * back as null.
     */
    protected List<String> column(String sql) throws Exception {
        DAO db = new DAO(RuntimeEnvironment.getApplication());
        Cursor cur = db.executeReader(sql);
        List<String> out = new ArrayList<>();
        for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
            out.add(cur.getString(0));
        }
        cur.close();
        db.close();
        return out;
    }

    /** Lets the started AsyncTasks finish, then runs what they posted to the main thread. */
    protected static void finishTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Polls every 10 ms for at most 1000 rounds, about ten seconds, and goes on even if work
        // is still running.
        for (int i = 0; i < 1000 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        // Results that tasks posted to the main looper, such as onPostExecute, run only once the
        // looper is idled.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts the newest dialog of any kind, so it fails if that dialog is not an AlertDialog.
     */
    protected static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text of the newest message or confirmation box. */
    protected static String lastMessage() {
        // Returns "title|message", or null when no alert has been shown yet.
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        return dlg == null ? null : shadowOf(dlg).getTitle() + "|" + shadowOf(dlg).getMessage();
    }

    protected static void press(AlertDialog dlg, int which) {
        // Idling after the click runs what the button's listener posted, such as a follow-up
        // dialog.
        dlg.getButton(which).performClick();
        idle();
    }

    /** Answers YES on the newest confirmation box. */
    protected static void confirm() {
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
    }
}
