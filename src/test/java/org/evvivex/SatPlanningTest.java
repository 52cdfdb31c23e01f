/*
 * Tests SAT-based planning with every SatType and a fixed random seed. Each test plans on a fresh
 * Car model. The checks cover the one configuration that extends a context, the single SAT event
 * it fires, and attributes set to their lower bounds. Further tests cover the refusal of an
 * unsatisfiable context, of an unsupported group cardinality and of an instance placed under the
 * wrong parent.
 */
package org.evvivex;

import static org.evvivex.CarModel.selected;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.cardygan.config.Config;
import org.cardygan.config.util.ConfigFactoryUtil;
import org.cardygan.fm.Cardinality;
import org.evvivex.Evvivex.EvvivexBuilder.SatType;
import org.evvivex.event.SatSolverFinishedEvent;
import org.evvivex.util.FmUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class SatPlanningTest {

    /**
     * The only extension of car → extras → gps: Gps requires Electric, the Engine group then rules
     * out Gas, and Electric excludes Radio.
     */
    private static final Set<String> WITH_GPS = Set.of("Car", "Engine", "Electric", "Extras", "Gps");

    private static Evvivex evvivex(CarModel m, SatType type) {
        // This builder takes a SatType instead of influence models, and the seed is fixed at 7.
        return new Evvivex.EvvivexBuilder(m.fm, type).withRandomSeed(7).build();
    }

    @ParameterizedTest
    @EnumSource(SatType.class)
    void plansTheOnlyConfigurationThatExtendsTheContext(SatType type) {
        CarModel m = new CarModel();
        Evvivex evvivex = evvivex(m, type);
        CarModel.RecordingListener listener = new CarModel.RecordingListener();
        evvivex.registerListener(listener);

        Config cfg = evvivex.plan(m.context(m.extras, m.gps));

        assertEquals(WITH_GPS, selected(cfg));
        assertEquals(1, listener.events.size());
        assertInstanceOf(SatSolverFinishedEvent.class, listener.events.get(0));
        // each attribute of a selected feature once, at its lower bound
        assertEquals(1, cfg.getRoot().getAttributes().size());
        FmUtils.FlatConfig flat = FmUtils.getFlatConfig(cfg);
        // The lower bounds of the domains: price 1..10 gives 1 and range 2..5 gives 2.
        assertEquals(1, flat.getIntAttributes().get(m.price));
        assertEquals(2, flat.getIntAttributes().get(m.range));
    }

    @ParameterizedTest
    @EnumSource(SatType.class)
    void refusesContextThatNoConfigurationExtends(SatType type) {
        CarModel m = new CarModel();
        // Gps requires Electric, which excludes Radio
        Config context = m.context(m.extras, m.gps);
        // Child 0 of the root is the extras instance, so radio is added beside gps.
        ConfigFactoryUtil.createInstance("radio", context.getRoot().getChildren().get(0), m.radio);

        assertThrows(IllegalStateException.class, () -> evvivex(m, type).plan(context));
    }

    @Test
    void refusesGroupMultiplicityOtherThanOrAndXor() {
        CarModel m = new CarModel();
        // 2..2 matches neither the 1..-1 OR form nor the 1..1 XOR form.
        m.extras.setGroupTypeCardinality(new Cardinality(2, 2));

        IllegalStateException e = assertThrows(IllegalStateException.class,
            () -> evvivex(m, SatType.SAT4J).plan(m.context()));
        assertTrue(e.getMessage().contains("2..2 is not supported"));
    }

    @Test
    void refusesInconsistentContext() {
        CarModel m = new CarModel();
        // Gps placed directly below the root instance
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> evvivex(m, SatType.SAT4J).plan(m.context(m.gps)));
        assertTrue(e.getMessage().contains("Instance gps is not of a child feature of instance car."));
    }
}
