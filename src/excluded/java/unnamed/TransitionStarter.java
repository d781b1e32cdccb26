/*
 * Starts a pending transition on a scene root at the next pre-draw, then unregisters itself.
 * onPreDraw adds the transition to the coordinator's running list for that root and captures
 * values. It resumes transitions already running there, pairs start and end values into two
 * index-aligned lists, cancels conflicting animators in the same window and runs the transition.
 * If the root leaves its window first, the detach callback drops the pending entry, resumes the
 * running transitions and force-ends this one.
 */
package unnamed;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowId;

import java.util.ArrayList;

public final class TransitionStarter implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

  /**
   * Both fields are dereferenced in every callback, so they must be set before the starter is
   * registered as a listener.
   */
  public ViewGroup sceneRoot;
  public AnimationListener transition;

  /**
   * Runs at most once per registration, because it unregisters both listeners before anything
   * else. It returns true on every path, so the frame still draws.
   */
  @Override
  public final boolean onPreDraw() {
    AnimationListener transition = this.transition;
    ViewGroup sceneRoot = this.sceneRoot;
    ViewTreeObserver observer = sceneRoot.getViewTreeObserver();
    observer.removeOnPreDrawListener(this);
    sceneRoot.removeOnAttachStateChangeListener(this);

    // A root that is no longer in the pending set, for example after the detach callback removed
    // it, starts nothing.
    if (!TransitionCoordinator.pendingTransitions.remove(sceneRoot)) {
      return true;
    }
    RemoteDataMap runningTransitions = TransitionCoordinator.getRunningTransitions();

    ArrayList<AnimationListener> arrayList = (ArrayList<AnimationListener>) runningTransitions.get(sceneRoot);
    ArrayList<AnimationListener> resumedTransitions = null;

    // A root seen for the first time gets a new list in the running map. A non-empty list is
    // copied first, so only the transitions that were already running get resumed below, not the
    // one being added.
    if (arrayList == null) {
      arrayList = new ArrayList<AnimationListener>();
      runningTransitions.put(sceneRoot, arrayList);
    } else if (arrayList.size() > 0) {
      resumedTransitions = new ArrayList<AnimationListener>(arrayList);
    }
    arrayList.add(transition);

    transition.addListener(new TransitionEndListener(this, runningTransitions));
    transition.captureValues(sceneRoot, false);

    if (resumedTransitions != null) {
      for (AnimationListener transition2 : resumedTransitions) {
        transition2.resume(sceneRoot);
      }
    }
    // Entry i of startValues and entry i of endValues form one pair. Every step below appends to
    // both lists, which keeps them the same length.
    transition.startValues = new ArrayList<TransitionListener>();
    transition.endValues = new ArrayList<TransitionListener>();

    EntryOwner startValues = transition.startInfo;
    EntryOwner endValues = transition.endInfo;
    // Matching removes entries from these two maps as pairs are found, and whatever is left
    // afterwards is treated as unmatched.
    DataMap startTransitionValuesMaps = new RemoteDataMap((RemoteDataMap) startValues.namedValues);
    DataMap endTransitionValuesMaps = new RemoteDataMap((RemoteDataMap) endValues.namedValues);

    // Match start and end values by each of the transition's match types in turn.
    int[] changeTypes = transition.changeTypes;
    for (int i = 0; i < changeTypes.length; i++) {
      int changeType = changeTypes[i];

      // Type 1 pairs a view with itself when it has values in both maps.
      if (changeType == 1) {
        // The loop walks backwards because removeAt(j) shifts later entries; a forward loop would
        // skip the entry after each removal.
        for (int j = startTransitionValuesMaps.size - 1; j >= 0; j--) {
          View view = (View) startTransitionValuesMaps.keyAt(j);
          if (view != null && transition.isValidTarget(view)) {
            TransitionListener endValue = (TransitionListener) endTransitionValuesMaps.remove(view);
            if (endValue != null && transition.isValidTarget(endValue.view)) {
              TransitionListener startValue = (TransitionListener) startTransitionValuesMaps.removeAt(j);
              transition.startValues.add(startValue);
              transition.endValues.add(endValue);
            }
          }
        }
      } else if (changeType == 2) {
        // For each start key, type 2 looks up the end view stored under the same key; types 3 and
        // 4 do the same through idSparse and itemIds.
        DataMap toRemoveNames = (RemoteDataMap) startValues.transitionNameValues;
        DataMap toAddNames = (RemoteDataMap) endValues.transitionNameValues;

        int nameCount = toRemoveNames.size;
        for (int j = 0; j < nameCount; j++) {
          View view = (View) toRemoveNames.valueAt(j);
          if (view != null && transition.isValidTarget(view)) {
            View startView = (View) toAddNames.get(toRemoveNames.keyAt(j));
            if (startView != null && transition.isValidTarget(startView)) {
              TransitionListener startValue = (TransitionListener) startTransitionValuesMaps.get(view);
              TransitionListener endValue = (TransitionListener) endTransitionValuesMaps.get(startView);
              // A pair is made only when both views still have captured values. Both are then
              // removed, so later types and the leftover loops do not reuse them.
              if (startValue != null && endValue != null) {
                transition.startValues.add(startValue);
                transition.endValues.add(endValue);
                startTransitionValuesMaps.remove(view);
                endTransitionValuesMaps.remove(startView);
              }
            }
          }
        }
      } else if (changeType == 3) {
        SparseArray toRemoveSparseArray = (SparseArray) startValues.idSparse;
        SparseArray toAddSparseArray = (SparseArray) endValues.idSparse;

        int keySize = toRemoveSparseArray.size();
        for (int j = 0; j < keySize; j++) {
          View view = (View) toRemoveSparseArray.valueAt(j);
          if (view != null && transition.isValidTarget(view)) {
            View startView = (View) toAddSparseArray.get(toRemoveSparseArray.keyAt(j));
            if (startView != null && transition.isValidTarget(startView)) {
              TransitionListener startValue = (TransitionListener) startTransitionValuesMaps.get(view);
              TransitionListener endValue = (TransitionListener) endTransitionValuesMaps.get(startView);
              if (startValue != null && endValue != null) {
                transition.startValues.add(startValue);
                transition.endValues.add(endValue);
                startTransitionValuesMaps.remove(view);
                endTransitionValuesMaps.remove(startView);
              }
            }
          }
        }
      } else if (changeType == 4) {
        LongKeyArray toRemovePairs = (LongKeyArray) startValues.itemIds;
        LongKeyArray toAddPairs = (LongKeyArray) endValues.itemIds;

        int keySize = toRemovePairs.size();
        for (int j = 0; j < keySize; j++) {
          View view = (View) toRemovePairs.valueAt(j);
          if (view != null && transition.isValidTarget(view)) {
            View startView = (View) toAddPairs.get(toRemovePairs.keyAt(j));
            if (startView != null && transition.isValidTarget(startView)) {
              TransitionListener startValue = (TransitionListener) startTransitionValuesMaps.get(view);
              TransitionListener endValue = (TransitionListener) endTransitionValuesMaps.get(startView);
              if (startValue != null && endValue != null) {
                transition.startValues.add(startValue);
                transition.endValues.add(endValue);
                startTransitionValuesMaps.remove(view);
                endTransitionValuesMaps.remove(startView);
              }
            }
          }
        }
      }
    }

    // Now iterate through startValue/endValue and add them to the start/end lists if not added already.
    for (int i = 0; i < startTransitionValuesMaps.size; i++) {
      // An unmatched start value gets a null end, and the next loop gives each unmatched end value
      // a null start. Example: two matched views plus one start-only view give three entries in
      // each list, with the third end entry null.
      TransitionListener startValue = (TransitionListener) startTransitionValuesMaps.valueAt(i);
      if (transition.isValidTarget(startValue.view)) {
        transition.startValues.add(startValue);
        transition.endValues.add(null);
      }
    }
    for (int i = 0; i < endTransitionValuesMaps.size; i++) {
      TransitionListener endValue = (TransitionListener) endTransitionValuesMaps.valueAt(i);
      if (transition.isValidTarget(endValue.view)) {
        transition.endValues.add(endValue);
        transition.startValues.add(null);
      }
    }

    // Scans every running animator from the end backwards, since entries can be removed during the
    // scan. Only animators whose recorded view is in this root's window are checked.
    DataMap runningAnimators2 = AnimationListener.getRunningAnimators();

    int numOldAnims = runningAnimators2.size;
    WindowId windowId = sceneRoot.getWindowId();
    for (int i = numOldAnims - 1; i >= 0; i--) {
      Animator anim = (Animator) runningAnimators2.keyAt(i);
      if (anim != null) {
        ViewAnimationState oldInfo = (ViewAnimationState) runningAnimators2.get(anim);
        if (oldInfo != null) {
          AnimationListener oldTransition = oldInfo.listener;
          View oldView = oldInfo.view;
          if (oldView != null && windowId.equals(oldInfo.windowId)) {
            TransitionListener oldValues = oldInfo.transition;
            TransitionListener newValues = transition.getStartValues(oldView, true);
            TransitionListener endValues2 = transition.getEndValues(oldView, true);
            // When the transition has neither start nor end values for the view, the view's entry
            // in endInfo.namedValues is used as the end values.
            if (newValues == null && endValues2 == null) {
              endValues2 = (TransitionListener) ((RemoteDataMap) transition.endInfo.namedValues).get(oldView);
            }

            // An old animator is cancelled only when the view has some new values and the old
            // transition's isTransitionRequired returns true for its recorded values against the
            // new end values.
            boolean cancel = (newValues != null || endValues2 != null) && oldTransition.isTransitionRequired(oldValues, endValues2);
            if (cancel) {
              oldTransition.getRootTransition();

              // A running or started animator is cancelled; one that has not started is simply
              // dropped from the map.
              if (anim.isRunning() || anim.isStarted()) {
                anim.cancel();
              } else {
                runningAnimators2.remove(anim);
              }
            }
          }
        }
      }
    }

    // Runs with the aligned lists, then clears the per-run state.
    transition.runTransition(sceneRoot, transition.startInfo, transition.endInfo, transition.startValues, transition.endValues);
    transition.resetState();

    return true;
  }

  @Override
  public final void onViewAttachedToWindow(View view) {
  }

  /**
   * Listeners are removed and the pending entry is dropped. Transitions already running on the
   * root are resumed, and this transition is force-ended.
   */
  @Override
  public final void onViewDetachedFromWindow(View view) {
    ViewGroup sceneRoot = this.sceneRoot;
    ViewTreeObserver observer = sceneRoot.getViewTreeObserver();

    observer.removeOnPreDrawListener(this);
    sceneRoot.removeOnAttachStateChangeListener(this);

    TransitionCoordinator.pendingTransitions.remove(sceneRoot);
    ArrayList<AnimationListener> arrayList = (ArrayList<AnimationListener>) TransitionCoordinator.getRunningTransitions().get(sceneRoot);

    if (arrayList != null && arrayList.size() > 0) {
      for (AnimationListener transition : arrayList) {
        transition.resume(sceneRoot);
      }
    }

    this.transition.forceEnd(true);
  }
}
