/*
 * Packs many small tasks into one Runnable. A constructor stores a numeric code together with a
 * target and a payload, and run() switches on the code to cast both and do that code's work. The
 * cases cover serial and guarded task execution, audio routing and player state updates,
 * crash-report events, future completion, a date-format error message and media controller
 * callback registration. Two helper methods keep the longer cases out of the switch, and some
 * cases post a new DispatchRunnable, such as code 7 handing its device to code 8 on another
 * handler. The remaining private methods open a custom browser tab for sign-in, queue a fragment
 * show, notify a session tracker and launch passkey tasks for the main activity.
 */
package unnamed;

// The parts of DispatchRunnable that stay out of the build: the library pieces (codes 2-28 and
// the default case, the CrashReporter constructor, addProvider, updateUserId) and the
// lines of the live code 0 that the public API replaced or whose meaning is unknown. The live
// class (codes 0 and 1) is src/main/java/unnamed/DispatchRunnable.java.

import android.app.ActivityOptions;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.media3.session.legacy.MediaSessionCompat$Token;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;
import com.brivavan.mobile.android.sora.R;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;

import org.json.JSONObject;

/**
 * One Runnable that carries many unrelated tasks, chosen by code. Each case casts target and
 * payload to its own types, so a code must always be paired with the types its case expects, or
 * run() throws ClassCastException. Any code not listed, including negatives, falls to the default
 * case, which treats target as a LegacyBrowserConnection.
 */
public final class DispatchRunnable implements Runnable {
  /**
   * Fixed at construction, so an instance always runs the same case in run().
   */
  public final int code;
  /**
   * The receiver of the task, cast by each case to its own type; for example, a SerialRunner for
   * code 2 or a CrashReporter for code 17.
   */
  public final Object target;
  /**
   * The argument of the task; for example, the Runnable to run for code 2 or the Throwable to
   * record for code 17.
   */
  public final Object payload;

  /**
   * This constructor always selects code 17, which records the throwable as a non-fatal event for
   * the reporter's current session.
   */
  public DispatchRunnable(CrashReporter reporter, Throwable throwable) {
    this.code = 17;
    this.target = reporter;
    this.payload = throwable;
  }

  /**
   * The null check on values and the add happen under the same lock, so the choice between queuing
   * the provider and resolving it cannot change between the two steps.
   */
  private final void addProvider() {
    LazyCollection collection = (LazyCollection) this.target;
    ValueProvider provider = (ValueProvider) this.payload;
    synchronized (collection) {
      // Providers are kept until the collection is materialized, then resolved directly.
      if (collection.values == null) {
        collection.pending.add(provider);
      } else {
        // provider.get() runs while the collection's lock is held, so a slow provider blocks other
        // threads that use the collection.
        collection.values.add(provider.get());
      }
    }
  }

  /**
   * Sanitizes with a limit of 1024. The compare and the set happen under the reference's own lock,
   * so two callers cannot both see the old value and both write. An equal id, including null
   * against null, returns early, so nothing is persisted unless the value really changed. The
   * persist task is submitted after the lock is released.
   */
  private final void updateUserId() {
    CrashReporter reporter = (CrashReporter) this.target;
    String userId = (String) this.payload;
    SessionStore metadata = reporter.controller.userMetadata;
    String sanitized = StringSanitizer.sanitize(1024, userId);
    synchronized ((AtomicMarkableReference) metadata.userIdRef) {
      String current = (String) ((AtomicMarkableReference) metadata.userIdRef).getReference();
      // Comparing and storing inside one block keeps the id and its mark changing together; set
      // stores the new id with its mark set to true.
      if (sanitized == null ? current == null : sanitized.equals(current)) {
        return;
      }
      ((AtomicMarkableReference) metadata.userIdRef).set(sanitized, true);
    }
    ((BackgroundWorker) ((WorkerPair) metadata.workers).executor).submit(new PersistTask(5, metadata));
  }

  @Override
  public final void run() {
    // Every case returns right after its work, so no case falls through into the next one.
    switch (this.code) {
      case 2:
        {
          // scheduleNext() runs in finally, so the runner moves on to the next task even when this
          // one throws.
          SerialRunner runner = (SerialRunner) this.target;
          Runnable task = (Runnable) this.payload;
          try {
            task.run();
          } finally {
            runner.scheduleNext();
          }
          return;
        }
      case 3:
        {
          // The gate is passed before the lock is taken. The task then runs with state.lock held,
          // right after prepare().
          GuardedExecutor executor = (GuardedExecutor) this.target;
          DispatchRunnable task = (DispatchRunnable) this.payload;
          ((Gate) executor.gate).pass();
          LockedState state = (LockedState) executor.state;
          synchronized (state.lock) {
            state.prepare();
            task.run();
          }
          return;
        }
      case 4:
        {
          // The audio manager is stored before the callback runs, so the callback can already use
          // it.
          Context context = (Context) this.target;
          AudioInitCallback callback = (AudioInitCallback) this.payload;
          PlaybackUtil.audioManager = (AudioManager) context.getSystemService("audio");
          callback.onReady();
          return;
        }
      case 5:
        {
          AudioEventDispatcher dispatcher = (AudioEventDispatcher) this.target;
          // The empty block only waits for any thread holding the DecoderStats lock to release it.
          // By the Java memory model, this also makes that thread's writes to the stats visible
          // here before the event is sent.
          synchronized ((DecoderStats) this.payload) {
          }
          PlayerComponentListener listener = dispatcher.listener;
          AnalyticsDispatcher analytics = listener.player.analytics;
          // The event time is computed for the queue tracker's reading period, and the event is
          // sent with 1013 and an EventInvoker built from 11.
          analytics.sendEvent(analytics.eventTimeFor((PeriodId) analytics.queueTracker.readingPeriod), 1013,
              new EventInvoker(11));
          return;
        }
      case 6:
        {
          AudioEventDispatcher dispatcher = (AudioEventDispatcher) this.target;
          OutputUpdate update = (OutputUpdate) this.payload;
          PlayerComponentListener listener = dispatcher.listener;
          CompositeHolder.deliver(listener.player.outputs, update);
          return;
        }
      case 7:
        {
          // A null routed device is ignored. A real one is handed to the listener's handler as
          // code 8.
          RoutingListener listener = (RoutingListener) this.target;
          AudioDeviceInfo routedDevice = ((AudioRouting) this.payload).getRoutedDevice();
          if (routedDevice != null) {
            ((Handler) listener.handler).post(new DispatchRunnable(8, listener, routedDevice));
          }
          return;
        }
      case 8:
        {
          RoutingListener listener = (RoutingListener) this.target;
          AudioDeviceInfo device = (AudioDeviceInfo) this.payload;
          if (listener.audioTrack != null) {
            CapabilitiesReceiver receiver = ((AudioOutput) ((SinkHolder) listener.sinkHolder).sink).capabilitiesReceiver;
            // Capabilities are recomputed only when the routed device differs from the last one
            // recorded, and only while an audio track exists.
            if (receiver != null && !device.equals(receiver.routedDevice)) {
              receiver.routedDevice = device;
              // The new device is recorded before the capabilities are rebuilt from the receiver's
              // context, its attributes and that device.
              receiver.update(AudioCaps.fromDevice(receiver.context, receiver.attributes, device));
            }
          }
          return;
        }
      case 9:
        {
          StateHolder holder = (StateHolder) this.target;
          // apply() receives the previous state, and its result replaces it before any notifier is
          // built. For example, an update that turns 4 into 5 stores 5 even when no listener is
          // told.
          Object state = holder.state = ((StateUpdate) this.payload).apply(holder.state);
          StateNotifier notifier = new StateNotifier(holder, state, 1);
          LoopHandler loopHandler = (LoopHandler) holder.callbackHandler;
          // The state always changes, but listeners are notified only while the callback thread is
          // alive.
          if (loopHandler.handler.getLooper().getThread().isAlive()) {
            loopHandler.post(notifier);
          }
          return;
        }
      case 10:
        {
          TaskRunner runner = (TaskRunner) this.target;
          Delegate delegate = (Delegate) this.payload;
          // A new DelegateTask pairs the delegate with its runner, and the runner's executor
          // chooses the thread it runs on.
          runner.executor.execute(new DelegateTask(delegate, runner));
          return;
        }
      // provide() is one-shot: a second call reaches Checks.fail. The handler is read and cleared
      // under the lock, then invoked outside it, so a handler that calls back into the provider
      // does so without that lock held.
      case 11:
        {
          DeferredProvider provider = (DeferredProvider) this.target;
          ValueProvider value = (ValueProvider) this.payload;
          if (provider.delegate == DeferredProvider.EMPTY) {
            DeferredHandler handler;
            synchronized (provider) {
              handler = provider.handler;
              provider.handler = null;
              provider.delegate = value;
            }
            handler.handle(value);
          } else {
            Checks.fail("provide() can be called only once.");
          }
          return;
        }
      case 12:
        addProvider();
        return;
      case 13:
        {
          RequestTracker tracker = (RequestTracker) this.target;
          TrackedRequest request = (TrackedRequest) this.payload;
          if (!tracker.isShutDown()) {
            KeyMultimap keys = tracker.keysByTarget;
            RequestTarget requestTarget = request.target;
            // The keys are copied before the loop because the loop removes entries from the same
            // multimap it would otherwise be iterating.
            Iterator iterator = Snapshots.copyOf(keys.keysFor(requestTarget)).cursor();
            while (iterator.hasNext()) {
              String key = (String) iterator.next();
              RequestTarget currentTarget = request.target;
              // Both indexes are cleaned for each key: the request leaves requestsByKey, and the
              // key leaves the target's set in keysByTarget.
              tracker.requestsByKey.remove(key, request);
              keys.remove(currentTarget, key);
            }
            // While the tracker waits for idle, a request that is still pending stops processing
            // here. Otherwise a successful release ends the wait. A tracker that is shut down
            // ignores the request entirely.
            if (tracker.awaitingIdle) {
              if (RequestTracker.isPending(request)) {
                return;
              }
              if (tracker.tryRelease(request)) {
                tracker.awaitingIdle = false;
              }
            }
          }
          return;
        }
      case 14:
        {
          Iterable entries = (List) this.target;
          StateSnapshot snapshot = (StateSnapshot) this.payload;
          for (ConstraintEntry entry : (Iterable<ConstraintEntry>) entries) {
            Object value = snapshot.value;
            Constraint constraint = entry.constraint;
            // A constraint for which isSatisfiedBy returns true yields Unmet with its reason;
            // otherwise the state is Met.INSTANCE. Exactly one state is offered per entry, in list
            // order, and snapshot.value is read again for each entry.
            ConstraintState state = constraint.isSatisfiedBy(value) ? new Unmet(constraint.reason()) : Met.INSTANCE;
            StateChannel output = entry.output;
            output.offer(state);
          }
          return;
        }
      case 15:
        ((CrashController) this.target).recordSessionState((String) this.payload, Boolean.FALSE);
        return;
      case 16:
        updateUserId();
        return;
      case 17:
        {
          CrashReporter reporter = (CrashReporter) this.target;
          Throwable throwable = (Throwable) this.payload;
          // The event metadata always gets the shared immutable empty map, so no extra keys are
          // attached to it.
          Map map = Collections.EMPTY_MAP;
          CrashController controller = reporter.controller;
          // The thread and time are captured before the handler check, so they describe the moment
          // this case started, not when the event is persisted.
          Thread thread = Thread.currentThread();
          long currentTimeMillis = System.currentTimeMillis();
          UncaughtHandler handler = controller.uncaughtHandler;
          // Nothing is recorded while the uncaught handler is already handling a crash.
          if (handler == null || !handler.isHandling.get()) {
            // Milliseconds become whole seconds by truncation. For example, 1,700,000,123,456 ms
            // becomes 1,700,000,123 s.
            long seconds = currentTimeMillis / 1000L;
            String sessionId = controller.currentSessionId();
            // With no open session, only a warning is logged and the throwable is dropped.
            if (sessionId == null) {
              Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null);
            } else {
              EventMetadata metadata = new EventMetadata(sessionId, seconds, map);
              SessionStore store = controller.reportingStore;
              String message = "Persisting non-fatal event for session ".concat(sessionId);
              // The message is built and logged only when verbose
              // logging is enabled.
              if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", message, null);
              }
              store.persistEvent(throwable, thread, "error", metadata, false);
            }
          }
          return;
        }
      case 18:
        {
          // Thread priority and the StrictMode policy are per-thread settings, so they must be
          // applied on this thread before the task runs. A null policy leaves the thread's current
          // policy in place.
          PriorityThreadFactory factory = (PriorityThreadFactory) this.target;
          Runnable task = (Runnable) this.payload;
          android.os.Process.setThreadPriority(factory.priority);
          StrictMode.ThreadPolicy policy = factory.threadPolicy;
          if (policy != null) {
            StrictMode.setThreadPolicy(policy);
          }
          task.run();
          return;
        }
      case 19:
        {
          Object[] exampleArgs = new Object[1];
          com.google.android.material.datepicker.g watcher = (com.google.android.material.datepicker.g) this.target;
          Object[] formatArgs = new Object[1];
          String pattern = (String) this.payload;
          // The error has three lines: the invalid-format text, the use-this-format text with the
          // pattern filled in, and an example line.
          TextInputLayout layout = watcher.f;
          DateFormat dateFormat = watcher.h;
          Context context = layout.getContext();
          String invalid = context.getString(R.string.mtrl_picker_invalid_format);
          String useFormat = context.getString(R.string.mtrl_picker_invalid_format_use);
          // Spaces become non-breaking, so the pattern and the example are not split across lines
          // inside the error text.
          formatArgs[0] = pattern.replace(' ', '\u00a0');
          String useText = String.format(useFormat, formatArgs);
          String example = context.getString(R.string.mtrl_picker_invalid_format_example);
          // The example is today's date from UtcCalendars, formatted with the watcher's
          // DateFormat, with its spaces also made non-breaking.
          exampleArgs[0] = dateFormat.format(new Date(UtcCalendars.today().getTimeInMillis())).replace(' ', '\u00a0');
          layout.setError(invalid + "\n" + useText + "\n" + String.format(example, exampleArgs));
          watcher.a();
          return;
        }
      case 20:
        {
          // A session is acquired only while the manager is prepared and this host has not been
          // released. Only then is the host added to the preacquired list.
          PreacquiredSession host = (PreacquiredSession) this.target;
          androidx.media3.common.b format = (androidx.media3.common.b) this.payload;
          SessionManager manager = host.manager;
          if (manager.prepareCount != 0 && !host.released) {
            Looper looper = manager.playbackLooper;
            host.session = manager.acquire(looper, host.eventDispatcher, format, false);
            manager.preacquired.add(host);
          }
          return;
        }
      case 21:
        {
          CompositeHolder holder = (CompositeHolder) this.target;
          UpdateInfo update = (UpdateInfo) this.payload;
          ((ListenerHolder) holder.second).listener.onUpdate(update);
          return;
        }
      case 22:
        {
          // Any Exception completes the future exceptionally; Errors propagate to the caller.
          Callable callable = (Callable) this.target;
          ResultFuture future = (CallbackFuture) ((FutureHandle) this.payload).future;
          try {
            future.complete(callable.call());
          } catch (Exception e) {
            future.completeExceptionally(e);
          }
          return;
        }
      case 23:
        {
          PlayerImpl player = (PlayerImpl) this.target;
          PlaybackInfoUpdate update = (PlaybackInfoUpdate) this.payload;
          int windowIndex = -1;
          // Starts as true and is cleared on every path that has no position to report.
          boolean reportPosition = true;
          // The pending operation count drops by the acks this update carries, and the update is
          // applied only when the count reaches zero. For example, 3 pending minus 2 acks leaves
          // 1, so this update only records any discontinuity and waits for a later one.
          int pendingAcks = player.pendingOperationAcks -= update.operationAcks;
          if (update.positionDiscontinuity) {
            player.pendingDiscontinuityReason = update.discontinuityReason;
            player.pendingDiscontinuity = true;
          }
          if (pendingAcks == 0) {
            MediaTimeline timeline = ((PlaybackState) update.playbackInfo).timeline;
            // Moving from a non-empty to an empty timeline clears the masked window index and
            // position.
            if (!player.playbackInfo.timeline.isEmpty() && timeline.isEmpty()) {
              player.maskingWindowIndex = -1;
              player.maskingPositionMs = 0L;
            }
            if (!timeline.isEmpty()) {
              List list = Arrays.asList(((PlaylistTimeline) timeline).childTimelines);
              // The child timelines must match the source holders one to one, because they are
              // assigned by index.
              PlaybackUtil.checkState(list.size() == player.sourceHolders.size());
              for (int index = 0; index < list.size(); index++) {
                ((SourceHolder) player.sourceHolders.get(index)).timeline = (MediaTimeline) list.get(index);
              }
            }
            boolean discontinuity = player.pendingDiscontinuity;
            // The same sentinel is passed whenever no position is reported.
            long positionUs = -9223372036854775807L;
            if (discontinuity) {
              boolean bothEmpty = ((PlaybackState) update.playbackInfo).timeline.isEmpty()
                  && player.playbackInfo.timeline.isEmpty();
              boolean samePeriod = ((PlaybackState) update.playbackInfo).periodId.equals(player.playbackInfo.periodId);
              boolean samePosition = ((PlaybackState) update.playbackInfo).requestedPositionUs == player.playbackInfo.positionUs;
              // No position is reported when both timelines are empty, or when the period is
              // unchanged and the requested position equals the current position.
              if (bothEmpty || samePeriod && samePosition) {
                reportPosition = false;
              }
              if (reportPosition) {
                // The window index is read from the player before updatePlaybackInfo applies the
                // new state, so it reflects the state as it was before this update.
                windowIndex = player.currentWindowIndex();
                // Ad periods and empty timelines keep the requested position unchanged, with no
                // window offset added.
                if (!timeline.isEmpty() && !((PlaybackState) update.playbackInfo).periodId.isAd()) {
                  PlaybackState state = (PlaybackState) update.playbackInfo;
                  PeriodId periodId = state.periodId;
                  long requestedPositionUs = state.requestedPositionUs;
                  Object periodUid = periodId.periodUid;
                  PeriodInfo period = player.period;
                  timeline.getPeriodByUid(periodUid, period);
                  // The position is moved into window time by adding the period's offset. For
                  // example, 5,000,000 us requested plus a 2,000,000 us offset gives 7,000,000 us.
                  positionUs = requestedPositionUs + period.positionInWindowUs;
                } else {
                  positionUs = ((PlaybackState) update.playbackInfo).requestedPositionUs;
                }
              }
            } else {
              windowIndex = -1;
              positionUs = -9223372036854775807L;
              reportPosition = false;
            }
            // Only the flag is cleared here; the stored discontinuity reason stays until a later
            // update replaces it.
            player.pendingDiscontinuity = false;
            // 1 and false are passed the same way for every update, and windowIndex stays -1
            // whenever no position is reported.
            player.updatePlaybackInfo((PlaybackState) update.playbackInfo, 1, reportPosition,
                player.pendingDiscontinuityReason, positionUs, windowIndex, false);
          }
          return;
        }
      case 24:
        ((IntentHandler) this.target).handle((Intent) this.payload);
        return;
      case 25:
        {
          FirebaseMessaging messaging = (FirebaseMessaging) this.target;
          CompletionSource source = (CompletionSource) this.payload;
          // Only Exception is caught; an Error escapes without completing the source.
          try {
            source.setResult(messaging.a());
          } catch (Exception e) {
            source.setException(e);
          }
          return;
        }
      case 26:
        {
          // Same pattern as code 25: an Exception from compute() goes to the source, while an
          // Error escapes without completing it.
          ValueSource valueSource = (ValueSource) this.target;
          CompletionSource source = (CompletionSource) this.payload;
          try {
            source.setResult(valueSource.compute());
          } catch (Exception e) {
            source.setException(e);
          }
          return;
        }
      case 27:
        {
          JobService service = (JobInfoSchedulerService) this.target;
          JobParameters parameters = (JobParameters) this.payload;
          // Passing false tells JobScheduler the job does not need rescheduling.
          service.jobFinished(parameters, false);
          return;
        }
      case 28:
        {
          SessionConnector connector = (SessionConnector) this.target;
          CompositeHolder holder = (CompositeHolder) this.payload;
          // The connect result, built from the holder, the config and 0, is published only through
          // resultRef; run() itself returns nothing.
          connector.resultRef.set(connector.connect(holder, connector.config, 0));
          return;
        }
      default:
        {
          LegacyBrowserConnection connection = (LegacyBrowserConnection) this.target;
          MediaSessionCompat$Token token = (MediaSessionCompat$Token) this.payload;
          // The new controller is stored on the connection before the callback is added, so it
          // stays in place even when registration is skipped as a duplicate.
          CompositeHolder controller = new CompositeHolder(connection.context, token);
          connection.controller = controller;
          ControllerCallback callback = connection.callback;
          Handler handler = connection.owner.handler;
          // A callback that is already in the set is only warned about and is not registered a
          // second time.
          if (!((Set) controller.second).add(callback)) {
            LogUtil.warn("MediaControllerCompat", "the callback has already been registered");
          } else {
            // With no owner handler, a new Handler is bound to the current thread's looper.
            if (handler == null) {
              handler = new Handler();
            }
            callback.setHandler(handler);
            androidx.media3.session.legacy.a impl = (androidx.media3.session.legacy.a) controller.first;
            MediaController platformController = impl.a;
            PlatformCallback platformCallback = callback.platformCallback;
            // The platform MediaController registers the callback's platform half on the same
            // handler before the extra binder callback is attempted.
            platformController.registerCallback(platformCallback, handler);
            synchronized (impl.b) {
              SessionInterface session = impl.e.a();
              // dispatch(13) is sent only after the listener registration succeeds. A failed
              // registration is logged, and the callback stays in the set.
              if (session != null) {
                ExtraCallbackStub stub = new ExtraCallbackStub(callback);
                // The stub is mapped to the callback in d before the remote call, so it stays
                // mapped even if registration then fails.
                impl.d.put(callback, stub);
                callback.extraCallback = stub;
                try {
                  session.registerCallbackListener(stub);
                  callback.dispatch(13, null);
                } catch (RemoteException | SecurityException e) {
                  LogUtil.error("MediaControllerCompat", "Dead object in registerCallback.", e);
                }
              } else {
                // Callback is registered later, once the session binder is available.
                callback.extraCallback = null;
                impl.c.add(callback);
              }
            }
          }
          return;
        }
    }
  }

  // ---- Lines of the live code 0 replaced by the public API or of unknown meaning ----

  // "ui:oauth:request": the inlined CustomTabsIntent.Builder.build() + launchUrl (androidx.browser).
  private final void oauthRequest(Activity_Main activity, String url) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // The same slide_up and slide_down pair is built twice: once as the launch
                    // options passed to startActivity, and once as the bundle stored in the
                    // exit-animation extra.
                    ActivityOptions options = ActivityOptions.makeCustomAnimation(activity, R.anim.slide_up, R.anim.slide_down);
                    intent.putExtra("android.support.customtabs.extra.EXIT_ANIMATION_BUNDLE",
                        ActivityOptions.makeCustomAnimation(activity, R.anim.slide_up, R.anim.slide_down).toBundle());
                    // The session key is added with a null binder only when it is missing.
                    if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                      Bundle sessionBundle = new Bundle();
                      sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
                      intent.putExtras(sessionBundle);
                    }
                    intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", true);
                    intent.putExtras(new Bundle());
                    intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
                    // Accept-Language comes from the first adjusted default locale. An existing
                    // header is never overwritten, and an empty locale list adds nothing.
                    LocaleList locales = LocaleList.getAdjustedDefault();
                    String language;
                    if (locales.size() > 0) {
                      // The first adjusted locale is written as a BCP 47 tag; for example, French
                      // as used in Canada gives "fr-CA".
                      language = locales.get(0).toLanguageTag();
                    } else {
                      language = null;
                    }
                    if (!TextUtils.isEmpty(language)) {
                      Bundle headers;
                      if (intent.hasExtra("com.android.browser.headers")) {
                        headers = intent.getBundleExtra("com.android.browser.headers");
                      } else {
                        headers = new Bundle();
                      }
                      if (!headers.containsKey("Accept-Language")) {
                        headers.putString("Accept-Language", language);
                        intent.putExtra("com.android.browser.headers", headers);
                      }
                    }
                    int sdk = Build.VERSION.SDK_INT;
                    // From API 34 onward, the options are handed to TabOptionsApi34 before any API
                    // 36 settings are added.
                    if (sdk >= 34) {
                      if (options == null) {
                        options = ActivityOptions.makeBasic();
                      }
                      TabOptionsApi34.configure(options);
                    }
                    // This intent never carries the disable extra, so background interaction is
                    // turned on.
                    if (sdk >= 36) {
                      if (options == null) {
                        options = ActivityOptions.makeBasic();
                      }
                      TabOptionsApi36.setBackgroundInteraction(options,
                          !intent.getBooleanExtra("androidx.browser.customtabs.extra.DISABLE_BACKGROUND_INTERACTION", false));
                    }
                    Bundle optionsBundle = options != null ? options.toBundle() : null;
                    // The URL is set as the intent data only after every extra is in place, and
                    // the options bundle travels with startActivity, not inside the intent.
                    intent.setData(Uri.parse(url));
                    activity.startActivity(intent, optionsBundle);
  }

  // "auth:view:reveal": FragmentTransaction.show() makes this check itself (and throws).
  private final void authViewReveal(Activity_Main activity) {
                    // The fragment's manager w is compared by identity with the transaction's
                    // manager.
                    androidx.fragment.app.Fragment fragment = activity.authFragment;
                    androidx.fragment.app.FragmentManager owner = fragment.w;
                    // A fragment owned by another manager is reported and the reveal is dropped;
                    // the client view stays active.
                    if (owner != null && owner != transaction.manager) {
                      FragmentErrors.report(fragment,
                          "Cannot show Fragment attached to a different FragmentManager. Fragment ");
                      break;
                    }
                    // The fragment is queued on the transaction as op 5 only when it has no
                    // manager or belongs to the transaction's own manager.
                    transaction.addOp(new TransactionOp(5, fragment));
  }

  // "bifocal:view:reveal": nothing in the app is, or says what is, a session tracker.
  private final void bifocalViewReveal(NautilusApp app) {
                // The reveal is forwarded to the app's sessionTracker without arguments.
                app.sessionTracker.onBifocalRevealed();
  }

  // "ui:passkey:*": the Kotlin coroutine launch of the passkey task (PasskeyTask runs the
  // androidx.credentials callback API instead).
  private final void passkey(JSONObject json, Activity_Main activity) {
                  // The helper is created once with 14 and then reused by later calls on the same
                  // activity.
                  if (activity.passkeyHelper == null) {
                    activity.passkeyHelper = new PasskeyHelper(14);
                  }
                    PasskeyHelper helper = activity.passkeyHelper;
                    CoroutineLauncher.launch(CoroutineScopes.create(CoroutineContexts.dispatcher), null, null,
                        new PasskeyTask(json, helper, activity, null, 1), 3);
                  PasskeyHelper helper = activity.passkeyHelper;
                  // The task receives the JSON, the shared helper and the activity, and is
                  // launched in a scope built on CoroutineContexts.dispatcher with 3 as the last
                  // launch argument.
                  CoroutineLauncher.launch(CoroutineScopes.create(CoroutineContexts.dispatcher), null, null,
                      new PasskeyTask(json, helper, activity, null, 0), 3);
  }
}
