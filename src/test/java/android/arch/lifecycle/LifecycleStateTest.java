/*
 * Checks two static helpers of LifecycleRegistry directly, without an owner or observers: each
 * event against its resulting state, and min() with both argument orders and with a null second
 * argument.
 */
package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;

import android.arch.lifecycle.Lifecycle.Event;
import android.arch.lifecycle.Lifecycle.State;

import org.junit.Test;

public class LifecycleStateTest {
    @Test
    public void eventsLeadToTheirStates() {
        assertEquals(State.CREATED, LifecycleRegistry.getStateAfter(Event.ON_CREATE));
        // Downward events land one state lower, so ON_STOP gives the same state as ON_CREATE.
        assertEquals(State.CREATED, LifecycleRegistry.getStateAfter(Event.ON_STOP));
        assertEquals(State.STARTED, LifecycleRegistry.getStateAfter(Event.ON_START));
        assertEquals(State.STARTED, LifecycleRegistry.getStateAfter(Event.ON_PAUSE));
        assertEquals(State.RESUMED, LifecycleRegistry.getStateAfter(Event.ON_RESUME));
        assertEquals(State.DESTROYED, LifecycleRegistry.getStateAfter(Event.ON_DESTROY));
    }

    @Test
    public void lowerOfTwoStatesIgnoresMissingOne() {
        assertEquals(State.CREATED, LifecycleRegistry.min(State.RESUMED, State.CREATED));
        assertEquals(State.CREATED, LifecycleRegistry.min(State.CREATED, State.RESUMED));
        // A null second state leaves the first one unchanged.
        assertEquals(State.STARTED, LifecycleRegistry.min(State.STARTED, null));
    }
}
