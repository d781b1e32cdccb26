/*
 * Tests the media library tree that a Media3 browser sees once the bound service holds two cached
 * titles. Setup binds the service through AudioBookServer, fills the app's title cache, and then
 * connects a MediaBrowser to the session token. Each test blocks on a browser future with await
 * and reads the value it returns. Teardown releases the browser before closing the kit. The tests
 * cover the root listing and its order, search, playing a chosen title, and refusing a caller
 * whose signing certificate is not accepted.
 */
package com.brivavan.mobile.android.nautilus.audio;

import static com.brivavan.mobile.android.nautilus.audio.AudioBookServer.await;
import static com.brivavan.mobile.android.nautilus.audio.AudioBookServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Bundle;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaLibraryInfo;
import androidx.media3.session.MediaBrowser;
import androidx.media3.session.MediaSession;

import com.brivavan.mobile.android.nautilus.data.TitleMetadata;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPreferences;
import unnamed.PlaybackState;

/** Issue 7: a Media3 MediaBrowser on the running service, with two titles in the title cache. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTreeTest {
    AudioBookServer kit;
    NautilusMediaLibraryService service;
    MediaBrowser browser;

    /**
     * Builds a cached title from JSON. The time argument names the single timestamp key the title
     * carries, either expireTime or accessTime. The cover and book paths point at the kit's base
     * URL, so the expected artwork URI is that base plus the id and ".png".
     */
    TitleMetadata title(String id, String name, String creator, String time, long value) throws Exception {
        return new TitleMetadata(new JSONObject().put("id", id).put("title", name).put("creator", creator)
                .put("format", "audiobook").put("cover", kit.base + id + ".png").put(time, value)
                .put("paths", new JSONObject().put("openbook", kit.base + "book.json").put("open", "/title/" + id)));
    }

    @Before
    public void setUp() throws Exception {
        kit = new AudioBookServer();
        service = kit.bind();
        // One day in milliseconds. t0 expires 10 days plus a fifth of a day (17,280,000 ms) from
        // now, and the root test expects that to read as "Due in 10 days".
        long day = 86400000L;
        // t1 is the only title given an accessTime, and the root test expects it listed first. t0,
        // which has only an expiry, comes after it.
        kit.app.titleCache.setValue(Arrays.asList(
                title("t0", "Alpha Tales", "Ann", "expireTime", System.currentTimeMillis() + 10 * day + day / 5),
                title("t1", "Beta Stories", "Bo", "accessTime", System.currentTimeMillis())));
        // The session must accept the connection before setup finishes, and teardown relies on the
        // browser being set.
        browser = await(new MediaBrowser.Builder(kit.app, service.session.getToken()).buildAsync());
    }

    @After
    public void tearDown() {
        browser.release();
        kit.close();
    }

    @Test
    public void theRootListsBothTitlesLastOpenedFirst() throws Exception {
        // The root's media id comes from the library root result, and its children are requested
        // as one page of up to 100 items.
        String root = await(browser.getLibraryRoot(null)).value.mediaId;
        List<MediaItem> children = await(browser.getChildren(root, 0, 100, null)).value;
        assertEquals(2, children.size());
        // Media ids are "RESUME|" followed by the title id. The subtitle is the creator for the
        // opened title t1, but the due text for t0.
        assertEquals("RESUME|t1", children.get(0).mediaId);
        assertEquals("Bo", String.valueOf(children.get(0).mediaMetadata.subtitle));
        assertEquals("RESUME|t0", children.get(1).mediaId);
        assertEquals("Alpha Tales", String.valueOf(children.get(1).mediaMetadata.title));
        assertEquals("Due in 10 days", String.valueOf(children.get(1).mediaMetadata.subtitle));
        assertEquals(kit.base + "t0.png", String.valueOf(children.get(1).mediaMetadata.artworkUri));
    }

    @Test
    public void searchFindsTheMatchingTitle() throws Exception {
        // search only starts the query, and a second call with the same text reads the results.
        // "beta" matching "Beta Stories" shows the match ignores case.
        await(browser.search("beta", null));
        ImmutableList<MediaItem> found = await(browser.getSearchResult("beta", 0, 10, null)).value;
        assertEquals(1, found.size());
        assertEquals("RESUME|t1", found.get(0).mediaId);
    }

    @Test
    public void aChosenTitleIsMadeCurrentAndPlaysItsBook() throws Exception {
        // The literal "ROOT" is used as the parent id, so the library root is expected to be this
        // id. Item 0 is t1.
        MediaItem beta = await(browser.getChildren("ROOT", 0, 100, null)).value.get(0);
        browser.setMediaItem(beta);
        browser.prepare();
        browser.play();
        // Playing a browsed item must start the book's first part from the local server. It must
        // also make its title current and store that title's open path in preferences.
        assertTrue(waitFor(() -> service.audioPlayer.state == PlaybackState.STATE_STARTED && service.audioPlayer.player.isPlaying(), 10000));
        assertEquals("t1", kit.app.currentTitle.id);
        assertEquals("/title/t1", AppPreferences.loadCurrentTitle(kit.app).openPath);
        // Both titles point at book.json, and that book begins with p1.wav.
        assertEquals(kit.base + "p1.wav", service.audioPlayer.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void aCallerWhoseCertificateIsNotListedIsRefused() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.browser";
        Signature[] certificate = {new Signature(new byte[] {1, 2, 3})};
        other.signingInfo = new SigningInfo();
        // The current and past signing certificates are both set to the same one-entry array, so
        // either check sees only this certificate.
        shadowOf(other.signingInfo).setSignatures(certificate);
        shadowOf(other.signingInfo).setPastSigningCertificates(certificate);
        shadowOf(kit.app.getPackageManager()).installPackage(other);
        // This is test-only controller info for that package, with uid 12345 and the current
        // library version. onConnect is called directly rather than through a real connection.
        MediaSession.ControllerInfo caller = MediaSession.ControllerInfo.createTestOnlyControllerInfo(
                other.packageName, 0, 12345, MediaLibraryInfo.VERSION_INT, 0, false, Bundle.EMPTY, false);
        assertFalse(service.getSessionCallback().onConnect(service.session, caller).isAccepted);
        // Refusing this caller leaves the test's own browser connected.
        assertTrue(browser.isConnected());
    }
}
