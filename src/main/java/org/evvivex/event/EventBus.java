/*
 * Delivers each solver-finished event synchronously to every registered listener, in registration
 * order, through the overload matching the event type.
 */
package org.evvivex.event;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
    /**
     * Not synchronized; registering while an event is being fired can fail with a concurrent
     * modification error.
     */
    private final List<EvvivexListener> listeners = new ArrayList<>();

    public void fireEvent(MilpSolverFinishedEvent event) {
        listeners.forEach(l -> l.solverFinished(event));
    }

    public void fireEvent(SatSolverFinishedEvent event) {
        listeners.forEach(l -> l.solverFinished(event));
    }

    public void register(EvvivexListener listener) {
        listeners.add(listener);
    }
}
