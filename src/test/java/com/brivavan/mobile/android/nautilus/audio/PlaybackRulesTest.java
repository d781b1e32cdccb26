/*
 * Tests the rules of the service's audio player. These cover which saved position wins on open,
 * what a stop saves, and how play resumes after it. They also cover when the media skip keys act,
 * where a read-along rate is stored, and how a fetch failure and a player error reach the page.
 * Setup binds the service through AudioBookServer and starts the main activity. Tests open a book
 * through the kit and drive it with page messages or media-button broadcasts. They then check the
 * player, the settings database, the preferences and the messages the page received.
 */
package com.brivavan.mobile.android.nautilus.audio;

import static com.brivavan.mobile.android.nautilus.audio.AudioBookServer.received;
import static com.brivavan.mobile.android.nautilus.audio.AudioBookServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.media3.common.Player;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.ShellPageShadow;
import unnamed.AppPreferences;
import unnamed.NautilusPlayer;
import unnamed.PlaybackState;
import unnamed.SettingsGroup;

/** Issue 6 rules: where playback starts, what is saved, when the skip keys act, and the error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellPageShadow.class)
public class PlaybackRulesTest {
    AudioBookServer kit;
    NautilusMediaLibraryService service;

    /**
     * Returns the service's player wrapper, while exo returns the Media3 player inside it. A stop
     * can replace that inner player, so both are read fresh on every call and never cached.
     */
    NautilusPlayer player() {
        return service.audioPlayer;
    }

    Player exo() {
        return service.audioPlayer.player;
    }

    @Before
    public void setUp() throws Exception {
        kit = new AudioBookServer();
        service = kit.bind();
        Robolectric.buildActivity(Activity_Main.class).setup();
    }

    @After
    public void tearDown() {
        kit.close();
    }

    /**
     * Opens book.json and waits up to 10 s for the wrapper to reach STATE_PREPARED. It does not
     * start playback.
     */
    void openPrepared() {
        kit.open("book.json");
        assertTrue(waitFor(() -> player().state == PlaybackState.STATE_PREPARED, 10000));
    }

    /**
     * Reads the position stored as a JSON string in the first settings group saved under the kit's
     * scope for "possession:position". Returns null when nothing has been saved.
     */
    JSONObject saved() throws Exception {
        List<?> records = kit.app.database.getSettings(kit.scope, "possession:position");
        return records == null ? null : new JSONObject((String) ((SettingsGroup) records.get(0)).values.get("possession:position"));
    }

    /**
     * Sends a key-down media-button broadcast limited to this app's package. No key-up follows it.
     */
    void press(int keyCode) {
        kit.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(kit.app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
        // delivered and handled with the clock held, so the position read next is the one the key left
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theServersPositionWinsWhenNewerThanTheStoredOne() throws Exception {
        // The stored position has timestamp 100 at part 0, offset 3000. The server's possession
        // has timestamp 200 at part 1, offset 5000. Because 200 is newer, opening should land in
        // p2.wav at about 5000 ms, within 100 ms.
        SettingsGroup stored = new SettingsGroup();
        stored.name = kit.scope;
        stored.values.put("possession:position", "{\"spinePosition\":0,\"offset\":3000,\"timestamp\":100}");
        kit.app.database.saveSettings(stored);
        kit.possession = "{\"position\":{\"spinePosition\":1,\"offset\":5000,\"timestamp\":200}}";
        openPrepared();
        assertEquals("p2.wav", player().mediaTag);
        assertEquals(5000, exo().getCurrentPosition(), 100);
    }

    @Test
    public void aStopSavesThePositionAndPlayAfterItResumesThereOnANewPlayer() throws Exception {
        openPrepared();
        kit.send("audioproxy:play");
        // Playback runs past 1.5 s so that the saved offset is clearly not zero.
        assertTrue(waitFor(() -> exo().getCurrentPosition() > 1500, 5000));
        Player stopped = exo();
        kit.send("audioproxy:stop");
        // A stop replaces the Media3 player. The test therefore waits both for a different
        // instance and for a position event with playing false.
        assertTrue(waitFor(() -> exo() != stopped && received("audioproxy:position", m -> !m.optBoolean("playing")) != null, 3000));
        // The ms of that non-playing event is the value expected as the saved offset.
        long at = received("audioproxy:position", m -> !m.optBoolean("playing")).getLong("ms");
        assertTrue(waitFor(() -> {
            try {
                return saved() != null && saved().getLong("offset") == at;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 3000));
        kit.send("audioproxy:play");
        assertTrue(waitFor(() -> exo().isPlaying(), 10000));
        // After play, the session still holds the same wrapper even though the player inside it is
        // new. Playback resumes in p1.wav no earlier than the saved offset.
        assertSame(service.audioPlayer, service.session.getPlayer());
        assertEquals("p1.wav", player().mediaTag);
        assertTrue(exo().getCurrentPosition() >= at);
    }

    @Test
    public void nextAndPreviousSkip15sOnlyWhilePlaying() {
        openPrepared();
        // The book is prepared but not playing, so next must leave the position at 0.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(0, exo().getCurrentPosition());
        kit.send("audioproxy:play");
        assertTrue(waitFor(() -> exo().isPlaying(), 5000));
        // While playing, next must add at least 15 s. Previous must then take more than 10 s off
        // where next left the position. The test waits for playback again after each key before
        // pressing the next one.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        long skipped = exo().getCurrentPosition();
        assertTrue(skipped >= 15000);
        assertTrue(waitFor(() -> exo().isPlaying(), 5000));
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(exo().getCurrentPosition() < skipped - 10000);
        assertTrue(waitFor(() -> exo().isPlaying(), 5000));
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        // The condition never holds, so waitFor only lets 300 ms pass before the paused position
        // is read. Next pressed while paused must leave that position unchanged.
        waitFor(() -> false, 300);
        long at = exo().getCurrentPosition();
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(at, exo().getCurrentPosition());
    }

    @Test
    public void aReadAlongRateIsSavedAsRateReadalong() {
        // A rate set on a read-along book is kept under "rateReadalong", and the plain "rate" key
        // stays absent.
        kit.open("readalong.json");
        assertTrue(waitFor(() -> kit.app.currentOpenbook != null, 5000));
        kit.send("audioproxy:configure", "playbackRate", 1.25);
        assertTrue(waitFor(() -> AppPreferences.prefs.getFloat("rateReadalong", 0f) == 1.25f, 3000));
        assertFalse(AppPreferences.prefs.contains("rate"));
    }

    @Test
    public void aBookThatCannotBeFetchedFailsTheView() {
        // missing.json is not served. The page gets bifocal:view:failure carrying the 404 status
        // and the full URL, and no openbook becomes current.
        kit.open("missing.json");
        assertTrue(waitFor(() -> received("bifocal:view:failure", m -> true) != null, 5000));
        JSONObject error = received("bifocal:view:failure", m -> true).optJSONObject("error");
        assertEquals(404, error.optInt("httpStatusCode"));
        assertEquals(kit.base + "missing.json", error.optString("url"));
        assertNull(kit.app.currentOpenbook);
    }

    @Test
    public void aPlayerErrorPausesAndTellsThePage() {
        // When play on broken.json fails, the page gets audioproxy:error. The wrapper is left in
        // STATE_ERROR and the player is stopped with its error kept.
        kit.open("broken.json");
        kit.send("audioproxy:play");
        assertTrue(waitFor(() -> received("audioproxy:error", m -> true) != null, 10000));
        assertEquals(PlaybackState.STATE_ERROR, player().state);
        assertFalse(exo().isPlaying());
        assertNotNull(exo().getPlayerError());
    }
}
