/*
 * Helpers that the account tests share, run under Robolectric against the test backend. backend()
 * must run before a test touches the network, because it resets the config and makes sure the HTTP
 * client exists. The other helpers act as a user would: they open screens, type and click on views
 * found by id, and click dialog buttons found by their text. remembered() reads the cache
 * asynchronously and polls with TestHttp.await until the load callback has delivered.
 */
package com.obveren.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obveren.account.http.model.UserProfileModel;
import com.obveren.base.TestConfig;
import com.obveren.base.common.config.PageKeys;
import com.obveren.core.TestHttp;
import com.obveren.core.http.HttpClientHolder;
import com.obveren.core.utils.CacheStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import io.prinevel.cube.utils.http.HttpInitializer;

import static org.junit.Assert.assertTrue;

/**
 * What the account screens' tests do as their user: open a screen, type, click, answer a dialog.
 */
public class AccountUi {

    /** This test's stores bound, the app's client made once, LocalConfig on the run's backend. */
    public static BackendServer backend() {
        TestConfig.reset();
        // The client is made once per JVM; later tests reuse the one that HttpClientHolder already
        // holds.
        if (HttpClientHolder.getClient() == null) {
            HttpInitializer.initialize();
        }
        return TestConfig.backend();
    }

    /** A phone no test of the run has used: the backend keeps its accounts for the run. */
    public static String newPhone(String prefix) {
        // nanoTime modulo 10^8 keeps at most eight digits, zero-padded: 1234567890123 % 100000000
        // = 67890123, so newPhone("137") gives "13767890123", eleven digits.
        return prefix + String.format("%08d", System.nanoTime() % 100000000L);
    }

    public static FragmentActivity open(Class<? extends FragmentActivity> cls, Intent intent) throws Exception {
        final FragmentActivity a = Robolectric.buildActivity(cls, intent).setup().get();
        // setup() runs create, start and resume, but the screen's fragment can be attached later,
        // so this waits until android.R.id.content holds one.
        TestHttp.await(() -> a.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        return a;
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick runs the listener even on a disabled view, so the assertion limits tests to
        // clicks a user could make.
        assertTrue("enabled", v.isEnabled());
        v.performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void clickButton(Dialog dialog, String text) {
        assertTrue(dialog.isShowing());
        List<View> found = new ArrayList<>();
        find(dialog.getWindow().getDecorView(), text, found);
        // Clicks the first match in depth-first order; get(0) throws if no view shows that text.
        found.get(0).performClick();
    }

    private static void find(View v, String text, List<View> found) {
        // contentEquals compares against the CharSequence, so styled text matches too. Buttons are
        // TextViews, so a dialog button is found by its label.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }

    /** The accounts the login screen remembers. */
    public static ArrayList<UserProfileModel> remembered() throws Exception {
        final List<ArrayList<UserProfileModel>> out = new ArrayList<>();
        CacheStore.load(new CacheStore.LoadCallback<ArrayList<UserProfileModel>>() {
            @Override
            public void onLoaded(ArrayList<UserProfileModel> data) {
                // A missing cache entry arrives as null and becomes an empty list, so out still
                // fills and the wait ends.
                out.add(data == null ? new ArrayList<UserProfileModel>() : data);
            }
        }, PageKeys.accountUserProfileList);
        // The list holds what the callback delivers; await polls until the load has called back.
        TestHttp.await(() -> !out.isEmpty());
        return out.get(0);
    }
}
