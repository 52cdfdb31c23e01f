/*
 * Receives one callback per solver run, with a separate overload for each solver family.
 */
package org.evvivex.event;

public interface EvvivexListener {
    void solverFinished(MilpSolverFinishedEvent event);
    void solverFinished(SatSolverFinishedEvent event);
}
