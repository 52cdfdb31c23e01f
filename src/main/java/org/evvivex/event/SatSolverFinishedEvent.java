/*
 * Event for a finished SAT solver run, carrying only its duration.
 */
package org.evvivex.event;

public class SatSolverFinishedEvent extends SolverEvent {
    public SatSolverFinishedEvent(long durationNanoSecs) {
        super(durationNanoSecs);
    }
}
