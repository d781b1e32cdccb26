/*
 * Holds a type code and three untyped arguments, and run() switches on the code to cast the
 * arguments and perform one small task. The tasks include releasing an audio track, setting a
 * crash key, relaying media and analytics events, loading an emoji font, finishing futures,
 * calling callbacks guarded by a flag, and starting or finishing work runners. Types 21 and 18
 * work as a pair. enqueueWork starts a runner under the processor lock and attaches a type 18 task
 * as the listener on the runner's future. That task later removes the runner and notifies
 * listeners under the same lock. All fields are final, so a task's type and arguments are fixed
 * once it is built.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.brivavan.mobile.android.nautilus.NautilusApp;
import com.brivavan.mobile.android.nautilus.audio.NautilusMediaLibraryService;
import com.brivavan.mobile.android.sora.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Runs one of several unrelated tasks, chosen by type; the meaning and casts of the three args
 * depend on that type.
 */
public final class TaskRunnable implements Runnable {
	/**
	 * Each argument holds whatever run() casts it to for the current type. If an argument does not
	 * match its type's casts, run() fails with ClassCastException at the first cast.
	 */
	public final Object firstArg;
	public final Object secondArg;
	public final Object thirdArg;
	// selects which task run() performs
	public final int type;


	// Library cases and constructors of TaskRunnable that nothing builds (out of the build).


	/**
	 * Always builds a type 10 task (send custom command); the callback parameter is not stored.
	 */
	public TaskRunnable(final ControllerCallback callback, final MediaControllerHandle voidArg, final String action, final Bundle extras) {
		// The handle goes into firstArg, the action into secondArg and the extras into thirdArg,
		// which is the order case 10 reads them in.
		this.type = 10;
		this.firstArg = voidArg;
		this.secondArg = action;
		this.thirdArg = extras;
	}




	/**
	 * Type 21: registers a stop token and starts a runner for its work id, unless the spec is
	 * missing, already running or of another generation.
	 */
	private final void enqueueWork() {
		// For type 21, firstArg holds the database that owns the processor, and secondArg holds
		// the stop token that names the work id and generation.
		final RosterDatabase rosterDatabase = (RosterDatabase) this.firstArg;
		final StopToken stopToken = (StopToken) this.secondArg;
		final WorkProcessor processor = (WorkProcessor) rosterDatabase.processor;
		// The getClass() call throws NullPointerException if the processor is null; its result is
		// not used.
		processor.getClass();
		final WorkId workId = stopToken.id;
		final String workSpecId = workId.workSpecId;
		// This list is passed to the spec query and then to the runner builder, so anything the
		// query adds reaches the new runner.
		final ArrayList runnables = new ArrayList();
		// Missing spec, running generation mismatch and stored generation mismatch all hand the id
		// to a type 21 DispatchRunnable and return.
		final WorkSpecEntry workSpec = (WorkSpecEntry) processor.workDatabase.runInTransaction(new WorkSpecQuery(processor, runnables, workSpecId, 1));
		// Returning here starts no runner and stores no token.
		if (workSpec == null) {
			LogFactory.get().warn(WorkProcessor.TAG, "Didn't find WorkSpec for id " + workId);
			((WorkExecutor) processor.taskExecutor.workExecutor).execute(new DispatchRunnable(21, processor, workId));
			return;
		}
		// Everything from the running check to storing the runner and its token set runs under one
		// lock. No other enqueue and no type 18 completion can interleave with it.
		synchronized (processor.lock) {
			final boolean alreadyRunning;
			// Taking the same monitor again does not block, because Java monitors are re-entrant.
			synchronized (processor.lock) {
				alreadyRunning = (processor.getRunner(workSpecId) != null);
			}
			if (alreadyRunning) {
				final Set set = (Set) processor.tokensById.get(workSpecId);
				// Assumes every stored token set is non-empty; only the first token's generation
				// is compared.
				if (((StopToken) set.iterator().next()).id.generation == workId.generation) {
					// Same generation means the same work, so the extra token is just added to the
					// running one's set.
					set.add(stopToken);
					LogFactory.get().debug(WorkProcessor.TAG, "Work " + workId + " is already enqueued for processing");
				} else {
					((WorkExecutor) processor.taskExecutor.workExecutor).execute(new DispatchRunnable(21, processor, workId));
				}
				// Either way, an id that is already running never gets a second runner.
				return;
			}
			// A token from an older or newer generation than the stored spec never starts a
			// runner.
			if (workSpec.generation != workId.generation) {
				((WorkExecutor) processor.taskExecutor.workExecutor).execute(new DispatchRunnable(21, processor, workId));
				return;
			}
			// The builder receives the spec and the collected runnables, and the processor is
			// passed in as one of the builder's parts.
			final RunnerBuilder builder = new RunnerBuilder(
				processor.appContext,
				processor.configuration,
				processor.taskExecutor,
				processor,
				processor.workDatabase,
				workSpec,
				runnables
			);
			final WorkRunner runner = new WorkRunner(builder);
			// The runner block is launched on a context that combines the executor's dispatcher
			// with a new job. Type 18 later reads the returned future's value as the reschedule
			// flag.
			final RunnerFuture future = FutureLauncher.launch(
				Assertions.combine(
					((Dispatcher) runner.taskExecutor.dispatcher),
					Log2.newJob()
				),
				new RunnerBlock(runner, null, 1)
			);
			// Adding the completion listener before the runner is stored is fine: type 18 takes
			// the same lock, so it waits until this block ends.
			future.future.addListener(
				new TaskRunnable(processor, future, runner, 18),
				(WorkExecutor) processor.taskExecutor.workExecutor
			);
			// Storing the runner and a fresh token set makes later enqueues for the same id take
			// the already-running path. For example, a second token with the same generation is
			// added to this set instead of starting another runner.
			processor.activeRunners.put(workSpecId, runner);
			final HashSet value = new HashSet();
			value.add(stopToken);
			processor.tokensById.put(workSpecId, value);
		}
		// This line is reached only on the path that started a runner, and it logs after the lock
		// is released.
		LogFactory.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + ": processing " + workId);
	}




	@Override
	public final void run() {
		// Each case casts the three arguments for its own type and then returns. current is reused
		// as a scratch variable across cases.
		final int type = this.type;
		Object current = null;
		switch (type) {
			case 0:
				// Type 0: the arguments are the track to release, the handler to notify on and the
				// listener.
				final AudioTrack _AudioTrack = (AudioTrack) this.firstArg;
				final Handler _Handler = (Handler) this.secondArg;
				final ReleaseListener _ReleaseListener = (ReleaseListener) this.thirdArg;
				try {
					// Flush before release; the finally block still runs if either throws.
					_AudioTrack.flush();
					_AudioTrack.release();
				} finally {
					// Posting to a handler whose thread has died is skipped, so the listener is
					// not notified then.
					if (_Handler.getLooper().getThread().isAlive()) {
						_Handler.post(new TargetRunnable(5, _ReleaseListener));
					}
					// All releases share the pending count, so it is changed only under the shared
					// lock. For example, with two releases pending, the first leaves 1 and keeps
					// the executor, and the second reaches 0 and shuts the executor down.
					synchronized (AudioReleaser.releaseLock) {
						// The last outstanding release shuts the shared executor down and nulls
						// it, so a new one is needed for later releases.
						if (--AudioReleaser.pendingReleases == 0) {
							final ExecutorService executor = AudioReleaser.releaseExecutor;
							executor.getClass();
							executor.shutdown();
							AudioReleaser.releaseExecutor = null;
						}
					}
				}
				return;
			case 1:
				// Type 1: puts the custom key s with the value s2 into the crash controller's
				// metadata store.
				current = (CrashReporter) this.firstArg;
				final String s = (String) this.secondArg;
				final String s2 = (String) this.thirdArg;
				final CrashController controller = ((CrashReporter) current).controller;
				controller.getClass();
				try {
					((KeyValueStore) controller.metadata.customKeys).put(s, s2);
				} catch (IllegalArgumentException e) {
					current = controller.context;
					// debuggable builds rethrow the error
					if (current != null && (((Context) current).getApplicationInfo().flags & 0x2) != 0x0) {
						throw e;
					}
					// Non-debuggable builds log the failure and drop the attribute instead of
					// throwing.
					Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", (Throwable) null);
				}
				return;
			case 2:
				// Types 2 and 3 forward an error or load data to the callback in secondArg. The
				// window index and period id come from the event target in firstArg.
				current = this.firstArg;
				((MediaBrowserManagerCallback) this.secondArg).onError(((EventTarget) current).windowIndex, ((EventTarget) current).periodId, (Exception) this.thirdArg);
				return;
			case 3:
				current = this.firstArg;
				((MediaBrowserManagerCallback) this.secondArg).onLoadData(((EventTarget) current).windowIndex, ((EventTarget) current).periodId, (LoadData) this.thirdArg);
				return;
			case 4:
				// Type 4: the executor is the one the font metadata load runs on. This case shuts
				// it down only when a failure is caught.
				final FontRequestConfig _FontRequestConfig = (FontRequestConfig) this.firstArg;
				final LoadResultCallback _LoadResultCallback = (LoadResultCallback) this.secondArg;
				final ThreadPoolExecutor _ThreadPoolExecutor = (ThreadPoolExecutor) this.thirdArg;
				try {
					final FontProviderEntry entry = FeatureFlags.findFontProvider(_FontRequestConfig.context);
					if (entry == null) {
						throw new RuntimeException("EmojiCompat font provider not available on this device.");
					}
					final FontMetadataLoader loader = (FontMetadataLoader) ((MetadataLoader) entry.loader);
					synchronized (loader.lock) {
						// The executor is set under the loader's lock before load starts.
						loader.executor = _ThreadPoolExecutor;
					}
					((MetadataLoader) entry.loader).load(new LoadCallbackAdapter(_LoadResultCallback, _ThreadPoolExecutor));
				} catch (Throwable t) {
					// Any failure, including no provider, reports to the callback and shuts the
					// executor down.
					_LoadResultCallback.fail(t);
					_ThreadPoolExecutor.shutdown();
				}
				return;
			case 5:
				// Type 5: handles a message intent and always completes the source, so anything
				// waiting on it is released whether or not handling succeeds.
				final FirebaseMessagingService _FirebaseMessagingService = (FirebaseMessagingService) this.firstArg;
				final Intent _Intent = (Intent) this.secondArg;
				final CompletionSource _CompletionSource = (CompletionSource) this.thirdArg;
				try {
					_FirebaseMessagingService.b(_Intent);
				} finally {
					// The completion is set even when handling the intent throws.
					_CompletionSource.setResult(null);
				}
				return;
			case 6:
				// Type 6: the flag is checked once before the task starts. Setting it afterwards
				// does not stop a task that is already running.
				final AtomicBoolean _AtomicBoolean = (AtomicBoolean) this.firstArg;
				final ResultCallback _ResultCallback = (ResultCallback) this.secondArg;
				final VoidTask _VoidTask = (VoidTask) this.thirdArg;
				// Once the flag is set, neither callback is called.
				if (!_AtomicBoolean.get()) {
					try {
						_VoidTask.invoke();
						_ResultCallback.onResult((Object) null);
					} catch (Throwable t2) {
						_ResultCallback.onError(t2);
					}
				}
				return;
			case 7:
				// Type 7: reads the already-finished bitmap future and wraps the bitmap in a
				// library result for the request.
				final ResultFuture _ResultFuture = (ResultFuture) this.firstArg;
				final SettableResult _SettableResult = (SettableResult) this.secondArg;
				final MediaItemRequest _MediaItemRequest = (MediaItemRequest) this.thirdArg;
				current = null;
				try {
					// On failure the bitmap stays null and a result is still set.
					current = (Bitmap) FutureUtils.getDone(_ResultFuture);
				} catch (CancellationException | ExecutionException e) {
					CommonUtils.warn("MLSLegacyStub", "failed to get bitmap", (Throwable) e);
				}
				_SettableResult.set(LibraryResults.ofBitmap(_MediaItemRequest, (Bitmap) current));
				return;
			case 8:
				// Type 8: forwards a custom command to the legacy stub on behalf of the given
				// controller.
				final SessionImpl _SessionImpl = (SessionImpl) this.firstArg;
				final ControllerInfo _ControllerInfo = (ControllerInfo) this.secondArg;
				final String s6 = (String) this.thirdArg;
				// Dispatched only when the controller manager allows command code 50002.
				if (_SessionImpl.controllerManager.isCommandAvailable(_ControllerInfo, 50002)) {
					_SessionImpl.legacyStub.dispatchCustomCommand(_ControllerInfo, s6);
				}
				return;
			case 9:
				// Type 9: clears a pending entry from two maps on the stub, one keyed by name and
				// one keyed by remote key.
				final SessionStub _SessionStub = (SessionStub) this.firstArg;
				final ControllerInfo _ControllerInfo2 = (ControllerInfo) this.secondArg;
				final String s3 = (String) this.thirdArg;
				final RemoteKey remoteKey = _ControllerInfo2.remoteKey;
				// Fails fast with NullPointerException if the controller has no remote key.
				remoteKey.getClass();
				_SessionStub.pendingByName.remove(s3, _ControllerInfo2);
				_SessionStub.pendingByKey.remove(remoteKey, s3);
				return;
			case 10:
				// Type 10: sends the action with its extras, but only if the connected session
				// lists it as a custom command or the action is always allowed.
				final MediaControllerHandle _MediaControllerHandle = (MediaControllerHandle) this.firstArg;
				final String s4 = (String) this.secondArg;
				final Bundle _Bundle = (Bundle) this.thirdArg;
				_MediaControllerHandle.checkThread();
				final ControllerImpl impl = _MediaControllerHandle.impl;
				// A disconnected controller is checked against an empty set, so only
				// always-allowed actions get past the check.
				final CommandSet sessionCommands = impl.isConnected() ? impl.getSessionCommands() : CommandSet.EMPTY;
				final Iterator iterator = sessionCommands.commands.iterator();
				while (iterator.hasNext()) {
					final SessionCommand sessionCommand = (SessionCommand) iterator.next();
					// Only custom commands (code 0) with a matching action allow the send.
					if (sessionCommand.commandCode == 0 && sessionCommand.customAction.equals(s4)) {
						current = sessionCommand;
						break;
					}
				}
				// For example, an action with no matching code-0 command that is not always
				// allowed sends nothing and creates no future.
				if (current != null || CommandUtils.isAlwaysAllowed(s4)) {
					final SessionCommand _SessionCommand = new SessionCommand(s4, _Bundle);
					final Bundle empty = Bundle.EMPTY;
					_MediaControllerHandle.checkThread();
					ResultFuture future;
					if (impl.isConnected()) {
						future = impl.sendCustomCommand(_SessionCommand);
					} else {
						// When disconnected, the future completes at once with code -100.
						future = FutureUtils.immediateFuture(new CommandResult(-100));
					}
					// The result goes to a logger for the action, which runs directly on whatever
					// thread completes the future.
					future.addListener(
						new FutureCallbackRunner(0, future, new CommandResultLogger(s4)),
						DirectExecutor.INSTANCE
					);
				}
				return;
			case 11:
				// Type 11: refreshes the analytics tracker's period queue from the source's
				// current ids and then updates the timeline.
				final AnalyticsHost _AnalyticsHost = (AnalyticsHost) this.firstArg;
				final PeriodSource _PeriodSource = (PeriodSource) this.secondArg;
				final PeriodId _PeriodId = (PeriodId) this.thirdArg;
				final EventDispatcher dispatcher = _AnalyticsHost.eventDispatcher;
				final ErrorCode periodIds = _PeriodSource.getPeriodIds();
				final BridgeState tracker = dispatcher.periodTracker;
				final PlayerHandle player = dispatcher.player;
				player.getClass();
				tracker.getClass();
				// The queue is replaced on every call, even when the new list is empty.
				tracker.queue = Preconditions.copyOf(periodIds);
				// An empty id list leaves the playing and reading periods unchanged.
				if (!periodIds.isEmpty()) {
					// For example, ids [p0, p1] with reading period r set the playing period to p0
					// and the reading period to r.
					tracker.playingPeriod = (PeriodId) periodIds.get(0);
					_PeriodId.getClass();
					tracker.readingPeriod = _PeriodId;
				}
				// The current period is computed only once, while it is still null.
				if (tracker.currentPeriod == null) {
					tracker.currentPeriod = BridgeState.findCurrentPeriod(player, (Preconditions) tracker.queue, (PeriodId) tracker.playingPeriod, (TimelinePeriod) tracker.period);
				}
				// The timeline update always runs, whatever the id list held.
				tracker.updateTimeline(player.getTimeline());
				return;
			case 12:
				// Type 12: posts or runs the session task on the stub's handler. secondArg is not
				// read.
				final SessionStub sessionStub = (SessionStub) this.firstArg;
				final Object thirdArg = this.thirdArg;
				// Tasks for a released stub are dropped.
				if (!sessionStub.isReleased()) {
					HandlerUtils.postOrRun(sessionStub.handler, (SessionTask) thirdArg);
					return;
				}
				return;
			case 13:
				((EventDispatcher) ((EventRelay) this.firstArg).target.eventDispatcher).onLoadEvent((Integer) ((Pair) this.secondArg).first, (PeriodId) ((Pair) this.secondArg).second, (LoadEventInfo) this.thirdArg);
				return;
			case 14:
				((EventDispatcher) ((EventRelay) this.firstArg).target.eventDispatcher).onError((Integer) ((Pair) this.secondArg).first, (PeriodId) ((Pair) this.secondArg).second, (Exception) this.thirdArg);
				return;
			case 15:
				((EventDispatcher) ((EventRelay) this.firstArg).target.eventDispatcher).onLoadData((Integer) ((Pair) this.secondArg).first, (PeriodId) ((Pair) this.secondArg).second, (LoadData) this.thirdArg);
				return;
				// Case 16: an unused class-init read of a member the service does not have.
				final int serviceState = NautilusMediaLibraryService.STATE;
			case 18:
				// Type 18 is the listener that enqueueWork attaches to a runner's future. It runs
				// once the runner finishes.
				final WorkProcessor _WorkProcessor = (WorkProcessor) this.firstArg;
				final RunnerFuture _RunnerFuture = (RunnerFuture) this.secondArg;
				final WorkRunner _WorkRunner = (WorkRunner) this.thirdArg;
				_WorkProcessor.getClass();
				boolean reschedule = true;
				try {
					// Reschedule defaults to true if the result cannot be read.
					reschedule = (boolean) _RunnerFuture.future.get();
				} catch (InterruptedException | ExecutionException e) {
					// reschedule stays true when the result is unavailable
				}
				// This is the same lock enqueueWork holds, so the block waits until a runner that
				// is being started has been stored.
				synchronized (_WorkProcessor.lock) {
					final WorkId workId = FutureUtils.workIdOf(_WorkRunner.workSpec);
					final String workSpecId = workId.workSpecId;
					current = _WorkProcessor.getRunner(workSpecId);
					// Removed only if the finished runner is still the one stored, so a newer
					// runner for the same id is kept.
					if (current == _WorkRunner) {
						_WorkProcessor.removeRunner(workSpecId);
					}
					LogFactory.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
					// Listeners are notified while the lock is held, in iteration order. The work
					// id passed to them is rebuilt from the finished runner's spec.
					final Iterator iterator2 = _WorkProcessor.listeners.iterator();
					while (iterator2.hasNext()) {
						((ExecutionListener) iterator2.next()).onExecuted(workId, reschedule);
					}
					return;
				}
			case 19:
				// Type 19: chains an async transform after the source future, which is already
				// finished.
				final ResultFuture _ResultFuture2 = (ResultFuture) this.firstArg;
				final SettableResult _SettableResult2 = (SettableResult) this.secondArg;
				final ResultTransform _ResultTransform = (ResultTransform) this.thirdArg;
				final Object done;
				try {
					done = FutureUtils.getDone(_ResultFuture2);
				} catch (CancellationException e) {
					// Source cancellation cancels the result without interrupting.
					_SettableResult2.cancel(false);
					return;
				} catch (ExecutionException e) {
					final Throwable cause = e.getCause();
					// Unwraps the execution failure to its cause when one exists.
					_SettableResult2.setException(cause != null ? cause : e);
					return;
				} catch (RuntimeException | Error e) {
					// Runtime errors and errors thrown while reading the result are set as the
					// failure unchanged.
					_SettableResult2.setException(e);
					return;
				}
				try {
					// The transform's future becomes the result; a throwing transform sets the
					// exception instead.
					_SettableResult2.setAsync(_ResultTransform.apply(done));
				} catch (Throwable t5) {
					_SettableResult2.setException(t5);
				}
				return;
			case 20:
				// Type 20: runs the dispatch and then sets the command result, unless the result
				// was cancelled first.
				final AbstractResult _AbstractResult = (SettableResult) this.firstArg;
				final DispatchRunnable _DispatchRunnable = (DispatchRunnable) this.secondArg;
				final CommandResult _CommandResult = (CommandResult) this.thirdArg;
				try {
					// A result that is already cancelled is left as is and the dispatch is
					// skipped.
					if (!(_AbstractResult.value instanceof Cancellation)) {
						_DispatchRunnable.run();
						_AbstractResult.set(_CommandResult);
					}
					return;
				}
				catch (Throwable t6) {
					// A throwing dispatch sets the exception instead, so set is never reached.
					_AbstractResult.setException(t6);
					return;
				}
			case 21:
				// Type 21 delegates to enqueueWork, which holds the whole enqueue path.
				enqueueWork();
				return;
			default:
				// Any type not matched above ends up here and expects a flag, a callback and a
				// value task.
				final AtomicBoolean _AtomicBoolean2 = (AtomicBoolean) this.firstArg;
				final ResultCallback _ResultCallback2 = (ResultCallback) this.secondArg;
				final ValueTask _ValueTask = (ValueTask) this.thirdArg;
				// Like type 6, but the task's value is passed to onResult.
				if (!_AtomicBoolean2.get()) {
					try {
						_ResultCallback2.onResult(_ValueTask.invoke());
					} catch (Throwable t7) {
						_ResultCallback2.onError(t7);
					}
				}
				return;
		}
	}
}
