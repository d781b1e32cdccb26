/*
 * Checks the RemoteViews that NautilusAppWidgetProvider draws for one widget placed through
 * ShadowAppWidgetManager with the appwidget layout. Each test sets app.currentOpenbook and
 * currentTitle, then either calls app.setCurrentTitle, which redraws by itself, or redraw(), which
 * calls onUpdate as the system does. view() idles the main looper before it looks up a view, so
 * any posted update is already applied. Clicks are checked through the next started activity or
 * through the bound media service, and tearDown drops the static DatabaseHelper.instance.
 */
package com.brivavan.mobile.android.nautilus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.nautilus.data.TitleMetadata;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.sora.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import unnamed.DatabaseHelper;
import unnamed.OpenBookLoader;

/** The home-screen widget, placed under Robolectric and redrawn as the system and the app call it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private NautilusApp app;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() {
        app = (NautilusApp) RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(NautilusAppWidgetProvider.class, R.layout.appwidget);
    }

    @After
    public void tearDown() {
        DatabaseHelper.instance = null;
    }

    /**
     * The title and creator give the "Moby - Melville" text. The sample flag decides whether the
     * sample tag is shown.
     */
    private TitleMetadata title(String format, boolean sample) throws Exception {
        return new TitleMetadata(new JSONObject().put("title", "Moby").put("creator", "Melville").put("format", format)
                .put("cover", "http://127.0.0.1:9/cover.png").put("sample", sample));
    }

    private OpenBookLoader readyAudiobook() throws Exception {
        // After construction, get() blocks until an empty task has run on
        // platformBridge.messageExecutor, and only then are the fields below set.
        OpenBookLoader book = new OpenBookLoader(null, "http://127.0.0.1:9/book.json");
        app.platformBridge.messageExecutor.submit(() -> { }).get();
        // Format audiobook, a title and downloaded true are the state these tests treat as a ready
        // book; the error test spoils it by clearing the format.
        book.format = "audiobook";
        book.title = "Moby";
        book.downloaded = true;
        return book;
    }

    private View view(int id) {
        // Widget updates may be posted to the main thread; idling first lets the lookup see the
        // newest views.
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(widgetId).findViewById(id);
    }

    private String text() {
        return ((TextView) view(R.id.title)).getText().toString();
    }

    /** The system's redraw: onUpdate with the placed ids. */
    private void redraw() {
        new NautilusAppWidgetProvider().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId});
    }

    @Test
    public void settingAnAudiobookTitleShowsItsTitleAndThePlayButton() throws Exception {
        app.currentOpenbook = readyAudiobook();
        // setCurrentTitle redraws without redraw(). An unfinished audiobook shows the play
        // drawable, and sample false hides the tag.
        app.setCurrentTitle(title("audiobook", false));
        assertEquals("Moby - Melville", text());
        assertEquals(View.VISIBLE, view(R.id.mediaButtonLayout).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_black_36dp,
                shadowOf(((ImageView) view(R.id.playPause)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, view(R.id.sample).getVisibility());
    }

    @Test
    public void aTitleIsShownBesideAnOpenBookWithoutATitle() throws Exception {
        app.currentOpenbook = readyAudiobook();
        // The widget text still comes from currentTitle when the open book has no title.
        app.currentOpenbook.title = null;
        app.setCurrentTitle(title("audiobook", false));
        assertEquals("Moby - Melville", text());
    }

    @Test
    public void withoutATitleTheWidgetInvitesToOpenTheApp() {
        // With no title the widget shows widget_no_title with neither buttons nor tag, and a tap
        // on the cover starts Activity_Main.
        app.currentTitle = null;
        redraw();
        assertEquals(app.getString(R.string.widget_no_title), text());
        assertEquals(View.GONE, view(R.id.mediaButtonLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.sample).getVisibility());
        view(R.id.cover).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aNonAudiobookHasNoButtonsAndShowsItsSampleTag() throws Exception {
        // An ebook flagged as a sample shows the tag without media buttons. A tap on the title
        // starts an activity whose "widget" extra is the string "true".
        app.currentTitle = title("ebook", true);
        redraw();
        assertEquals("Moby - Melville", text());
        assertEquals(View.GONE, view(R.id.mediaButtonLayout).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.sample).getVisibility());
        view(R.id.title).performClick();
        assertEquals("true", shadowOf(app).getNextStartedActivity().getStringExtra("widget"));
    }

    @Test
    public void anAudiobookWhoseOpenBookIsNotReadyShowsTheError() throws Exception {
        app.currentOpenbook = readyAudiobook();
        // An audiobook title with an open book that has lost its format draws widget_error instead
        // of the title.
        app.currentOpenbook.format = null;
        app.currentTitle = title("audiobook", false);
        redraw();
        assertEquals(app.getString(R.string.widget_error), text());
    }

    @Test
    public void tappingPlayHandsTheKeyToTheMediaService() throws Exception {
        // The service is created and its binder registered for the bind intent, so the app's own
        // bind receives this instance. Setting autoPlay false first means autoPlay being true
        // after the tap shows the tap set it. lastKeyEvent must end up null.
        ServiceController<NautilusMediaLibraryService> media = Robolectric.buildService(NautilusMediaLibraryService.class).create();
        NautilusMediaLibraryService service = media.get();
        Intent bind = new Intent(app, NautilusMediaLibraryService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        app.currentOpenbook = readyAudiobook();
        app.currentTitle = title("audiobook", false);
        app.autoPlay = false;
        redraw();
        view(R.id.playPause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        media.destroy();
        assertSame(service, app.mediaService);
        assertNull(app.lastKeyEvent);
        assertTrue(app.autoPlay);
    }
}
