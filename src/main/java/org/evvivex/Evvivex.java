/*
 * Turns a feature model and a context configuration into a planned configuration by delegating to
 * one of three planners. The planner family is fixed at construction: a SAT type selects the
 * MiniSat or Sat4j planner, and its absence selects the ILP planner, which is the path that uses
 * the weighted influence models. Construction goes through the nested builder, whose two
 * constructors decide which path applies. One event bus is created per instance and handed to the
 * planner, so listeners registered later on the same instance receive that planner's solver
 * events.
 */
package org.evvivex;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.cardygan.config.Config;
import org.cardygan.config.util.ConfigUtil;
import org.cardygan.fm.FM;
import org.evvivex.event.EvvivexListener;
import org.evvivex.event.EventBus;
import org.evvivex.model.PerformanceInfluenceModel;
import org.evvivex.planner.IlpBasedPlanner;
import org.evvivex.planner.MiniSatBasedPlanner;
import org.evvivex.planner.Planner;
import org.evvivex.planner.Sat4jBasedPlanner;

public class Evvivex {
    private final FM fm;
    /**
     * Weight per influence model, passed to the planner unchanged; when the SAT builder
     * constructor is used this is the builder's empty default map.
     */
    private final Map<PerformanceInfluenceModel, Double> influenceModels;
    private final Planner planner;
    /**
     * Stays null unless withRandomSeed was called.
     */
    private final Integer randomSeed;
    private final File solverOutputFolder;
    private final EventBus bus;

    private Evvivex(FM fm,
                  Map<PerformanceInfluenceModel, Double> influenceModels,
                  Integer randomSeed,
                  File solverOutputFolder,
                  Optional<EvvivexBuilder.SatType> satType) {
        this.fm = fm;
        this.influenceModels = influenceModels;
        this.randomSeed = randomSeed;
        this.solverOutputFolder = solverOutputFolder;
        // The bus is created before the planner because the planner receives it, and
        // registerListener adds to this same instance.
        this.bus = new EventBus();
        // Present only when the SAT builder constructor was used, so an empty value always means
        // the ILP planner.
        if (satType.isPresent()) {
            switch(satType.get()) {
                case MINI_SAT: planner = new MiniSatBasedPlanner(bus); break;
                case SAT4J: planner = new Sat4jBasedPlanner(bus); break;
                // Unreachable with the two current enum constants, and throws only if a constant
                // is added without a case here.
                default: throw new IllegalStateException("Unknown solver type!");
            }
        } else {
            planner = new IlpBasedPlanner(bus);
        }
    }

    /**
     * Each constructor fixes the solver family, so one builder can produce only ILP-based or only
     * SAT-based instances.
     */
    public static class EvvivexBuilder {
        private final FM fm;

        public enum SatType {
            MINI_SAT,
            SAT4J
        }

        /**
         * Kept as an empty map when the SAT constructor is used, so the planner never gets null
         * here from that path.
         */
        private Map<PerformanceInfluenceModel, Double> influenceModels = new HashMap<>();
        private Integer randomSeed = null;
        private File solverOutputFolder = null;
        private Optional<SatType> satType = Optional.empty();

        /**
         * Evvivex builder for ILP-based solver
         * @param fm Feature model
         * @param influenceModels Performance influence model
         */
        public EvvivexBuilder(FM fm, Map<PerformanceInfluenceModel, Double> influenceModels) {
            this.fm = fm;
            // satType stays empty, which makes build choose the ILP planner.
            this.influenceModels = influenceModels;
        }

        /**
         * Evvivex builder for Sat-based solver
         * @param fm Feature model
         * @param satType MiniSat or Sat4j
         */
        public EvvivexBuilder(FM fm, SatType satType) {
            this.fm = fm;
            // influenceModels keeps its empty default, since the SAT path takes no weights.
            this.satType = Optional.of(satType);
        }

        public EvvivexBuilder withRandomSeed(int seed) {
            // The int is autoboxed; without this call the seed stays null.
            this.randomSeed = seed;
            return this;
        }
        public EvvivexBuilder withSolverOutputFolder(File solverOutputFolder) {
            this.solverOutputFolder = solverOutputFolder;
            return this;
        }

        /**
         * Each call makes a new instance with its own event bus and planner, but every instance
         * gets the same influence map reference.
         */
        public Evvivex build() {
            return new Evvivex(fm, influenceModels, randomSeed, solverOutputFolder, satType);
        }
    }

    /**
     * Checks the context configuration, refusing an inconsistent one, then delegates to the planner
     * chosen at construction with the stored models, seed and output folder.
     */
    public Config plan(Config contextConfig) {
        try {
            // Validation runs before the planner is touched, so an inconsistent configuration
            // never reaches a solver.
            ConfigUtil.checkConfig(contextConfig);
        } catch (ConfigUtil.InconsistentConfigException e) {
            System.err.println("An error occurred while running evvivex:");
            System.err.println(e.getMessage());
            e.printStackTrace();
            // The problem is printed to standard error and then rethrown as an
            // IllegalArgumentException with the same message, keeping the original as the cause.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        return planner.plan(fm, contextConfig, influenceModels, randomSeed, solverOutputFolder);
    }

    public void registerListener(EvvivexListener listener) {
        // Registration adds to a plain list, so a listener registered twice is called twice, and
        // one added after a plan call sees only later events.
        bus.register(listener);
    }
}
