/*
 * Checks that ImageContentProvider, read through the app's ContentResolver, always answers with a
 * 500×500 PNG: a cover whose roster entry and cached bytes the test writes itself, an app drawable
 * named in the path, or the default cover for an unknown URL. It also checks that only getType and
 * reading work. Every read goes through open(), which gathers the pipe's bytes until they decode
 * and then checks the size. centreOf supplies the expected colour, so each test compares a single
 * pixel at (250, 250). tearDown drops the static DatabaseHelper.instance after each test.
 */
package com.brivavan.mobile.android.nautilus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.brivavan.mobile.android.sora.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.DatabaseHelper;
import unnamed.Roster;
import unnamed.RosterFile;
import unnamed.ShellPageShadow;
import unnamed.UriUtil;

/** ImageContentProvider through a ContentResolver, as the widget and the media session call it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProviderTest {
    private NautilusApp app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = (NautilusApp) RuntimeEnvironment.getApplication();
        // the start's roster:clean runs first, so it cannot take a roster saved here for orphans
        ShellPageShadow.settle();
        resolver = app.getContentResolver();
    }

    @After
    public void tearDown() {
        DatabaseHelper.instance = null;
    }

    /** Reads the pipe until it holds a whole PNG: Robolectric's pipe is a file, so its end may come before the copier's. */
    private Bitmap open(Uri uri) throws Exception {
        // Mode "r" asks for a read-only descriptor; wrapping it in AutoCloseInputStream means the
        // try block closes the descriptor as well as the stream.
        ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap bitmap = null;
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            // decodeByteArray returns null while the PNG is still partial, so each round appends
            // what has arrived and sleeps 10 ms before trying again. That bounds the wait at about
            // 200 × 10 ms = 2 s. If nothing decodes by then, the null bitmap fails the test at
            // getWidth.
            for (int i = 0; i < 200 && bitmap == null; i++) {
                png.write(in.readAllBytes());
                bitmap = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
                Thread.sleep(bitmap == null ? 10 : 0);
            }
        }
        // The provider scales every source to this size; the 20×10 red image in the cover test
        // also comes back as 500×500.
        assertEquals(500, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        return bitmap;
    }

    /**
     * Decodes the drawable at its own size and reads its middle pixel. For a 48×48 drawable that
     * is (24, 24). Tests compare it with the scaled image's middle, where a centred motif keeps
     * its colour.
     */
    private int centreOf(int drawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(app.getResources(), drawable);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void aCoverCachedInARosterIsServedAsA500PixelPng() throws Exception {
        // The entry's url is the key the provider is asked for later; digest names the cached
        // file; extension and mimeType describe it as a PNG.
        RosterFile entry = new RosterFile();
        entry.url = "http://127.0.0.1/covers/moby dick.png";
        entry.digest = "c0verd1gest";
        entry.extension = "png";
        entry.mimeType = "image/png";
        entry.responseCode = 200;
        Roster roster = new Roster();
        roster.name = "covers";
        roster.version = "1";
        roster.group = "title-content";
        roster.entries = new ArrayList<>(List.of(entry));
        // The roster is saved before the bytes are written, and both exist before the provider is
        // asked.
        app.database.saveRoster(roster);
        Bitmap red = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality argument of 0 and the pixels stay pure
        // red.
        red.compress(Bitmap.CompressFormat.PNG, 0, png);
        // The cached file lives in the entry's cache directory under the digest as its name, which
        // is where the provider has to find it.
        try (OutputStream out = entry.openOutputStream(new File(entry.getCacheDir(), entry.digest), false)) {
            out.write(png.toByteArray());
        }

        // A solid red source stays red at any scale, so a red centre shows that the cached bytes,
        // not the default cover, were served.
        assertEquals(Color.RED, open(UriUtil.parse(entry.url)).getPixel(250, 250));
    }

    @Test
    public void drawableIdsGiveTheAppDrawableAndUnknownIdsTheDefaultCover() throws Exception {
        // The slash in "drawable/ic_notification" is sent as %2F so that the name stays one path
        // segment after the authority.
        String authority = "content://" + app.getString(R.string.image_provider_authority) + "/";
        assertEquals(centreOf(R.drawable.ic_notification),
                open(Uri.parse(authority + "drawable%2Fic_notification")).getPixel(250, 250));
        // No roster knows this URL, so the provider falls back to widget_default.
        assertEquals(centreOf(R.drawable.widget_default),
                open(UriUtil.parse("http://127.0.0.1/nowhere.png")).getPixel(250, 250));
    }

    @Test
    public void onlyReadingIsSupported() {
        // getType answers image/png without any cached file for the URL. Each of the four table
        // methods then has to throw UnsupportedOperationException.
        Uri uri = UriUtil.parse("http://127.0.0.1/a.png");
        assertEquals("image/png", resolver.getType(uri));
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(uri, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(uri, new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
    }
}
