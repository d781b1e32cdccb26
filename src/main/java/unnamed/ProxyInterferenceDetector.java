/*
 * Watches media load errors for EOF or socket-timeout drops and looks for two patterns: the same
 * nonzero byte count lost three times in a row, or five drops inside the first 100KB window. The
 * first match builds a ProxyInterferenceException that records the active network transport and
 * any proxy or CDN response headers; later matches only reset the pattern counters. The stored
 * exception is sent to Crashlytics and logged when a load completes past 1MB or the player is
 * released, and each reportInterference call clears all state.
 */
package unnamed;

import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.media3.common.Player;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.ranges.LongRange;

/**
 * Detects connection drops that repeatedly cut off at the same byte offset or within a small
 * range, which hints at an interfering proxy, and reports them.
 */
public final class ProxyInterferenceDetector implements AnalyticsListener {

  public final ContextWrapper context;
  /**
   * -1 means no drop recorded yet; it never matches, because a repeat needs a positive offset.
   */
  public long lastCutoffPosition = -1L;
  /**
   * Consecutive drops at the same offset; reaching 3 triggers detection.
   */
  public int repeatedCutoffCount = 0;
  /**
   * Drops whose offset falls in rangeWindow; they need not be consecutive, and reaching 5 triggers
   * detection.
   */
  public int dropCount = 0;
  /**
   * Counts every qualifying drop since the last report, and the reported message includes it.
   */
  public int totalDrops = 0;
  /**
   * LongRange includes both ends, so offsets 0 through 102400 count.
   */
  public final LongRange rangeWindow = new LongRange(0L, 102400L); // 100KB window
  /**
   * Holds the first detection until reportInterference sends it and clears it.
   */
  public ProxyInterferenceException interferenceException;

  public ProxyInterferenceDetector(ContextWrapper context) {
    this.context = context;
  }

  @Override
  public void onLoadError(EventTime eventContext, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException exception, boolean wasCanceled) {
    // Canceled loads are skipped, so they never change any counter.
    if (!wasCanceled) {
      HttpDataSource.HttpDataSourceException httpException = exception instanceof HttpDataSource.HttpDataSourceException ? (HttpDataSource.HttpDataSourceException) exception : null;
      Throwable httpCause = httpException != null ? httpException.getCause() : null;
      // Only EOF and socket timeouts count as drops, whether thrown directly or as the cause of an
      // HttpDataSourceException.
      if (exception instanceof EOFException || exception instanceof SocketTimeoutException ||
          httpCause instanceof EOFException || httpCause instanceof SocketTimeoutException) {

        totalDrops++;
        long cutoffPosition = loadEventInfo.bytesLoaded;
        // Example: drops at 50000, 50000, 50000 give counts 1, 2, 3 and trigger detection; an
        // offset of 0 always restarts at 1.
        if (cutoffPosition > 0 && cutoffPosition == lastCutoffPosition) {
          repeatedCutoffCount++;
        } else {
          repeatedCutoffCount = 1;
        }
        lastCutoffPosition = cutoffPosition;

        LongRange range = this.rangeWindow;
        long lower = range.getFirst();
        // Example: offsets 10000, 0 and 102400 each add one, 200000 leaves the count unchanged,
        // and 2000000 resets it to 0.
        if (cutoffPosition <= range.getLast() && lower <= cutoffPosition) {
          this.dropCount++;
        } else if (cutoffPosition > 1048576L) { // Reset once a cutoff lies past the first megabyte
          this.dropCount = 0;
        }

        boolean repeated = this.repeatedCutoffCount >= 3;
        boolean ranged = this.dropCount >= 5;

        if (repeated || ranged) {
          // Only the first detection builds an exception; later ones keep it and just reset the
          // counters.
          if (this.interferenceException == null) {
            // Integer division truncates: 51200 bytes gives "50KB" and 51199 gives "49KB".
            String detectionPattern = repeated ? "Exact repeated cutoff at " + (cutoffPosition / 1024L) + "KB" : "Frequent range drops";

            String networkType = "NONE";
            // NONE without a ConnectivityManager or active network, UNKNOWN without capabilities;
            // VPN is checked first, so a VPN over Wi-Fi reports VPN.
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(ContextWrapper.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
              Network network = connectivityManager.getActiveNetwork();
              if (network != null) {
                ConnectivityManager connectivityManager2 = (ConnectivityManager) this.context.getSystemService(ContextWrapper.CONNECTIVITY_SERVICE);
                NetworkCapabilities capabilities = connectivityManager2 != null ? connectivityManager2.getNetworkCapabilities(network) : null;
                networkType = capabilities != null
                    ? capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ? "VPN"
                    : capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "WIFI"
                    : capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "CELLULAR" : "OTHER"
                    : "UNKNOWN";
              }
            }

            Map headersMap = loadEventInfo.responseHeaders;
            // Names are compared case-insensitively, and each response header is added at most
            // once, as "name: v1, v2".
            List list = Arrays.asList(new String[]{"via", "x-proxy-cache", "x-forwarded-for", "warning", "cf-ray", "cf-cache-status", "x-amz-cf-id", "x-cf1", "x-cf2", "x-cache"});
            ArrayList arrayList = new ArrayList();
            Iterator<Map.Entry> it = ((Set<Map.Entry>) headersMap.entrySet()).iterator();
            while (true) {
              if (it.hasNext()) {
                Map.Entry entry = it.next();
                String headerName = (String) entry.getKey();
                List headerValues = (List) entry.getValue();
                if (!list.isEmpty()) {
                  Iterator candidates = list.iterator();
                  while (true) {
                    if (candidates.hasNext()) {
                      Object candidate = candidates.next();
                      // A null header name never matches, since every candidate is non-null.
                      if (headerName == null ? candidate == null : headerName.equalsIgnoreCase((String) candidate)) {
                        arrayList.add(headerName + ": " + String.join(", ", headerValues));
                        break;
                      }
                    } else {
                      break;
                    }
                  }
                }
              } else {
                break;
              }
            }

            // Matched headers are joined with " | ", or "None" when nothing matched.
            String foundHeaders = arrayList.isEmpty() ? "None" : String.join(" | ", arrayList);
            // The original IOException is kept as the cause.
            this.interferenceException = new ProxyInterferenceException(cutoffPosition, networkType, foundHeaders, detectionPattern, exception);
          }
          // Runs after every detection, even when an exception already exists, so the next
          // detection needs a fresh run of 3 or 5 drops; totalDrops keeps counting.
          this.repeatedCutoffCount = 0;
          this.dropCount = 0;
        }
      }
    }
  }

  @Override
  public void onLoadCompleted(EventTime eventContext, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    long cutoffPosition = loadEventInfo.bytesLoaded;
    // Only a load that completed beyond 1MB triggers a report; smaller completions leave the state
    // as it is.
    if (cutoffPosition > 1048576L) {
      reportInterference();
    }
  }

  @Override
  public void onPlayerReleased(EventTime eventContext) {
    reportInterference();
  }

  @Override
  public void onEvents(Player playerComponent, Events events) {
    // Release arrives here and in onPlayerReleased; whichever runs second finds no exception and
    // only resets the counters.
    if (events.contains(AnalyticsListener.EVENT_PLAYER_RELEASED)) {
      reportInterference();
    }
  }

  public final void reportInterference() {
    if (interferenceException != null) {
      ProxyInterferenceException oldException = interferenceException;

      // Rebuilds the exception so its fourth argument carries the totalDrops at report time, for
      // example "Frequent range drops (Total drops: 7)".
      String newMessage = oldException.detectionPattern + " (Total drops: " + this.totalDrops + ")";
      ProxyInterferenceException finalException = new ProxyInterferenceException(oldException.cutoffBytes, oldException.networkType, oldException.proxyHeaders, newMessage, oldException.getCause());
      try {
        FirebaseCrashlytics analyticsService = FirebaseCrashlytics.getInstance();
        analyticsService.setCustomKey("proxy_network_type", finalException.networkType);
        analyticsService.setCustomKey("proxy_headers_found", finalException.proxyHeaders);
        analyticsService.setCustomKey("proxy_detection_pattern", finalException.detectionPattern);
        analyticsService.recordException(finalException);
      } catch (Throwable th) {
        Logger.log(0, null, "Failed to report ProxyInterferenceException");
      }
      String message = finalException.getMessage();
      Logger.log(0, null, message != null ? message : "ProxyInterferenceException");
    }
    // State is reset whether or not anything was reported.
    this.repeatedCutoffCount = 0;
    this.dropCount = 0;
    this.lastCutoffPosition = -1L;
    this.totalDrops = 0;
    this.interferenceException = null;
  }
}
