/*
 * Finds a valid configuration of a feature model with the in-process Sat4j solver.
 * Fm2SatTransformer adds clauses for the model and the optional partial configuration directly to
 * the solver. When the solver finds a model, FmUtils.getConfig turns its literals into a Config
 * and a SatSolverFinishedEvent with the elapsed time is fired. A random seed only produces a
 * warning, and the shorter overloads delegate with null.
 */
package org.evvivex.planner;

import java.io.File;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.cardygan.config.Config;
import org.cardygan.fm.FM;
import org.evvivex.event.EventBus;
import org.evvivex.event.SatSolverFinishedEvent;
import org.evvivex.model.PerformanceInfluenceModel;
import org.evvivex.util.FmUtils;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.TimeoutException;

public class Sat4jBasedPlanner implements Planner {

    private final Logger logger = LogManager.getLogger(Sat4jBasedPlanner.class);

    private final EventBus bus;

    public Sat4jBasedPlanner(EventBus bus) {
        this.bus = bus;
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims,
        Integer randomSeed, File modelFile) {
        long start = System.nanoTime();

        // A seed is accepted for interface compatibility but only logged as a warning; results do
        // not depend on it.
        if (randomSeed != null) {
            logger.warn("Random seed option is not supported by Sat4j. Ignoring option.");
        }

        // A fresh default solver is created per call, so clauses from one plan call never carry
        // over to the next.
        ISolver solver = SolverFactory.newDefault();
        Fm2SatTransformer trans = new Fm2SatTransformer(fm, Optional.ofNullable(partialConfig), solver);
        trans.transform();

        try {
            if (solver.isSatisfiable()) {
                // The model is an array of signed variable numbers, where positive means true;
                // FmUtils uses the transformer's feature mapping to read each feature's value from
                // it.
                int res[] = solver.model();
                Config config = FmUtils.getConfig(fm, trans.getFeatureMapping(), res);

                long duration = System.nanoTime() - start;
                bus.fireEvent(new SatSolverFinishedEvent(duration));

                return config;
            }
        } catch (TimeoutException e) {
            // A solver timeout is rethrown unchecked with the original exception as its cause.
            throw new IllegalStateException("Timeout during SAT solving", e);
        }

        // Reached when the clauses are unsatisfiable, for example when the partial configuration
        // conflicts with the feature model constraints.
        throw new IllegalStateException("Could not find valid configuration.");
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims,
        File modelFile) {
        // Overloads pass null for whichever of seed and model file is omitted.
        return plan(fm, partialConfig, pims, null, modelFile);
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims,
        Integer randomSeed) {
        return plan(fm, partialConfig, pims, randomSeed, null);
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims) {
        return plan(fm, partialConfig, pims, null, null);
    }
}
