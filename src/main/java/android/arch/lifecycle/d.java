package android.arch.lifecycle;

import android.arch.core.internal.FastSafeIterableMap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds one current state in b_3 and steps every entry held in a_2 toward it, one event at a time.
 * The fields e and f guard against syncs that start inside another sync.
 */
public class d extends Lifecycle {
    private final c c;
    private FastSafeIterableMap<Object, d.a> a_2;
    private State b_3;
    private int d_2;
    private boolean e;
    private boolean f;
    private ArrayList<State> g;

    public d(@NonNull c owner) {
        this.a_2 = new FastSafeIterableMap<>();
        this.d_2 = 0;
        this.e = false;
        this.f = false;
        this.g = new ArrayList<>();
        this.c = owner;
        this.b_3 = State.INITIALIZED;
    }

    // returns the lower of the two states, ignoring a null second one
    static State a(@NonNull State state, @Nullable State other) {
        return other != null && other.compareTo(state) < 0?other:state;
    }

    // true when the oldest and newest observers have both reached the current state
    private boolean a() {
        if(this.a_2.size() == 0) {
            return true;
        } else {
            State eldest = ((d.a)this.a_2.eldest().getValue()).a;
            State newest = ((d.a)this.a_2.newest().getValue()).a;
            return eldest == newest && this.b_3 == newest;
        }
    }

    /**
     * Gives the state reached after an event. ON_STOP lands on CREATED and ON_PAUSE on STARTED
     * because they step down from the state above.
     */
    static State b(Event event) {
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
     * Pops the state pushed by b(State). Every dispatch in c() and d() brackets its callback with
     * this pair, so g stays balanced.
     */
    private void b() {
        this.g.remove(this.g.size() - 1);
    }

    private void b(State state) {
        this.g.add(state);
    }

    /**
     * Gives the event one step down, e.g. RESUMED -> ON_PAUSE. INITIALIZED and DESTROYED have no
     * step down and throw.
     */
    private static Event c(State state) {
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
     * Steps each entry down, one event per loop, until it is no longer above b_3.
     */
    private void d() {
        Iterator<Map.Entry<Object, d.a>> iterator = this.a_2.descendingIterator();

        // Stops as soon as f is set, meaning a new event arrived during a callback; e() then
        // starts another pass.
        while(iterator.hasNext() && !this.f) {
            Map.Entry entry = iterator.next();
            d.a value = (d.a)entry.getValue();

            while(value.a.compareTo(this.b_3) > 0 && !this.f && this.a_2.contains(entry.getKey())) {
                Event event = c(value.a);
                // The target state is pushed before the callback and popped after it, so g records
                // it only while the callback runs.
                this.b(b(event));
                value.a(this.c, event);
                this.b();
            }
        }

    }

    /**
     * Steps each entry up, one event per loop, until it is no longer below b_3.
     */
    private void c() {
        Iterator iterator = this.a_2.iterator();

        while(iterator.hasNext() && !this.f) {
            Map.Entry entry = (Map.Entry)iterator.next();
            d.a value = (d.a)entry.getValue();

            while(value.a.compareTo(this.b_3) < 0 && !this.f && this.a_2.contains(entry.getKey())) {
                this.b(value.a);
                // d(value.a) is the next event up, e.g. CREATED -> ON_START.
                value.a(this.c, d(value.a));
                this.b();
            }
        }

    }

    /**
     * INITIALIZED and DESTROYED both go up with ON_CREATE. RESUMED has nothing above it and
     * throws.
     */
    private static Event d(State state) {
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
     * f is cleared at the start of each pass, so an event raised mid-pass forces another pass and
     * is not lost.
     */
    private void e() {
        while(!this.a()) {
            this.f = false;
            // The downward pass runs before the upward pass.
            if(this.b_3.compareTo(((d.a)this.a_2.eldest().getValue()).a) < 0) {
                this.d();
            }

            Map.Entry<Object, d.a> entry = this.a_2.newest();
            if(!this.f && entry != null && this.b_3.compareTo(entry.getValue().a) > 0) {
                this.c();
            }
        }

        // Leaves f false so the next a(Event) starts clean.
        this.f = false;
    }

    /**
     * Syncs at once unless a sync is already running or d_2 is nonzero. Otherwise it only sets f,
     * so the running loop in e() picks up the new state.
     */
    public void a(Event event) {
        this.b_3 = b(event);
        if(!this.e && this.d_2 == 0) {
            this.e = true;
            this.e();
            this.e = false;
        } else {
            this.f = true;
        }

    }

    /**
     * Sets the state without syncing any entry.
     */
    public void a(State state) {
        this.b_3 = state;
    }

    static class a {
        State a;
        android.arch.lifecycle.a b;

        /**
         * Before the callback, a drops to the lower of old and new state; after it, a becomes the
         * new state. E.g. RESUMED + ON_PAUSE reads STARTED during the call, while CREATED +
         * ON_START reads CREATED during the call and STARTED after.
         */
        void a(c owner, Event event) {
            State newState = d.b(event);
            this.a = d.a(this.a, newState);
            this.b.a(owner, event);
            this.a = newState;
        }
    }
}
