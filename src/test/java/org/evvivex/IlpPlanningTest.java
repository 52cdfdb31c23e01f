/*
 * Tests ILP planning on the Car model through the Evvivex builder that takes a map of influence
 * models. Each test plans once with a recording listener, then checks the selected features, the
 * attribute values and the objective value taken from the single MILP event. Further tests cover
 * the written model file, pinning by a context, the refusal of a nonlinear term, and planning with
 * no models at all.
 */
package org.evvivex;

import static org.evvivex.CarModel.selected;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.cardygan.config.Config;
import org.evvivex.event.MilpSolverFinishedEvent;
import org.evvivex.model.PerformanceInfluenceModel;
import org.evvivex.model.PerformanceInfluenceTerm;
import org.evvivex.util.FmUtils;
import org.evvivex.util.SplConquererLogFileReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlpPlanningTest {

    /**
     * JUnit creates a new test instance per test by default, so each test gets a fresh model and
     * an empty listener.
     */
    private final CarModel m = new CarModel();
    private final CarModel.RecordingListener listener = new CarModel.RecordingListener();

    /**
     * The first model of pim.log, 4 Gas + 3 Electric + Radio - range * Electric, with weight 1, and
     * -price * Extras with weight 2.
     */
    private Map<PerformanceInfluenceModel, Double> pims() throws Exception {
        // Reads the classpath resource against this test's feature model; get(0) takes its first
        // model.
        PerformanceInfluenceModel fromLog = SplConquererLogFileReader.readFromUrl(
            getClass().getResource("/pim.log"), m.fm).get(0);
        // The log model gets weight 1.0 and the price term gets weight 2.0, giving a combined
        // factor of -2 on price times Extras.
        return Map.of(fromLog, 1.0, model(Map.of(m.price, 1)), 2.0);
    }

    private PerformanceInfluenceModel model(Map<org.cardygan.fm.Attribute, Integer> attributes) {
        // A single term of weight -1 over Extras carrying the given attributes.
        return new PerformanceInfluenceModel(List.of(new PerformanceInfluenceTerm(-1, Map.of(m.extras, 1), attributes)));
    }

    /**
     * The listener is registered before planning so the solver event is captured.
     */
    private Config plan(Evvivex.EvvivexBuilder builder, Config context) {
        Evvivex evvivex = builder.build();
        evvivex.registerListener(listener);
        return evvivex.plan(context);
    }

    private Optional<Double> objectiveValue() {
        // Each plan must fire exactly one event.
        assertEquals(1, listener.events.size());
        return ((MilpSolverFinishedEvent) listener.events.get(0)).getObjectiveValue();
    }

    @Test
    void plansConfigurationWithSmallestWeightedSumAndWritesModel(@TempDir Path folder) throws Exception {
        Config cfg = plan(new Evvivex.EvvivexBuilder(m.fm, pims()).withSolverOutputFolder(folder.toFile()), m.context());

        // The optimum is Electric with range 5 (3 - 5 = -2) plus Extras with price 10 (-2·10 =
        // -20), totalling -22. The Gas route needs Radio, because Gps requires Electric, and
        // reaches only 4 + 1 - 20 = -15.
        assertEquals(Set.of("Car", "Engine", "Electric", "Extras", "Gps"), selected(cfg));
        assertEquals(Map.of(m.price, 10, m.range, 5), FmUtils.getFlatConfig(cfg).getIntAttributes());
        assertEquals(Optional.of(-22.0), objectiveValue());
        List<String> lines = Files.readAllLines(new File(folder.toFile(), "ilp-model.txt").toPath());
        // The minimization objective is the last line of the written model.
        assertTrue(lines.get(lines.size() - 1).startsWith("min: "));
    }

    @Test
    void contextFixesFeatureAndAttributeValue() throws Exception {
        // The chain car → extras → radio, with price fixed at 4, forces Gas because Electric
        // excludes Radio. The objective is 4 + 1 - 2·4 = -3.
        Config context = m.context(m.extras, m.radio);
        CarModel.fixAttribute(context.getRoot(), m.price, 4);

        Config cfg = plan(new Evvivex.EvvivexBuilder(m.fm, pims()), context);

        assertEquals(Set.of("Car", "Engine", "Gas", "Extras", "Radio"), selected(cfg));
        assertEquals(Map.of(m.price, 4), FmUtils.getFlatConfig(cfg).getIntAttributes());
        assertEquals(Optional.of(-3.0), objectiveValue());
    }

    @Test
    void refusesTermWithTwoFreeAttributes() {
        // price and range are both free with count 1, so termExpr refuses the term.
        Map<PerformanceInfluenceModel, Double> pims = Map.of(model(Map.of(m.price, 1, m.range, 1)), 1.0);

        IllegalStateException e = assertThrows(IllegalStateException.class,
            () -> plan(new Evvivex.EvvivexBuilder(m.fm, pims), m.context()));
        assertTrue(e.getMessage().contains("is not linear"));
    }

    @Test
    void plansValidConfigurationWithoutInfluenceModels() {
        // The context holds Gps, which requires Electric; with no models there is no objective
        // value.
        Config cfg = plan(new Evvivex.EvvivexBuilder(m.fm, Map.of()), m.context(m.extras, m.gps));

        assertEquals(Set.of("Car", "Engine", "Electric", "Extras", "Gps"), selected(cfg));
        assertEquals(Optional.empty(), objectiveValue());
    }
}
