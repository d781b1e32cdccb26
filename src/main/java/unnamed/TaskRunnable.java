/*
 * Runs one of two deferred jobs, chosen by type, and casts its three plain Object arguments to
 * match that type; any other type does nothing. Type 16 logs a media prepare request and hands a
 * prepare message to the service's executor. Type 17 sends a named roster event from the platform
 * bridge to the roster handler or the HTTP cache. For the clean event it also empties the share
 * folder. Failures there are logged with a numeric code and not rethrown.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.sora.R;

import java.io.File;

import org.json.JSONObject;


public final class TaskRunnable implements Runnable {
	public final Object firstArg;
	public final Object secondArg;
	public final Object thirdArg;
	// selects which task run() performs
	public final int type;



	@Override
	public final void run() {
		switch (this.type) {
			// Expects (PrepareType, NautilusMediaLibraryService, OpenBookLoader); a wrong type
			// throws here, outside any catch.
			case 16:
				final PrepareType prepareType = (PrepareType) this.firstArg;
				final NautilusMediaLibraryService service = (NautilusMediaLibraryService) this.secondArg;
				final OpenBookLoader book = (OpenBookLoader) this.thirdArg;
				Logger.log(0, null, "MediaService prepare type: " + prepareType.name());
				final PrepareCallback prepareCallback = new PrepareCallback(service, book, prepareType);
				// The prepare work runs on the service's executor, not on the thread that runs
				// this task.
				service.executor.execute(new MessageTask(book, prepareType, service, prepareCallback, 13));
				return;
			// Expects (PlatformBridge, event name, JSON payload); a null name makes the string
			// switch throw, and that is logged as 4014.
			case 17:
				final PlatformBridge bridge = (PlatformBridge) this.firstArg;
				final String name = (String) this.secondArg;
				final JSONObject jsonObject = (JSONObject) this.thirdArg;
				final RosterHandler handler = bridge.app.clientStore;
				final NautilusApp app = handler.app;
				try {
					switch (name) {
						case "roster:flush:all":
							handler.flushInvalid();
							return;
						case "roster:wipe":
							handler.wipeRoster(jsonObject);
							return;
						case "roster:resume:role":
							break;
						case "roster:pause:role":
							break;
						case "roster:halt:all":
							app.httpCache.shutdownAll();
							return;
						case "roster:audit":
							handler.auditRosters();
							return;
						case "roster:clean":
							handler.removeOrphanedEntries();
							handler.removeOrphanFiles();
							try {
								final Context instance = NautilusApp.instance;
								final File file = new File(instance.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), instance.getString(R.string.share_path));
								// The share folder under the app's external Documents directory is
								// created first, so an existing but empty folder and a new one
								// both end with nothing to delete.
								if (!file.exists()) {
									file.mkdirs();
								}
								if (file.exists() && file.isDirectory()) {
									final File[] listFiles = file.listFiles();
									// listFiles returns null on an I/O error, so n stays 0; only
									// direct children are deleted, and failed deletes are ignored.
									int n = 0;
									if (listFiles != null) {
										n = listFiles.length;
									}
									if (n > 0) {
										for (int length = listFiles.length, j = 0; j < length; ++j) {
											listFiles[j].delete();
										}
									}
									return;
								}
								return;
							}
							catch (Throwable t3) {
								Logger.error(8100, t3);
								return;
							}
						case "roster:initialize":
							// A payload without a "roster" object makes getJSONObject throw, and
							// that is logged as 4014.
							handler.initializeRoster(jsonObject.getJSONObject("roster"));
							return;
						case "roster:request":
							handler.fetchRosterResponse(jsonObject);
							return;
						case "roster:wipe:all":
							// A missing "source" is passed on as an empty string.
							handler.wipeAll(jsonObject.optString("source", ""));
							return;
						// Unknown event names are ignored.
						default:
							return;
					}
					// resume and pause role events are passed on
					app.httpCache.onRosterEvent(name, jsonObject);
				}
				catch (Throwable t4) {
					Logger.error(4014, t4);
				}
				return;
		}
	}




	/**
	 * Only the values 16 and 17 for type lead to any work in run.
	 */
	public TaskRunnable(final Object firstArg, final Object secondArg, final Object thirdArg, final int type) {
		this.type = type;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
		this.thirdArg = thirdArg;
	}
}
