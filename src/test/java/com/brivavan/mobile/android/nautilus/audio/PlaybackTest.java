/*
 * Tests normal playback of a two-part book through the service's player. Playback is driven by
 * audioproxy messages from the page, by a Media3 controller and by media-button broadcasts. Before
 * each test the service is bound, the main activity started, and book.json opened and played until
 * its position passes 300 ms, so every test begins with part one playing. The tests check
 * positions, seeks across parts, pause and resume, rate changes and where rates are saved, the
 * session's custom commands, the sleep timer, and the play-pause key.
 */
package com.brivavan.mobile.android.nautilus.audio;

import static com.brivavan.mobile.android.nautilus.audio.AudioBookServer.await;
import static com.brivavan.mobile.android.nautilus.audio.AudioBookServer.received;
import static com.brivavan.mobile.android.nautilus.audio.AudioBookServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.media3.common.Player;
import androidx.media3.session.MediaController;
import androidx.media3.session.SessionCommand;

import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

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

/** Issue 6: the bifocal page opens a two-part book served on 127.0.0.1 and plays it through the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShellPageShadow.class)
public class PlaybackTest {
    AudioBookServer kit;
    NautilusMediaLibraryService service;

    /**
     * Returns the wrapper, as opposed to the Media3 player that exo returns. Both are read fresh
     * on every call.
     */
    NautilusPlayer player() {
        return service.audioPlayer;
    }

    Player exo() {
        return service.audioPlayer.player;
    }

    /**
     * Returns the URI of the item the Media3 player holds, which is the part's full URL on the
     * kit's server.
     */
    String uri() {
        return exo().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Before
    public void openAndPlay() throws Exception {
        kit = new AudioBookServer();
        service = kit.bind();
        Robolectric.buildActivity(Activity_Main.class).setup();
        kit.open("book.json");
        assertTrue(waitFor(() -> player().state == PlaybackState.STATE_PREPARED, 10000));
        kit.send("audioproxy:play");
        // Waiting until the position passes 300 ms shows it is advancing before any test acts.
        assertTrue(waitFor(() -> exo().isPlaying() && exo().getCurrentPosition() > 300, 5000));
    }

    @After
    public void tearDown() {
        kit.close();
    }

    @Test
    public void partOnePlaysAndItsPositionReachesThePage() {
        assertEquals(kit.base + "p1.wav", uri());
        // The position must grow by more than a second within 5 s. The page must also get a
        // position event for p1.wav that says it is playing with a position above 0.
        long at = exo().getCurrentPosition();
        assertTrue(waitFor(() -> exo().getCurrentPosition() > at + 1000, 5000));
        assertTrue(waitFor(() -> received("audioproxy:position", m -> m.optBoolean("playing") && m.optLong("ms") > 0
                && m.optString("path").equals("p1.wav")) != null, 3000));
    }

    @Test
    public void aSeekNamingPartTwoPlaysPartTwoFromThere() {
        // A seek naming p2.wav at 2000 ms switches the player to part two, which is spine index 1,
        // and plays it from that point.
        kit.send("audioproxy:seek", "ms", 2000, "path", "p2.wav");
        assertTrue(waitFor(() -> "p2.wav".equals(player().mediaTag) && player().state == PlaybackState.STATE_STARTED
                && exo().isPlaying(), 10000));
        assertEquals(kit.base + "p2.wav", uri());
        assertTrue(exo().getCurrentPosition() >= 2000);
        assertEquals(1, kit.app.currentOpenbook.currentSpineIndex);
        // The wrapper reports at least 22000 while the part itself is at 2000 or more. Its
        // position therefore counts from the start of the book, not from the start of the part.
        assertTrue(player().getCurrentPosition() >= 22000);
        // Robolectric's audio sink may take the rest of the part at once, so the part may already have ended: the
        // page's position events show that it played on from the seek.
        assertTrue(waitFor(() -> received("audioproxy:position", m -> m.optString("path").equals("p2.wav")
                && m.optLong("ms") > 2000) != null, 5000));
    }

    @Test
    public void pauseHoldsThePositionAndPlayGoesOnFromIt() {
        kit.send("audioproxy:pause");
        // After the pause, 300 ms pass before the position is read, and the next 500 ms must leave
        // it unchanged.
        assertTrue(waitFor(() -> player().state == PlaybackState.STATE_PAUSED && !exo().isPlaying(), 3000));
        waitFor(() -> false, 300);
        long at = exo().getCurrentPosition();
        waitFor(() -> false, 500);
        assertEquals(at, exo().getCurrentPosition());
        kit.send("audioproxy:play");
        // Play must resume from the held position. It advances at least 300 ms past it but stays
        // under 5 s ahead, which rules out a jump.
        assertTrue(waitFor(() -> exo().isPlaying() && exo().getCurrentPosition() > at + 300, 5000));
        assertTrue(exo().getCurrentPosition() < at + 5000);
    }

    @Test
    public void aNewRatePlaysAtThatSpeedAndIsSavedAsRate() {
        // A rate of 1.5 takes effect while playback continues. Unlike the read-along case, it is
        // saved under "rate".
        kit.send("audioproxy:configure", "playbackRate", 1.5);
        assertTrue(waitFor(() -> exo().getPlaybackParameters().speed == 1.5f, 3000));
        assertTrue(exo().isPlaying());
        assertEquals(1.5f, AppPreferences.prefs.getFloat("rate", 0f), 0f);
    }

    @Test
    public void theSessionsCustomCommandsSkipAndChangeTheSpeed() throws Exception {
        // A separate controller sends the session's custom commands. Skip forward moves the
        // position to at least 15 s, and one speed step up gives 1.1, which is saved under "rate"
        // just like a rate change from the page.
        MediaController controller = await(new MediaController.Builder(kit.app, service.session.getToken()).buildAsync());
        await(controller.sendCustomCommand(new SessionCommand("nautilus.skip.fwd", Bundle.EMPTY), Bundle.EMPTY));
        assertTrue(exo().getCurrentPosition() >= 15000);
        await(controller.sendCustomCommand(new SessionCommand("nautilus.speed.up", Bundle.EMPTY), Bundle.EMPTY));
        assertTrue(waitFor(() -> exo().getPlaybackParameters().speed == 1.1f, 3000));
        assertEquals(1.1f, AppPreferences.prefs.getFloat("rate", 0f), 0f);
        controller.release();
    }

    @Test
    public void theSleepTimerPausesPlaybackAndClearsItselfOnThePage() {
        // With a 1500 ms sleep, playback must still be running at 700 ms and be paused within 5 s.
        // Once the timer fires, no milestones remain and the page is told that both sleep keys are
        // now null.
        kit.send("audioproxy:configure", "sleepMilliseconds", 1500);
        assertFalse(waitFor(() -> !exo().isPlaying(), 700));
        assertTrue(waitFor(() -> player().state == PlaybackState.STATE_PAUSED && !exo().isPlaying(), 5000));
        assertTrue(service.milestones.upcoming.isEmpty());
        assertNotNull(received("audioproxy:configure", m -> m.isNull("sleepMilliseconds") && m.isNull("sleepAtPosition")));
    }

    @Test
    public void aSleepPositionIsKeptBesideAnEmptyDurationAndEmptySleepKeysCancelIt() {
        // A sleep position of 60000 with a null duration still schedules one sleep-timer
        // milestone. Changing the rate must keep exactly one rather than add another, and null for
        // both keys removes it.
        kit.send("audioproxy:configure", "sleepAtPosition", 60000, "sleepMilliseconds", JSONObject.NULL);
        assertTrue(waitFor(() -> sleepTimers() == 1, 3000));
        kit.send("audioproxy:configure", "playbackRate", 1.2);
        assertTrue(waitFor(() -> exo().getPlaybackParameters().speed == 1.2f, 3000));
        assertEquals(1, sleepTimers());
        kit.send("audioproxy:configure", "sleepAtPosition", JSONObject.NULL, "sleepMilliseconds", JSONObject.NULL);
        assertTrue(waitFor(() -> sleepTimers() == 0, 3000));
    }

    long sleepTimers() {
        // Counts the upcoming milestones identified as sleep-timer, and counts none when there is
        // no milestones object.
        return service.milestones == null ? 0 : service.milestones.upcoming.stream().filter(m -> m.getIdentifier().equals("sleep-timer")).count();
    }

    @Test
    public void thePlayPauseButtonTogglesPlayback() {
        // The same play-pause key-down is sent twice. The first pauses the playing book and the
        // second starts it again.
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(kit.app.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        kit.app.sendBroadcast(key);
        assertTrue(waitFor(() -> player().state == PlaybackState.STATE_PAUSED && !exo().isPlaying(), 3000));
        kit.app.sendBroadcast(key);
        assertTrue(waitFor(() -> player().state == PlaybackState.STATE_STARTED && exo().isPlaying(), 3000));
    }
}
