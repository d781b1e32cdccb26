/*
 * Keeps the open book's id, playback rate and title metadata in one lazily created
 * SharedPreferences instance that every caller shares, and offers close helpers that ignore
 * errors. Each save or load calls init first, then reads or writes a single key. Failures are
 * logged and never thrown to the caller. Saving a book id also refreshes the app widget, and
 * saving null metadata clears the stored book id as well.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.brivavan.mobile.android.nautilus.NautilusApp
import com.brivavan.mobile.android.nautilus.data.TitleMetadata
import java.io.Closeable
import java.io.OutputStream
import java.net.HttpURLConnection
import org.json.JSONObject

/**
 * The app's preferences (file "dewey") and quiet close helpers. Java callers use the static
 * forms (`AppPreferences.prefs`, `AppPreferences.init(...)`).
 */
class AppPreferences {
    companion object {
        @JvmField
        var prefs: SharedPreferences? = null

        @JvmStatic
        fun init(context: Context) {
            // Every reader and writer calls this first, which is what makes the later prefs!!
            // non-null.
            if (prefs == null) {
                prefs = context.getSharedPreferences("dewey", Context.MODE_PRIVATE)
            }
        }

        @JvmStatic
        fun saveCurrentOpenbook(context: NautilusApp, bookId: String?) {
            try {
                // The query string is dropped, so "book/1?x=2" is stored as "book/1"; null or an
                // id without "?" is stored unchanged.
                val bookId = if (bookId != null && bookId.contains("?")) bookId.substring(0, bookId.indexOf("?")) else bookId
                init(context)
                val editor = prefs!!.edit()
                editor.putString("bookUrl", bookId)
                editor.apply()
            } catch (th: Throwable) {
                Logger.log(null, th)
            }
            // This sits outside the try, so the widget is refreshed even when writing the
            // preference failed.
            NautilusApp.instance.updateWidget()
        }

        @JvmStatic
        fun saveRate(context: NautilusApp, rate: Float) {
            try {
                init(context)
                val editor = prefs!!.edit()
                // Only an open book that is not an audiobook selects "rateReadalong"; with no open
                // book (null) or an audiobook, the rate goes to "rate".
                if (NautilusApp.instance.currentOpenbook?.isAudiobook() == false)
                    editor.putFloat("rateReadalong", rate)
                else
                    editor.putFloat("rate", rate)
                editor.apply()
            } catch (th: Throwable) {
                Logger.log(null, th)
            }
        }

        @JvmStatic
        fun saveCurrentTitle(context: NautilusApp, metadata: TitleMetadata?) {
            try {
                if (metadata == null) {
                    // No return follows, so the code below also runs: putString with null removes
                    // "titleMetadata", leaving both keys cleared.
                    saveCurrentOpenbook(context, null)
                }

                init(context)
                val editor = prefs!!.edit()
                // Stored as text and parsed back with JSONObject in loadCurrentTitle, so toString
                // must produce JSON.
                editor.putString("titleMetadata", metadata?.toString())
                editor.apply()
            } catch (th: Throwable) {
                Logger.log(null, th)
            }
        }

        @JvmStatic
        fun loadCurrentTitle(context: NautilusApp): TitleMetadata? {
            return try {
                init(context)
                val titleMetadataJSON = prefs!!.getString("titleMetadata", null)
                if (titleMetadataJSON != null) {
                    val titleMetadata = JSONObject(titleMetadataJSON)
                    TitleMetadata(titleMetadata)
                } else null
            } catch (th: Throwable) {
                // A missing key gives null without logging; malformed JSON or a failing
                // TitleMetadata constructor is logged and also gives null.
                Logger.log(null, th)
                null
            }
        }

        @JvmStatic
        fun disconnect(connection: HttpURLConnection?) {
            if (connection != null) {
                try {
                    // Each step has its own try, so a failure getting or closing the input stream
                    // still lets disconnect run below.
                    connection.inputStream.close()
                } catch (e: Exception) {
                }
            }
            if (connection != null) {
                try {
                    connection.disconnect()
                } catch (e: Exception) {
                }
            }
        }

        @JvmStatic
        fun closeQuietly(stream: Closeable?) {
            if (stream != null) {
                try {
                    stream.close()
                } catch (e: Exception) {
                }
            }
        }

        @JvmStatic
        fun closeOutput(stream: OutputStream?) {
            if (stream != null) {
                try {
                    // Close errors are discarded, so bytes a buffered stream fails to flush here
                    // are lost without notice.
                    stream.close()
                } catch (e: Exception) {
                }
            }
        }
    }
}
