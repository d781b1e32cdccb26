/*
 * Exercises Activity_Diagnostics against the app database, after setUp saves two complete
 * version-2 rosters, client and covers, with two text entries each. tap() lays out the
 * RecyclerView so that its view holders exist, then clicks a row. The tests tell which level is
 * shown from the adapter class: DiagnosticsAdapter at the top, RostersAdapter after row 0, and
 * RosterEntriesAdapter after a roster row. back() and the home item each step up one level; back
 * at the top finishes the activity. tearDown drops DatabaseHelper.instance between tests.
 */
package com.brivavan.mobile.android.nautilus.ui.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.brivavan.mobile.android.nautilus.NautilusApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.DatabaseHelper;
import unnamed.DiagnosticsAdapter;
import unnamed.Roster;
import unnamed.RosterEntriesAdapter;
import unnamed.RosterFile;
import unnamed.RostersAdapter;
import unnamed.ShellPageShadow;

/** The diagnostics screen over a database that holds two rosters. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    private NautilusApp app;
    private Activity_Diagnostics activity;

    @Before
    public void setUp() throws Exception {
        app = (NautilusApp) RuntimeEnvironment.getApplication();
        // the start's roster:clean runs first, so it cannot take the entries below for orphans
        ShellPageShadow.settle();
        for (String name : new String[]{"client", "covers"}) {
            Roster roster = new Roster();
            roster.name = name;
            roster.version = "2";
            roster.group = name.equals("client") ? "client" : "title-content";
            roster.status = "complete";
            roster.entries = new ArrayList<>();
            for (String path : new String[]{"a", "b"}) {
                RosterFile entry = new RosterFile();
                entry.url = "http://127.0.0.1/" + name + "/" + path;
                entry.mimeType = "text/plain";
                roster.entries.add(entry);
            }
            app.database.saveRoster(roster);
        }
        // Built after the rosters are saved, so its lists see them from the start.
        activity = Robolectric.buildActivity(Activity_Diagnostics.class).setup().get();
    }

    @After
    public void tearDown() {
        DatabaseHelper.instance = null;
    }

    private RecyclerView.Adapter<?> list() {
        return activity.recyclerView.getAdapter();
    }

    /** Taps the row at position as the user would, and returns its first line. */
    private String tap(int position) {
        RecyclerView list = activity.recyclerView;
        // An explicit measure and layout at 1080 by 4000 pixels makes the RecyclerView bind view
        // holders for its rows. Without it, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The first line is read before the click, since the click may swap the adapter and rebind
        // the row.
        String text = ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
        row.performClick();
        // Idling the main looper runs whatever the click posted, such as an adapter switch or a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    /** The back key, as the system delivers it. */
    private void back() {
        // Both down and up are sent, because the platform takes the back action on the key's
        // release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<?> entries(String name) {
        // Reads the version-2 roster straight from the database, so the count reflects what was
        // deleted rather than what the list shows.
        return ((Roster) app.database.getRosters(name, "2", true).get(0)).entries;
    }

    @Test
    public void listsRostersAndEntriesWipesAnEntryAfterYesAndStepsBack() {
        assertEquals("Diagnostics", activity.getTitle().toString());
        assertSame(DiagnosticsAdapter.class, list().getClass());
        tap(0);
        assertSame(RostersAdapter.class, list().getClass());
        // The rosters list has six rows for the two saved rosters, and row 3 is covers, labelled
        // name:version.
        assertEquals(6, list().getItemCount());
        assertEquals("covers:2", tap(3));
        assertSame(RosterEntriesAdapter.class, list().getClass());
        assertEquals("http://127.0.0.1/covers/a", tap(0));
        // Row 2 of the entry list brings up an AlertDialog; its positive button removes covers/a.
        tap(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Only covers lost an entry, client keeps both, and the entry list drops from four rows to
        // three.
        assertEquals(1, entries("covers").size());
        assertEquals(2, entries("client").size());
        assertEquals(3, list().getItemCount());
        // covers/b now heads the list, so covers/a is the entry that was removed.
        assertEquals("http://127.0.0.1/covers/b", tap(0));
        back();
        assertSame(RostersAdapter.class, list().getClass());
        back();
        assertSame(DiagnosticsAdapter.class, list().getClass());
        // Two backs from the entries level reach the top list without finishing the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noChangesNothingAndBackAtTheMainListFinishes() {
        tap(0);
        tap(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // After No, the number of rosters and the client roster's entries are unchanged.
        assertEquals(2, app.database.getRosters(null, null, false).size());
        assertEquals(2, entries("client").size());
        back();
        back();
        // The first back returns from the rosters level to the top list, and the second finishes
        // the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeStepsBackMenuDoneFinishesAndTheProxySimulationIsToasted() {
        // Row 2 of the top list is the simulate-proxy item; tapping it shows a toast instead of
        // changing the list.
        assertEquals(app.getString(com.brivavan.mobile.android.sora.R.string.diag_simulate_proxy), tap(2));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Simulated Proxy Interference"));
        tap(0);
        // The home item steps back one level, as the back key does.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(DiagnosticsAdapter.class, list().getClass());
        shadowOf(activity).clickMenuItem(com.brivavan.mobile.android.sora.R.id.menu_done);
        assertTrue(activity.isFinishing());
    }
}
