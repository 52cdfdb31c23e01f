/*
 * Builds the Car feature model used by the planner tests, together with helpers shared by those
 * tests. The field initializers create the features parent before child and wrap the root in an
 * FM. The constructor then adds the cross-tree constraints. context builds a partial configuration
 * as one chain of instances, fixAttribute attaches an integer value to an instance, and selected
 * reduces a configuration to the names of its chosen features. RecordingListener keeps every
 * solver event so a test can check how many were fired and of which kind.
 */
package org.evvivex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.cardygan.config.Config;
import org.cardygan.config.Instance;
import org.cardygan.config.IntAttrInst;
import org.cardygan.config.ConfigFactory;
import org.cardygan.config.util.ConfigFactoryUtil;
import org.cardygan.fm.Attribute;
import org.cardygan.fm.Cardinality;
import org.cardygan.fm.CrossTreeConstraint;
import org.cardygan.fm.CrossTreeConstraintType;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;
import org.cardygan.fm.Int;
import org.evvivex.event.EvvivexListener;
import org.evvivex.event.MilpSolverFinishedEvent;
import org.evvivex.event.SatSolverFinishedEvent;
import org.evvivex.event.SolverEvent;
import org.evvivex.util.FmUtils;

/**
 * Test feature model: Car (attribute price 1..10) with a mandatory Engine (XOR group: Gas,
 * Electric with attribute range 2..5) and optional Extras (OR group: Radio, Gps); Gps requires
 * Electric, Electric excludes Radio.
 */
public class CarModel {
    /**
     * Field initializers run in declaration order, so each parent exists before its children and
     * fm is built after all features.
     */
    public final Feature car = feature("Car", null, 1, 1, 1, -1);
    public final Attribute price = new Attribute(car, "price", new Int(1, 10));
    public final Feature engine = feature("Engine", car, 1, 1, 1, 1);
    /**
     * Group bounds 0, 0 mean feature() sets no group cardinality, which is how leaves are built.
     */
    public final Feature gas = feature("Gas", engine, 0, 1, 0, 0);
    public final Feature electric = feature("Electric", engine, 0, 1, 0, 0);
    public final Attribute range = new Attribute(electric, "range", new Int(2, 5));
    public final Feature extras = feature("Extras", car, 0, 1, 1, -1);
    public final Feature radio = feature("Radio", extras, 0, 1, 0, 0);
    public final Feature gps = feature("Gps", extras, 0, 1, 0, 0);
    public final FM fm = new FM(car);

    public CarModel() {
        // Added in the constructor because it runs after all the field initializers that create
        // the features.
        fm.getCrossTreeConstraints().add(new CrossTreeConstraint(gps, electric, CrossTreeConstraintType.REQUIRE));
        fm.getCrossTreeConstraints().add(new CrossTreeConstraint(electric, radio, CrossTreeConstraintType.EXCLUDE));
    }

    /**
     * lb..ub is the feature's own cardinality, and groupLb..groupUb is the cardinality of its
     * child group, applied only when groupLb > 0.
     */
    private static Feature feature(String name, Feature parent, int lb, int ub, int groupLb, int groupUb) {
        Feature ret = new Feature(name, parent, new Cardinality(lb, ub));
        if (groupLb > 0) {
            ret.setGroupTypeCardinality(new Cardinality(groupLb, groupUb));
        }
        return ret;
    }

    /**
     * A context with a root instance and a chain of instances of the given features below it.
     */
    public Config context(Feature... chain) {
        // The root instance is always named "car"; each chain feature is nested below the previous
        // instance and named with its lowercased feature name. For example, context(extras, gps)
        // gives car → extras → gps, while context(gps) puts gps directly below car.
        Config ret = ConfigFactoryUtil.createConfig(fm);
        Instance inst = ConfigFactoryUtil.createInstance("car", null, car);
        ret.setRoot(inst);
        for (Feature f : chain) {
            inst = ConfigFactoryUtil.createInstance(f.getName().toLowerCase(), inst, f);
        }
        return ret;
    }

    public static void fixAttribute(Instance inst, Attribute attr, int val) {
        // Only the type and value are set; the attribute instance is appended to the given
        // instance's list.
        IntAttrInst attrInst = ConfigFactory.eINSTANCE.createIntAttrInst();
        attrInst.setType(attr);
        attrInst.setVal(val);
        inst.getAttributes().add(attrInst);
    }

    /**
     * Keeps only entries whose flag is true, so unselected features drop out.
     */
    public static Set<String> selected(Config cfg) {
        return FmUtils.getFlatConfig(cfg).getFeatures().entrySet().stream()
            .filter(Map.Entry::getValue).map(e -> e.getKey().getName()).collect(Collectors.toSet());
    }

    /**
     * Stores events of both solver kinds in arrival order.
     */
    public static class RecordingListener implements EvvivexListener {
        public final List<SolverEvent> events = new ArrayList<>();

        @Override
        public void solverFinished(MilpSolverFinishedEvent event) {
            events.add(event);
        }

        @Override
        public void solverFinished(SatSolverFinishedEvent event) {
            events.add(event);
        }
    }
}
