package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.Lifecycle.Event;
import android.arch.lifecycle.Lifecycle.State;

import org.junit.Test;

public class LifecycleStateTest {
    @Test
    public void eventsLeadToTheirStates() {
        assertEquals(State.CREATED, d.b(Event.ON_CREATE));
        assertEquals(State.CREATED, d.b(Event.ON_STOP));
        assertEquals(State.STARTED, d.b(Event.ON_START));
        assertEquals(State.STARTED, d.b(Event.ON_PAUSE));
        assertEquals(State.RESUMED, d.b(Event.ON_RESUME));
        assertEquals(State.DESTROYED, d.b(Event.ON_DESTROY));
    }

    @Test
    public void lowerOfTwoStatesIgnoresMissingOne() {
        assertEquals(State.CREATED, d.a(State.RESUMED, State.CREATED));
        assertEquals(State.CREATED, d.a(State.CREATED, State.RESUMED));
        assertEquals(State.STARTED, d.a(State.STARTED, null));
    }
}
