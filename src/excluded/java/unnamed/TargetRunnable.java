/*
 * Runs one deferred action per instance: run switches on type, casts target to the class that
 * branch needs, and performs it, so one Runnable class serves unrelated deferred work. Most
 * branches are one or two calls. The large ones relaunch an activity through reflected framework
 * members, step every spring animation for one display frame and request the next, restart
 * bandwidth sampling when the network type changes, and load emoji font metadata for a registered
 * callback. type and target are fixed at construction and never change. Any throwable from a
 * branch leaves run through rethrowUnchecked unchanged.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Trace;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Choreographer;

import androidx.credentials.playservices.controllers.CreatePublicKeyCredential.CredentialProviderCreatePublicKeyCredentialController;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.Milestone;
import com.brivavan.mobile.android.nautilus.audio.MilestoneAction;
import com.brivavan.mobile.android.nautilus.ui.Activity_Main;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Runs one of several deferred actions chosen by type; target holds the object the action works
 * on. A type outside 0 to 28 treats target as a ProcessLifecycleTracker.
 */
public final class TargetRunnable implements Runnable {
  /**
   * Selects the branch of run; 1, 25 and 27 have no case of their own, so, like any value outside
   * 0 to 28, they take the default branch and need a ProcessLifecycleTracker as target.
   */
  public final int type;
  /**
   * Cast in run to the class the chosen branch expects; a target of another class makes that cast
   * throw ClassCastException, which leaves run through the catch at the end.
   */
  public final Object target;

  /**
   * The caller must pair type with a target of the matching class, since nothing here checks the
   * pair.
   */
  public TargetRunnable(int type, Object target) {
    this.type = type;
    this.target = target;
  }

  /**
   * The int argument is ignored and type is always 18.
   */
  public TargetRunnable(EventHost eventHost, int type) {
    this.type = 18;
    this.target = eventHost;
  }

  /**
   * Only the message is kept; eventHost is not stored, and type is always 19.
   */
  public TargetRunnable(EventHost eventHost, DeliverableMessage message) {
    this.type = 19;
    this.target = message;
  }

  /**
   * Every case ends in its own return, so no branch falls through into the next; the whole switch
   * sits in one try so a failure in any branch takes the same rethrow path.
   */
  @Override public final void run() {
  try {
  switch (this.type) {
  default: {
    ProcessLifecycleTracker tracker = (ProcessLifecycleTracker)this.target;
    EventRegistry registry = tracker.registry;
    // Pause is dispatched once no activity is resumed. Stop follows only when a pause was already
    // sent and no activity is started.
    if (tracker.resumedCount == 0) {
      tracker.pauseSent = true;
      registry.dispatch(LifecycleEvent.ON_PAUSE);
    }
    // Checked after the pause step, so with both counts at 0 a single run sends ON_PAUSE then
    // ON_STOP; with startedCount 0 but an activity still resumed and pauseSent still false,
    // nothing is sent.
    if (tracker.startedCount == 0 && tracker.pauseSent) {
      registry.dispatch(LifecycleEvent.ON_STOP);
      tracker.stopSent = true;
    }
    return;
  }
  case 0: {
    // Restarts the activity unless it is already finishing; a finishing activity is left alone.
    Activity activity = (Activity)this.target;
    if (!activity.isFinishing()) {
      Handler handler = ActivityRelauncher.mainHandler;
      Method method = ActivityRelauncher.relaunchMethod;
      int sdkInt = Build.VERSION.SDK_INT;
      // From API 28 a plain recreate is used. Older levels try the reflective path below first.
      if (sdkInt >= 28) {
        activity.recreate();
        return;
      }
      boolean legacyRelaunch = sdkInt == 26 || sdkInt == 27;
      // API 26 and 27 need the reflected relaunch method. Every level needs one of the two stop
      // methods, or it goes straight to recreate.
      if ((!legacyRelaunch || method != null)
          && (ActivityRelauncher.stopMethod != null || ActivityRelauncher.fallbackStopMethod != null)) {
        try {
          // The reflected token and activity-thread fields are read first; if either is null the
          // try is left and the activity is recreated plainly below, with no callbacks registered.
          Object token = ActivityRelauncher.tokenField.get(activity);
          if (token != null) {
            Object activityThread = ActivityRelauncher.threadField.get(activity);
            if (activityThread != null) {
              Application application = activity.getApplication();
              RecreationCallbacks callbacks = new RecreationCallbacks(activity);
              // The callbacks are registered before the relaunch so they observe it. The finally
              // below posts their removal even if the invocation throws.
              application.registerActivityLifecycleCallbacks(callbacks);
              // Posted rather than run, so it executes later on the handler's thread instead of
              // inside this call.
              handler.post(new PairDispatchRunnable(2, callbacks, token));
              // Same test as legacyRelaunch; below API 26 the reflective checks above still apply,
              // but the restart itself is a plain recreate made while the callbacks are
              // registered.
              boolean useRelaunch = sdkInt == 26 || sdkInt == 27;
              try {
                if (useRelaunch) {
                  // Positional arguments for the reflected method; their order and count must
                  // match its signature.
                  Object[] objectArray = new Object[9];
                  objectArray[0] = token;
                  objectArray[1] = null;
                  objectArray[2] = null;
                  objectArray[3] = 0;
                  objectArray[4] = false;
                  objectArray[5] = null;
                  objectArray[6] = null;
                  objectArray[7] = false;
                  objectArray[8] = false;
                  // If invoke throws, the finally still posts the cleanup, then the catch below
                  // swallows the error and the activity is recreated plainly, so a failed relaunch
                  // still ends in a restart.
                  method.invoke(activityThread, objectArray);
                } else {
                  activity.recreate();
                }
              }
              finally {
                handler.post(new PairDispatchRunnable(3, application, callbacks));
              }
              // Skips the plain recreate at the end, so a restart done inside the try is not
              // repeated.
              return;
            }
          }
        }
        catch (Throwable throwable) {
          // fall back to a plain recreate below
        }
      }
      // Reached when the activity is not finishing and the reflective path was unavailable or
      // threw.
      activity.recreate();
    }
    return;
  }
  case 2: {
    AnimationFrameScheduler scheduler = (AnimationFrameScheduler)((AnimationFrameScheduler)this.target).provider.owner;
    // frameTime is the single timestamp given to every animation in this pass, so all of them
    // advance by the same frame.
    long frameTime = SystemClock.uptimeMillis();
    // Finished animations are set to null rather than removed, so indexes stay valid during this
    // loop. Nulls are compacted after it.
    ArrayList animations = scheduler.animations;
    long currentTime = SystemClock.uptimeMillis();
    for (int index = 0; index < animations.size(); index++) {
      SpringMotion animation = (SpringMotion)animations.get(index);
      if (animation != null) {
        KeyedMap delayedStarts = scheduler.delayedStarts;
        Long startTime = (Long)delayedStarts.get(animation);
        if (startTime != null) {
          // Skips animations whose delayed start has not passed yet. Once it has, the entry is
          // dropped so the check is not repeated.
          if (startTime >= currentTime) {
            continue;
          }
          delayedStarts.remove(animation);
        }
        long lastFrameTime = animation.lastFrameTime;
        // A lastFrameTime of 0 marks the first frame. It only records the time and applies the
        // current value.
        if (lastFrameTime == 0L) {
          animation.lastFrameTime = frameTime;
          animation.applyValue(animation.value);
        } else {
          animation.lastFrameTime = frameTime;
          float scale = SpringMotion.scheduler().durationScale;
          // Elapsed time is divided by the duration scale. For example, 16 ms at scale 0.5 gives
          // 32. A scale of 0 uses Integer.MAX_VALUE so the spring settles in one step.
          long deltaTime = scale == 0.0f ? Integer.MAX_VALUE : (long)((frameTime - lastFrameTime) / scale);
          // A skip-to-end request jumps straight to the target, applying any pending final
          // position first, and always finishes the animation this frame.
          boolean skipToEnd = animation.skipToEndRequested;
          float pendingPosition = animation.pendingFinalPosition;
          boolean finished;
          if (skipToEnd) {
            // Float.MAX_VALUE means no final position is pending.
            if (pendingPosition != Float.MAX_VALUE) {
              animation.spring.finalPosition = pendingPosition;
              animation.pendingFinalPosition = Float.MAX_VALUE;
            }
            animation.value = (float)animation.spring.finalPosition;
            animation.velocity = 0.0f;
            animation.skipToEndRequested = false;
            finished = true;
          } else {
            SpringModel spring = animation.spring;
            float value = animation.value;
            float velocity = animation.velocity;
            if (pendingPosition != Float.MAX_VALUE) {
              // A pending final position splits the step in two halves. The first half uses the
              // old target and the second half the new one.
              long halfDelta = deltaTime / 2L;
              // Worked example: a deltaTime of 33 gives two steps of 16, so the odd millisecond is
              // dropped by the integer division.
              MotionState state = spring.advance(value, velocity, halfDelta);
              SpringModel updatedSpring = animation.spring;
              updatedSpring.finalPosition = animation.pendingFinalPosition;
              animation.pendingFinalPosition = Float.MAX_VALUE;
              MotionState nextState = updatedSpring.advance(state.value, state.velocity, halfDelta);
              animation.value = nextState.value;
              animation.velocity = nextState.velocity;
            } else {
              MotionState state = spring.advance(value, velocity, deltaTime);
              animation.value = state.value;
              animation.velocity = state.velocity;
            }
            // Clamps to the finite float range so the applied value is never infinite.
            animation.value = Math.max(animation.value, -3.4028235E38f);
            animation.value = Math.min(animation.value, Float.MAX_VALUE);
            float clampedValue = animation.value;
            float currentVelocity = animation.velocity;
            SpringModel currentSpring = animation.spring;
            // The animation settles only when both velocity and distance to the target are under
            // the spring's thresholds. It then snaps exactly to the target.
            if (Math.abs(currentVelocity) < currentSpring.velocityThreshold
                && Math.abs(clampedValue - (float)currentSpring.finalPosition) < currentSpring.valueThreshold) {
              animation.value = (float)animation.spring.finalPosition;
              animation.velocity = 0.0f;
              finished = true;
            } else {
              finished = false;
            }
          }
          // Clamps again because the skip-to-end path assigns the spring's final position, which
          // the clamp above never saw.
          animation.value = Math.min(animation.value, Float.MAX_VALUE);
          animation.value = Math.max(animation.value, -3.4028235E38f);
          animation.applyValue(animation.value);
          if (finished) {
            ArrayList endListeners = animation.endListeners;
            // Finishing marks the animation stopped, cancels any delayed start, nulls its slot in
            // the shared list and sets hasPendingRemovals so the compaction after the loop runs.
            animation.running = false;
            AnimationFrameScheduler owner = SpringMotion.scheduler();
            owner.delayedStarts.remove(animation);
            ArrayList ownerAnimations = owner.animations;
            int position = ownerAnimations.indexOf(animation);
            if (position >= 0) {
              ownerAnimations.set(position, null);
              owner.hasPendingRemovals = true;
            }
            // Resetting to 0 makes the next start take the first-frame path, applying the value
            // without a time step.
            animation.lastFrameTime = 0L;
            for (int i = 0; i < endListeners.size(); ++i) {
              if (endListeners.get(i) == null) continue;
              endListeners.get(i).getClass();
              SessionEventCallback.abort();
              return;
            }
            // Walks backwards so each removal does not shift the indexes still to be visited.
            for (int i = endListeners.size() - 1; i >= 0; --i) {
              if (endListeners.get(i) != null) continue;
              endListeners.remove(i);
            }
          }
        }
      }
    }
    // Compaction runs only after the loop, so the loop's index never skips an element because of a
    // removal.
    if (scheduler.hasPendingRemovals) {
      for (int i = animations.size() - 1; i >= 0; --i) {
        if (animations.get(i) != null) continue;
        animations.remove(i);
      }
      // On API 33+ the duration scale listener is unregistered once no animations remain.
      if (animations.size() == 0 && Build.VERSION.SDK_INT >= 33) {
        ObjectHolder listenerHolder = scheduler.scaleListenerHolder;
        ValueAnimator.unregisterDurationScaleChangeListener((DurationScaleWatcher)listenerHolder.value);
        listenerHolder.value = null;
      }
      scheduler.hasPendingRemovals = false;
    }
    // The next frame is requested only while animations remain, so the loop stops by itself.
    if (animations.size() > 0) {
      // The scheduler's frameRunnable is wrapped as a frame callback and posted on the held
      // Choreographer for the next frame.
      ObjectHolder choreographerHolder = scheduler.choreographerHolder;
      TargetRunnable frameRunnable = scheduler.frameRunnable;
      ((Choreographer)choreographerHolder.value).postFrameCallback(new FrameCallbackAdapter(frameRunnable));
    }
    return;
  }
  case 3: {
    // Counts down one release per run; remaining, closed and failure are only read or written
    // while countdown.lock is held.
    ReleaseCountdown countdown = (ReleaseCountdown)this.target;
    Object lock = countdown.lock;
    synchronized (lock) {
      // Calls after close are ignored.
      if (countdown.closed) {
        return;
      }
      // With remaining at 2, the first call leaves 1 and returns. The second reaches 0 and
      // finishes.
      long remaining = countdown.remaining -= 1L;
      if (remaining > 0L) return;
      // Going below zero records an IllegalStateException as the failure instead of throwing it.
      if (remaining < 0L) {
        IllegalStateException illegalStateException = new IllegalStateException();
        synchronized (countdown.lock) {
          countdown.failure = illegalStateException;
          return;
        }
      }
      // Reached only when remaining is exactly 0, still under the lock, so finish runs once when
      // the count reaches zero.
      countdown.finish();
    }
    return;
  }
  case 4: {
    StateRestorer restorer = (StateRestorer)this.target;
    if (restorer.options.enabled) {
      restorer.host.behavior.setState(3, false);
    }
    return;
  }
  case 5: {
    ((ListenerGroup)this.target).sendEvent(-1, new ListenerEvent(8));
    return;
  }
  case 6: {
    ((CarouselLayoutManager)this.target).o0();
    return;
  }
  case 7: {
    ((StateToggle)this.target).setEnabled(true);
    return;
  }
  case 8: {
    PendingRunnableHolder holder = (PendingRunnableHolder)this.target;
    Runnable runnable = holder.pending;
    if (runnable != null) {
      runnable.run();
      // Cleared only after run returns, so a runnable that throws stays pending.
      holder.pending = null;
    }
    return;
  }
  case 9: {
    DeferredTask.execute((DeferredTask)this.target);
    return;
  }
  case 10: {
    CredentialProviderCreatePublicKeyCredentialController.$r8$lambda$5hlDM94MjJzc7w2nd16ozsS7vqI((CredentialProviderCreatePublicKeyCredentialController)this.target);
    return;
  }
  case 11: {
    PlaybackAnalytics analytics = (PlaybackAnalytics)this.target;
    // The released event is sent before listenerSet.release, so listeners still registered at that
    // point receive it.
    analytics.sendEvent(analytics.currentEventTime(), AnalyticsListener.EVENT_PLAYER_RELEASED, new PlayerEventCallback(5));
    analytics.listenerSet.release();
    return;
  }
  case 12: {
    SessionMonitor monitor = (SessionMonitor)this.target;
    long elapsed = monitor.elapsedTime;
    // Below the threshold nothing changes; at or above it the owner's state is marked expired and
    // the counter restarts from 0.
    if (elapsed >= 0x493E0L) {
      ((SessionState)monitor.owner.state).expired = true;
      monitor.elapsedTime = 0L;
    }
    return;
  }
  case 13: {
    ReleasableRequest request = (ReleasableRequest)this.target;
    // The released flag makes repeat calls do nothing.
    if (request.released) return;
    ReleaseCallback callback = request.callback;
    if (callback != null) {
      // The callback runs before the request leaves activeRequests and before released is set, so
      // if it throws the request stays registered and unreleased and a later run tries again.
      callback.onReleased(request.resource);
    }
    request.manager.activeRequests.remove(request);
    request.released = true;
    return;
  }
  case 14: {
    ResultSink resultSink = (ResultSink)this.target;
    resultSink.accept(null);
    return;
  }
  case 15: {
    SessionController controller = (SessionController)this.target;
    controller.delegate.refresh();
    return;
  }
  case 16: {
    DropdownController controller = (DropdownController)this.target;
    // Reads the popup's visibility once and hands the same value to setPopupState and the
    // popupShowing field, so both agree.
    boolean popupShowing = controller.dropdownView.isPopupShowing();
    controller.setPopupState(popupShowing);
    controller.popupShowing = popupShowing;
    return;
  }
  case 17: {
    PlayerCore player = (PlayerCore)this.target;
    AudioSessionState sessionState = player.audioSession;
    Context context = player.context;
    String deviceInfo = PlatformInfo.DEVICE_INFO;
    int audioSessionId = SystemServices.audioManager(context).generateAudioSessionId();
    // generateAudioSessionId returns -1 on failure, which is stored as 0.
    Integer sessionId = audioSessionId == -1 ? 0 : audioSessionId;
    // The value is stored directly and the update object is only queued; when the handler's thread
    // has ended, nothing is posted and only the stored value changes.
    sessionState.value = sessionId;
    SessionIdUpdate update = new SessionIdUpdate(sessionState, sessionId, 0);
    ThreadHandler threadHandler = (ThreadHandler)sessionState.handler;
    // The update is posted only while the handler's thread is alive.
    if (threadHandler.handler.getLooper().getThread().isAlive()) {
      threadHandler.post(update);
    }
    return;
  }
  case 18: {
    PlaybackAnalytics analytics = ((EventHost)this.target).analytics;
    analytics.sendEvent(analytics.currentEventTime(), 1034, new SessionEventCallback(27));
    return;
  }
  case 19: {
    DeliverableMessage message = (DeliverableMessage)this.target;
    try {
      // Only waits until the message's monitor is free; nothing runs while holding it.
      synchronized (message) {
      }
      try {
        message.receiver.handle(message.messageType, message.payload);
      }
      finally {
        // Marked processed even when the receiver throws.
        message.markProcessed(true);
      }
    }
    catch (PlayerException playerException) {
      // Only PlayerException is logged and reported here; any other throwable from the receiver
      // reaches the outer catch and is rethrown, after markProcessed has run.
      PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", playerException);
      ErrorLogger.report(playerException);
    }
    return;
  }
  case 20: {
    this.loadEmojiMetadata();
    return;
  }
  case 21: {
    ResultObserver observer = (ResultObserver)this.target;
    // Unlike the other branches, a null target is tolerated here and simply skipped.
    if (observer != null) {
      observer.onResult(null);
    }
    return;
  }
  case 22: {
    MaterialButton.a((MaterialButton)this.target);
    return;
  }
  case 23: {
    ((ScheduledAction)this.target).perform();
    return;
  }
  case 24: {
    Object lock = ((LockHolder)this.target).lock;
    // Only waits until the lock is free; nothing runs while holding it.
    synchronized (lock) {
      return;
    }
  }
  case 26: {
    updateLocaleState();
    return;
  }
  case 28: {
    ((BusyCounter)this.target).busyCount--;
    return;
  }
  }
  } catch (Throwable throwable) {
    // rethrowUnchecked never returns; it rethrows the original throwable unchanged, checked or
    // not.
    throw rethrowUnchecked(throwable);
  }
  }

  /**
   * Reacts to a network type change for the bandwidth state behind a weakly held callback: it
   * records the new type, fills in a country code when none is known, and restarts sampling with a
   * fresh initial estimate. Holder fields are read and written only under the holder's monitor.
   */
  private final void updateLocaleState() {
    NetworkTypeWatcher watcher = (NetworkTypeWatcher)this.target;
    // The callback is weakly referenced; nothing happens once it is gone.
    StateHolderCallback callback = (StateHolderCallback)watcher.callbackRef.get();
    if (callback == null) {
      return;
    }
    // The type is queried before taking the holder lock, so the monitor call never runs while the
    // holder is locked.
    int networkType = watcher.monitor.networkType();
    StateHolder holder = callback.holder;
    synchronized (holder) {
      int previousType = holder.networkType;
      // Acts only for the first observed type or when resets on network change are enabled.
      if (previousType == 0 || holder.resetOnNetworkChange) {
        // An unchanged type with a known country code needs no reset.
        if (previousType == networkType && holder.countryCode != null) {
          return;
        }
        // Stored before the early return below, so even types 0, 1 and 8 become the previous type
        // the next run compares against.
        holder.networkType = networkType;
        // These types only record the new type. The country code and estimates are left as they
        // were.
        if (networkType == 1 || networkType == 0 || networkType == 8) {
          return;
        }
        // The country code is resolved once and kept by later resets, which is why an unchanged
        // type with a known code returns early above.
        if (holder.countryCode == null) {
          Context context = holder.context;
          String deviceInfo = PlatformInfo.DEVICE_INFO;
          String countryCode;
          TelephonyManager telephonyManager;
          String networkCountryIso;
          // Uses the network country when the telephony service reports one, otherwise the default
          // locale's country.
          if (context != null
              && (telephonyManager = (TelephonyManager)context.getSystemService("phone")) != null
              && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
            countryCode = CountryCodes.normalize(networkCountryIso);
          } else {
            countryCode = CountryCodes.normalize(Locale.getDefault().getCountry());
          }
          holder.countryCode = countryCode;
        }
        // Order matters: the estimate for the new type is computed, then the unfinished sample is
        // reported with its old byte count, and only then are the counters zeroed; zeroing first
        // would report an empty sample.
        holder.bitrateEstimate = holder.initialEstimate(networkType);
        holder.clock.getClass();
        long now = SystemClock.elapsedRealtime();
        // Only an active transfer reports the time spent in its current sample; otherwise 0 is
        // reported.
        int elapsed = holder.transferCount > 0 ? (int)(now - holder.sampleStartMs) : 0;
        holder.report(elapsed, holder.sampleBytesTransferred, holder.bitrateEstimate);
        holder.sampleStartMs = now;
        holder.sampleBytesTransferred = 0L;
        holder.totalBytesTransferred = 0L;
        holder.totalElapsedMs = 0L;
        SlidingSampler sampler = holder.sampler;
        ((ArrayList)sampler.samples).clear();
        // Returns the sampler to its empty state along with its cleared samples, so later
        // estimates start only from samples of the new network.
        sampler.sortOrder = -1;
        sampler.nextIndex = 0;
        sampler.totalWeight = 0;
      }
    }
  }

  /**
   * Fetches the emoji font, builds a typeface and a metadata repository from it, and delivers the
   * repository or the failure to config.initCallback. The lock is held only around reads of the
   * callback, never during the fetch or the file work.
   */
  private final void loadEmojiMetadata() {
    FontRequestConfig config = (FontRequestConfig)this.target;
    synchronized (config.lock) {
      // No callback means there is nothing to deliver to, so the fetch is skipped.
      if (config.initCallback == null) {
        return;
      }
    }
    try {
      // Any exception from here on, including the ones thrown below, is caught at the end and
      // passed to onFailed.
      FontResult font = config.fetchFonts();
      int status = font.statusCode;
      if (status == 2) {
        synchronized (config.lock) {
        }
      }
      // Any non-zero status fails the load, and the catch below reports it to the callback.
      if (status != 0) {
        throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
      }
      EmojiMetadataRepo repo;
      try {
        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
        FontLoaderConfig loader = config.typefaceLoader;
        Context context = config.context;
        loader.getClass();
        // The typeface is built from a one-element array holding just the fetched font.
        FontResult[] fontResultArray = new FontResult[]{font};
        TypefaceBuilder builder = TypefaceFactory.impl;
        // Trace sections are nested and each one is closed in a finally, so begin and end stay
        // balanced when a step throws.
        Trace.beginSection(TraceNames.label("TypefaceCompat.createFromFontInfo"));
        Typeface typeface;
        try {
          typeface = TypefaceFactory.impl.createTypeface(context, fontResultArray, 0);
        }
        finally {
          Trace.endSection();
        }
        // The font file at font.path is memory-mapped, and the metadata is read from this buffer.
        MappedByteBuffer buffer = FontFiles.map(config.context, font.path);
        // Both the mapped file and the typeface are required to build the repo.
        if (buffer == null || typeface == null) {
          throw new RuntimeException("Unable to open file.");
        }
        try {
          Trace.beginSection("EmojiCompat.MetadataRepo.create");
          repo = new EmojiMetadataRepo(typeface, MetadataLoadCallback.readMetadata(buffer));
        }
        finally {
          Trace.endSection();
        }
      }
      finally {
        Trace.endSection();
      }
      // The callback is read and invoked under the lock, so clearing it under the same lock cannot
      // overlap delivery.
      synchronized (config.lock) {
        // Re-read under the lock rather than reusing the earlier check, because the lock was
        // released in between and the field can change.
        MetadataLoadCallback callback = config.initCallback;
        if (callback != null) {
          callback.onLoaded(repo);
        }
      }
      // cleanUp runs on both success and failure.
      config.cleanUp();
    }
    catch (Throwable throwable) {
      synchronized (config.lock) {
        MetadataLoadCallback callback = config.initCallback;
        if (callback != null) {
          // Failures before delivery, such as a non-zero status or an unopenable file, arrive
          // here; if onLoaded itself throws, onFailed is also called for the same load.
          callback.onFailed(throwable);
        }
      }
      config.cleanUp();
    }
  }

  // Rethrows checked exceptions from run() without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // The cast to T is erased and so never fails at run time; the call site infers T as
    // RuntimeException, which is why run compiles without a throws clause.
    throw (T) thrown;
  }
}
