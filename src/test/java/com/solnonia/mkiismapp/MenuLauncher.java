package com.solnonia.mkiismapp;

import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its launcher does (MenuActivity, in Robolectric) and prints what the menu
 * screen shows. Not part of the test run: see the README. -Dsv.url=http://127.0.0.1:PORT stores
 * that server URL in the app's settings first, as the settings dialog would.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuLauncher {

    @Test
    public void launch() {
        String url = System.getProperty("sv.url");
        if (url != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putString("Pf_SvURL", url).commit();
        }
        MenuActivity act = Robolectric.buildActivity(MenuActivity.class).setup().get();
        System.out.println("== " + act.getTitle() + " ==");
        ViewGroup root = (ViewGroup) act.findViewById(R.id.btn_end).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof Button) {
                System.out.println("[" + ((Button) v).getText() + "] " + (v.isEnabled() ? "enabled" : "disabled"));
            }
        }
        Menu menu = shadowOf(act).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("menu: " + item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
        }
    }
}
