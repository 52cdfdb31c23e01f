/*
 * Event fired after an ILP solver run, carrying its duration and an objective value that may be
 * absent.
 */
package org.evvivex.event;

import java.util.Optional;

public class MilpSolverFinishedEvent extends SolverEvent {
    /**
     * Empty when the run produced no objective value.
     */
    private final Optional<Double> objVal;
    public MilpSolverFinishedEvent(long durationNanoSecs, Optional<Double> objVal) {
        super(durationNanoSecs);
        this.objVal = objVal;
    }

    public Optional<Double> getObjectiveValue() {
        return objVal;
    }
}
