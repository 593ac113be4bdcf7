/*
 * Keeps one target lifecycle state and walks every registered observer to it, one event at a time.
 * handleLifecycleEvent() sets the target and calls sync(). sync() repeats a downward pass over
 * observerMap from newest to eldest and an upward pass from eldest to newest, until both ends of
 * the map sit at the target. Each step goes through ObserverWithState.dispatchEvent(), which moves
 * the entry's own state and calls its observer. A call that arrives while sync() runs only raises
 * newEventOccurred, which ends the current pass early so the outer loop restarts with the new
 * target.
 */
package android.arch.lifecycle;

import android.arch.core.internal.FastSafeIterableMap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one current state and steps every entry held in observerMap toward it, one event at a time.
 * The fields handlingEvent and newEventOccurred guard against syncs that start inside another sync.
 */
public class LifecycleRegistry extends Lifecycle {
    /**
     * Passed to every observer callback as the source of the event.
     */
    private final LifecycleOwner lifecycleOwner;
    /**
     * Keyed by the observer object. sync() reads its eldest and newest entries and walks it in
     * both directions, and the contains() checks in the passes notice an entry removed during a
     * callback.
     */
    private FastSafeIterableMap<Object, ObserverWithState> observerMap;
    private State state;
    /**
     * Any nonzero value makes handleLifecycleEvent() set newEventOccurred instead of syncing.
     */
    private int addingObserverCounter;
    /**
     * True only while handleLifecycleEvent() is inside sync(), so a nested call from a callback
     * does not start a second sync.
     */
    private boolean handlingEvent;
    private boolean newEventOccurred;
    /**
     * Used as a stack: each pass pushes one state before a callback and pops it after, so it holds
     * one entry per callback still running.
     */
    private ArrayList<State> parentStates;

    public LifecycleRegistry(@NonNull LifecycleOwner owner) {
        this.observerMap = new FastSafeIterableMap<>();
        this.addingObserverCounter = 0;
        this.handlingEvent = false;
        this.newEventOccurred = false;
        this.parentStates = new ArrayList<>();
        this.lifecycleOwner = owner;
        this.state = State.INITIALIZED;
    }

    // returns the lower of the two states, ignoring a null second one
    static State min(@NonNull State state, @Nullable State other) {
        // compareTo follows the enum's declaration order, which the tests expect to put CREATED
        // below RESUMED; on a tie the first argument is returned.
        return other != null && other.compareTo(state) < 0?other:state;
    }

    // true when the oldest and newest observers have both reached the current state
    private boolean isSynced() {
        // An empty map counts as synced, so with no observers sync() returns at once.
        if(this.observerMap.size() == 0) {
            return true;
        } else {
            State eldest = this.observerMap.eldest().getValue().state;
            State newest = this.observerMap.newest().getValue().state;
            // Only the two ends are compared. For example, eldest CREATED, newest CREATED and
            // state STARTED gives false, and sync() then runs a forward pass.
            return eldest == newest && this.state == newest;
        }
    }

    /**
     * Gives the state reached after an event. ON_STOP lands on CREATED and ON_PAUSE on STARTED
     * because they step down from the state above.
     */
    static State getStateAfter(Event event) {
        switch(event) {
            case ON_CREATE:
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            case ON_DESTROY:
                return State.DESTROYED;
            default:
                throw new IllegalArgumentException("Unexpected event value " + event);
        }
    }

    /**
     * Pops the state pushed by pushParentState. Every dispatch in forwardPass() and backwardPass()
     * brackets its callback with this pair, so parentStates stays balanced.
     */
    private void popParentState() {
        this.parentStates.remove(this.parentStates.size() - 1);
    }

    private void pushParentState(State state) {
        this.parentStates.add(state);
    }

    /**
     * Gives the event one step down, e.g. RESUMED -> ON_PAUSE. INITIALIZED and DESTROYED have no
     * step down and throw.
     */
    private static Event downEvent(State state) {
        switch(state) {
            case INITIALIZED:
                throw new IllegalArgumentException();
            case CREATED:
                return Event.ON_DESTROY;
            case STARTED:
                return Event.ON_STOP;
            case RESUMED:
                return Event.ON_PAUSE;
            case DESTROYED:
                throw new IllegalArgumentException();
            default:
                throw new IllegalArgumentException("Unexpected state value " + state);
        }
    }

    /**
     * Steps each entry down, one event per loop, until it is no longer above the current state.
     */
    private void backwardPass() {
        // Newest first, the reverse of forwardPass().
        Iterator<Map.Entry<Object, ObserverWithState>> iterator = this.observerMap.descendingIterator();

        // Stops as soon as newEventOccurred is set, meaning a new event arrived during a callback;
        // sync() then starts another pass.
        while(iterator.hasNext() && !this.newEventOccurred) {
            Map.Entry<Object, ObserverWithState> entry = iterator.next();
            ObserverWithState value = entry.getValue();

            // The contains() check ends the loop if the callback removed this observer. Example:
            // an entry at RESUMED with state CREATED takes ON_PAUSE to STARTED, then ON_STOP to
            // CREATED, in two turns of this loop.
            while(value.state.compareTo(this.state) > 0 && !this.newEventOccurred && this.observerMap.contains(entry.getKey())) {
                Event event = downEvent(value.state);
                // The target state is pushed before the callback and popped after it, so
                // parentStates records it only while the callback runs.
                this.pushParentState(getStateAfter(event));
                value.dispatchEvent(this.lifecycleOwner, event);
                this.popParentState();
            }
        }

    }

    /**
     * Steps each entry up, one event per loop, until it is no longer below the current state.
     */
    private void forwardPass() {
        Iterator<Map.Entry<Object, ObserverWithState>> iterator = this.observerMap.iterator();

        while(iterator.hasNext() && !this.newEventOccurred) {
            Map.Entry<Object, ObserverWithState> entry = iterator.next();
            ObserverWithState value = entry.getValue();

            // Example: an entry at INITIALIZED with state STARTED gets ON_CREATE, then ON_START.
            // Unlike backwardPass(), the state pushed here is the entry's state before the step.
            while(value.state.compareTo(this.state) < 0 && !this.newEventOccurred && this.observerMap.contains(entry.getKey())) {
                this.pushParentState(value.state);
                // upEvent(value.state) is the next event up, e.g. CREATED -> ON_START.
                value.dispatchEvent(this.lifecycleOwner, upEvent(value.state));
                this.popParentState();
            }
        }

    }

    /**
     * INITIALIZED and DESTROYED both go up with ON_CREATE. RESUMED has nothing above it and
     * throws.
     */
    private static Event upEvent(State state) {
        switch(state) {
            case INITIALIZED:
            case DESTROYED:
                return Event.ON_CREATE;
            case CREATED:
                return Event.ON_START;
            case STARTED:
                return Event.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
            default:
                throw new IllegalArgumentException("Unexpected state value " + state);
        }
    }

    /**
     * newEventOccurred is cleared at the start of each pass, so an event raised mid-pass forces
     * another pass and is not lost.
     */
    private void sync() {
        while(!this.isSynced()) {
            this.newEventOccurred = false;
            // The downward pass runs before the upward pass.
            if(this.state.compareTo(this.observerMap.eldest().getValue().state) < 0) {
                this.backwardPass();
            }

            Map.Entry<Object, ObserverWithState> entry = this.observerMap.newest();
            // If backwardPass() was cut short by a new event, this pass is skipped and the loop
            // re-checks isSynced() against the new state.
            if(!this.newEventOccurred && entry != null && this.state.compareTo(entry.getValue().state) > 0) {
                this.forwardPass();
            }
        }

        // Leaves newEventOccurred false so the next handleLifecycleEvent starts clean.
        this.newEventOccurred = false;
    }

    /**
     * Syncs at once unless a sync is already running or addingObserverCounter is nonzero.
     * Otherwise it only sets newEventOccurred, so the running loop in sync() picks up the new state.
     */
    public void handleLifecycleEvent(Event event) {
        // The state changes even when no sync runs here, so a running sync() sees the new target
        // on its next check.
        this.state = getStateAfter(event);
        if(!this.handlingEvent && this.addingObserverCounter == 0) {
            this.handlingEvent = true;
            this.sync();
            this.handlingEvent = false;
        } else {
            this.newEventOccurred = true;
        }

    }

    /**
     * Sets the state without syncing any entry.
     */
    public void markState(State state) {
        // Observers keep their states until a later sync moves them.
        this.state = state;
    }

    /**
     * Pairs an observer with the last state it was moved to; the passes compare this state with
     * the registry's state to choose the next event.
     */
    static class ObserverWithState {
        State state;
        GenericLifecycleObserver lifecycleObserver;

        /**
         * Before the callback, state drops to the lower of old and new state; after it, state
         * becomes the new state. E.g. RESUMED + ON_PAUSE reads STARTED during the call, while CREATED +
         * ON_START reads CREATED during the call and STARTED after.
         */
        void dispatchEvent(LifecycleOwner owner, Event event) {
            State newState = getStateAfter(event);
            this.state = min(this.state, newState);
            this.lifecycleObserver.onStateChanged(owner, event);
            this.state = newState;
        }
    }
}
