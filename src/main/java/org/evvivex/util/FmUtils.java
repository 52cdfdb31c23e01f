/*
 * Converts solver output into configurations of a feature model and looks up ILP variables by
 * feature or attribute name. Both an ILP Result and a SAT literal array with a feature-to-variable
 * mapping are first normalised into an InternalResult of per-feature selections and attribute
 * values. That InternalResult is then walked from the root feature to build a Config tree of
 * selected instances. FlatConfig turns such a tree, or a partial configuration, into maps keyed by
 * feature and attribute. Variable lookup is by exact name match.
 */
package org.evvivex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.cardygan.config.AttrInst;
import org.cardygan.config.Config;
import org.cardygan.config.ConfigFactory;
import org.cardygan.config.Instance;
import org.cardygan.config.IntAttrInst;
import org.cardygan.config.RealAttrInst;
import org.cardygan.config.util.ConfigFactoryUtil;
import org.cardygan.fm.Attribute;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;
import org.cardygan.fm.Int;
import org.cardygan.fm.Real;
import org.cardygan.fm.util.FmUtil;
import org.cardygan.ilp.api.Result;
import org.cardygan.ilp.api.model.BinaryVar;
import org.cardygan.ilp.api.model.Model;
import org.cardygan.ilp.api.model.Var;
import org.evvivex.model.AttributeScaling;

public class FmUtils {

    /**
     * Returns list of all attributes occurring in FM
     */
    public static List<Attribute> getAllAttributes(FM fm) {
        List<Attribute> ret = new ArrayList<>();

        for (Feature f : FmUtil.getAllFeatures(fm)) {
            ret.addAll(f.getAttributes());
        }

        return ret;
    }

    /**
     * Scans all model variables for a binary variable whose name equals the feature name; if
     * several match, any one may be returned, and no match throws NoSuchElementException.
     */
    public static BinaryVar getVar(Model ilp, Feature f) {
        return (BinaryVar) ilp.getVars().entrySet().stream()
            .filter(e -> e.getValue().getName().equals(f.getName())
                && e.getValue() instanceof BinaryVar)
            .map(e -> e.getValue())
            .findAny()
            .orElseThrow(() -> new NoSuchElementException(
                "Cannot find binary variable corresponding to feature " + f.getName() + "."));
    }

    public static Var getVar(Model ilp, Attribute attr) {
        return getVar(ilp, attr.getName());
    }

    /**
     * Unlike the feature lookup this matches any variable type and returns null when no variable
     * has the name.
     */
    public static Var getVar(Model ilp, String varName) {
        return ilp.getVars().entrySet().stream()
            .filter(e -> e.getValue().getName().equals(varName))
            .map(e -> e.getValue())
            .findAny()
            .orElse(null);
    }

    /**
     * Transforms solver solution to configuration
     */
    public static Config getConfig(FM fm, Result res) {
        return getConfig(fm, new InternalResult(fm, res));
    }

    public static Config getConfig(FM fm, Map<Feature, Integer> featureMapping, int[] res) {
        return getConfig(fm, new InternalResult(fm, featureMapping, res));
    }

    private static Config getConfig(FM fm, InternalResult res) {
        // The root feature must be selected in the result; otherwise no tree can be built and the
        // method throws.
        Config ret = ConfigFactoryUtil.createConfig(fm);

        if (res.get(fm.getRoot())) {
            Instance rootI = createSubtree(fm.getRoot(), res);
            ret.setRoot(rootI);
            return ret;
        }

        throw new IllegalStateException(
            "Root feature not present in solution. Invalid encoding?");
    }

    public static FlatConfig getFlatConfig(FM fm, AttributeScaling scaling, Result res) {
        return getFlatConfig(fm, scaling, new InternalResult(fm, res));
    }

    public static FlatConfig getFlatConfig(FM fm, AttributeScaling scaling,
        Map<Feature, Integer> varMapping, int[] res) {
        return getFlatConfig(fm, scaling, new InternalResult(fm, varMapping, res));
    }

    public static FlatConfig getFlatConfig(Config cfg) {
        FM fm = cfg.getFm();
        List<Feature> allFeatures = FmUtil.getAllFeatures(fm);

        // Every feature starts as false so the map has an entry for all features;
        // collectSelectedFeatures then flips those present in the tree to true.
        Map<Feature, Boolean> features = new HashMap<>();

        for (Feature key : allFeatures)
            features.put(key, false);

        FlatConfig ret = new FlatConfig(fm, features, new HashMap<>(), new HashMap<>());
        collectSelectedFeatures(ret, cfg.getRoot());
        return ret;
    }

    /**
     * Unlike getFlatConfig, features are not pre-filled with false, so features missing from the
     * partial configuration have no entry at all rather than a false value.
     */
    public static FlatConfig getFlatPartialConfig(Config partialConfig) {
        FM fm = partialConfig.getFm();
        Map<Feature, Boolean> features = new HashMap<>();

        FlatConfig ret = new FlatConfig(fm, features, new HashMap<>(), new HashMap<>());
        collectSelectedFeatures(ret, partialConfig.getRoot());
        return ret;
    }

    /**
     * Builds the full Config tree first and then flattens it, so only features reachable through
     * selected parents are marked true.
     */
    private static FlatConfig getFlatConfig(FM fm, AttributeScaling scaling, InternalResult res) {
        return getFlatConfig(getConfig(fm, res));
    }

    /**
     * Marks the instance's feature as selected, records its attribute values by attribute type and
     * recurses into child instances depth first; any attribute instance that is neither integer
     * nor real throws.
     */
    private static void collectSelectedFeatures(FlatConfig config, Instance inst) {
        config.getFeatures().put(inst.getType(), true);

        for (AttrInst child : inst.getAttributes()) {
            if (child instanceof IntAttrInst) {
                int val = ((IntAttrInst) child).getVal();
                config.getIntAttributes().put(child.getType(), val);
            } else if (child instanceof RealAttrInst) {
                double val = ((RealAttrInst) child).getVal();
                config.getRealAttributes().put(child.getType(), val);
            } else {
                throw new IllegalStateException("Only integer attributes are supported.");
            }
        }

        for (Instance child : inst.getChildren()) {
            collectSelectedFeatures(config, child);
        }
    }

    /**
     * Flat view of a configuration as three maps; the constructor stores the given maps as is and
     * the getters return them directly, which is how collectSelectedFeatures fills them.
     */
    public static class FlatConfig {

        private final FM fm;
        private final Map<Feature, Boolean> features;
        private final Map<Attribute, Integer> intAttributes;
        private final Map<Attribute, Double> realAttributes;

        private FlatConfig(FM fm, Map<Feature, Boolean> features,
            Map<Attribute, Integer> intAttributes, Map<Attribute, Double> realAttributes) {
            this.fm = fm;
            this.features = features;
            this.intAttributes = intAttributes;
            this.realAttributes = realAttributes;
        }

        public FM getFM() {
            return fm;
        }

        public Map<Feature, Boolean> getFeatures() {
            return features;
        }

        public Map<Attribute, Integer> getIntAttributes() {
            return intAttributes;
        }

        public Map<Attribute, Double> getRealAttributes() {
            return realAttributes;
        }

    }

    /**
     * Returns subtree rooted at current
     * 
     * @param current
     * @param res Solver solution
     */
    private static Instance createSubtree(Feature current, InternalResult res) {
        // Recursion descends only into selected children, so a selected feature below an
        // unselected parent never appears in the tree.
        Instance ret = ConfigFactoryUtil.createInstance(current.getName(), null, current);
        addAttrInstances(current, res, ret);

        for (Feature childF : current.getChildren()) {
            // The lookup unboxes a Boolean, so every feature in the model must have an entry in
            // the result; both InternalResult constructors add one for each feature.
            if (res.get(childF)) { // Is selected (by solver)
                Instance childI = createSubtree(childF, res);
                ret.getChildren().add(childI);
                childI.setParent(ret); // TODO Check if needed
            }
        }

        return ret;
    }

    private static void addAttrInstances(Feature current, InternalResult res, Instance inst) {
        // Each attribute becomes an instance whose type is the attribute and whose value comes
        // from the result; attributes with a domain other than Int or Real cause an exception.
        for (Attribute attr : current.getAttributes()) {

            if (attr.getDomain() instanceof Int) {
                IntAttrInst attrInst = ConfigFactory.eINSTANCE.createIntAttrInst();
                attrInst.setName(attr.getName()); // TODO Check if this
                                                  // is automatically
                                                  // set
                attrInst.setParent(inst);
                inst.getAttributes().add(attrInst);
                attrInst.setType(attr);
                attrInst.setVal(res.getIntAttrVal(attr));
            } else if (attr.getDomain() instanceof Real) {
                RealAttrInst attrInst = ConfigFactory.eINSTANCE.createRealAttrInst();
                attrInst.setName(attr.getName());
                attrInst.setParent(inst);
                inst.getAttributes().add(attrInst);
                attrInst.setType(attr);
                attrInst.setVal(res.getRealAttrVal(attr));
            } else {
                throw new IllegalStateException(
                    attr.getDomain().getClass().getName() + " domain is not supported.");
            }

        }
    }

    /**
     * Solver-independent result: whether each feature is selected and the chosen value of each
     * integer or real attribute.
     */
    private static class InternalResult {

        private final Map<Feature, Boolean> featureRes;
        private final Map<Attribute, Integer> intAttrRes;
        private final Map<Attribute, Double> realAttrRes;

        public InternalResult(FM fm, Result res) {
            featureRes = new HashMap<>();
            intAttrRes = new HashMap<>();
            realAttrRes = new HashMap<>();

            for (Feature f : FmUtil.getAllFeatures(fm)) {
                Var fVar = FmUtils.getVar(res.getModel(), f);

                // A feature is selected when its variable's solution value is greater than 0; a
                // feature with no value in the solution throws.
                if (res.getSolutions().containsKey(fVar)) {
                    boolean selected = res.getSolutions().get(fVar) > 0;
                    featureRes.put(f, selected);

                    // Add attribute instances
                    for (Attribute attr : f.getAttributes()) {
                        // Attribute values are read for every feature, selected or not, and a
                        // missing attribute variable throws.
                        Var attrVar = FmUtils.getVar(res.getModel(), attr);

                        if (res.getSolutions().containsKey(attrVar)) {

                            if (attr.getDomain() instanceof Int) {
                                // The solution value is truncated to an int toward zero, so 2.9999
                                // becomes 2.
                                intAttrRes.put(attr, res.getSolutions().get(attrVar).intValue());
                            } else if (attr.getDomain() instanceof Real) {
                                realAttrRes.put(attr, res.getSolutions().get(attrVar));
                            }

                        } else {
                            throw new IllegalStateException(
                                "ILP solution does not contain variable corresponding to feature "
                                    + attr.getName());
                        }
                    }
                } else {
                    throw new IllegalStateException(
                        "ILP solution does not contain variable corresponding to feature "
                            + f.getName());
                }
            }
        }

        public InternalResult(FM fm, Map<Feature, Integer> featureMapping, int[] res) {
            featureRes = new HashMap<>();
            intAttrRes = new HashMap<>();
            realAttrRes = new HashMap<>();

            for (Feature f : FmUtil.getAllFeatures(fm)) {
                // Every feature must have an entry in featureMapping, since the Integer is unboxed
                // here.
                int fVar = featureMapping.get(f);
                // The literal whose absolute value equals the feature's variable gives its value;
                // for mapping 2 and literals {1, -2, 3, 0} the match is -2, so the feature is
                // unselected. If no literal matches, -1 is used, which also means unselected.
                int varVal = Arrays.stream(res)
                    .filter(v -> Math.abs(v) == fVar)
                    .findAny()
                    .orElse(-1);

                boolean selected = varVal > 0;
                featureRes.put(f, selected);

                // Attribute values are not read from the literal array; each attribute takes its
                // domain's lower bound, so bounds 3 to 10 give 3.
                for (Attribute attr : f.getAttributes()) {
                    if (attr.getDomain() instanceof Int) {
                        int intVal = ((Int) attr.getDomain()).getBounds().getLb();
                        intAttrRes.put(attr, intVal);
                    } else if (attr.getDomain() instanceof Real) {
                        double realVal = ((Real) attr.getDomain()).getBounds().getLb();
                        realAttrRes.put(attr, realVal);
                    } else {
                        throw new IllegalStateException("Attribute " + attr.getName()
                            + " is has no integer domain: only integer attributes supported.");
                    }

                }
            }
        }

        public boolean get(Feature childF) {
            return featureRes.get(childF);
        }

        public int getIntAttrVal(Attribute attr) {
            if (attr.getDomain() instanceof Int) {
                // Unboxes the stored value, so the attribute must have been filled by one of the
                // constructors.
                return intAttrRes.get(attr);
            }

            throw new IllegalStateException(
                "Attribute " + attr.getName() + " is has no integer domain.");
        }

        public double getRealAttrVal(Attribute attr) {
            if (attr.getDomain() instanceof Real) {
                return realAttrRes.get(attr);
            }

            throw new IllegalStateException(
                "Attribute " + attr.getName() + " is has no integer domain.");
        }

    }

}
