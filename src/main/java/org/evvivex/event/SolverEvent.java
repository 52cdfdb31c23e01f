/*
 * Base for solver events, holding the run duration in nanoseconds.
 */
package org.evvivex.event;

public abstract class SolverEvent {
    private final long durationNanoSecs;

    public SolverEvent(long durationNanoSecs) {
        this.durationNanoSecs = durationNanoSecs;
    }

    /**
     * The value is in nanoseconds as passed to the constructor, with no conversion.
     */
    public long getDuration() {
        return durationNanoSecs;
    }
}
