/*
 * Plans a configuration by mixed-integer optimization. The feature model becomes an ILP, and each
 * feature and attribute of the partial configuration is pinned by an equality constraint. Every
 * term of every performance influence model becomes a linear expression scaled by model weight
 * times term weight, and their sum is minimized. The model is optionally written to a text file,
 * solved with ojAlgo, and turned back into a Config. A MilpSolverFinishedEvent then reports the
 * elapsed nanoseconds and the objective value. The shorter overloads all funnel into the
 * five-argument plan, passing null for what they omit.
 */
package org.evvivex.planner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.cardygan.config.Config;
import org.cardygan.fm.Attribute;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;
import org.cardygan.fm.Int;
import org.cardygan.fm.Real;
import org.cardygan.ilp.api.OjAlgoSolver;
import org.cardygan.ilp.api.Result;
import org.cardygan.ilp.api.model.ArithExpr;
import org.cardygan.ilp.api.model.ArithUnaryExpr;
import org.cardygan.ilp.api.model.Model;
import org.cardygan.ilp.api.model.Mult;
import org.cardygan.ilp.api.model.Var;
import org.cardygan.ilp.api.util.ExprDsl;
import org.evvivex.event.EventBus;
import org.evvivex.event.MilpSolverFinishedEvent;
import org.evvivex.model.PerformanceInfluenceModel;
import org.evvivex.model.PerformanceInfluenceTerm;
import org.evvivex.util.FmUtils;
import org.evvivex.util.IlpUtils;

/**
 * Planner that solves the ILP of the feature model and returns the configuration with the smallest
 * weighted sum of the performance influence models.
 */
public class IlpBasedPlanner implements Planner {

    /**
     * Created inside the modelFile directory; the ILP tests read it back under this name.
     */
    private static final String MODEL_FILE_NAME = "ilp-model.txt";

    private final Logger logger = LogManager.getLogger(IlpBasedPlanner.class);

    /**
     * Receives one MilpSolverFinishedEvent per successful plan call.
     */
    private final EventBus bus;

    public IlpBasedPlanner(EventBus bus) {
        this.bus = bus;
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims,
        Integer randomSeed, File modelFile) {
        // The measured time covers transformation, constraint and objective building, writing the
        // file, solving and converting the result.
        long start = System.nanoTime();

        // The seed is only reported; the ILP path runs the same way with or without it.
        if (randomSeed != null) {
            logger.warn("Random seed option is not supported by the ILP solver. Ignoring option.");
        }

        Model model = Fm2IlpTransformer.transform(fm);

        // Fix the features and attribute values of the partial configuration
        Map<Attribute, Double> fixedAttrs = new HashMap<>();
        // With no partial configuration, only the feature model's own constraints restrict the
        // solution.
        if (partialConfig != null) {
            FmUtils.FlatConfig cfg = FmUtils.getFlatPartialConfig(partialConfig);
            // Each feature of the flattened partial configuration has its variable fixed to 1,
            // under a constraint named cstr_ctx_ plus the feature name.
            for (Feature f : cfg.getFeatures().keySet()) {
                IlpUtils.addConstraint(IlpBasedPlanner.class, model, "Adding constraint: fix feature ",
                    "cstr_ctx_" + f.getName(), ExprDsl.eq(FmUtils.getVar(model, f), ExprDsl.p(1)));
            }
            // Integer values are widened to double so both attribute kinds share one map; putAll
            // runs afterwards, so a real value would replace an integer one for the same
            // attribute.
            cfg.getIntAttributes().forEach((attr, val) -> fixedAttrs.put(attr, val.doubleValue()));
            fixedAttrs.putAll(cfg.getRealAttributes());
            // Besides being pinned here, these fixed values are passed to termExpr, which turns
            // such attributes into constants.
            fixedAttrs.forEach((attr, val) -> IlpUtils.addConstraint(IlpBasedPlanner.class, model,
                "Adding constraint: fix attribute ", "cstr_ctx_" + attr.getName(),
                ExprDsl.eq(FmUtils.getVar(model, attr), ExprDsl.p(val))));
        }

        // With no influence models no objective is added, so the solver returns any feasible
        // configuration and the event carries an empty objective value.
        if (!pims.isEmpty()) {
            List<ArithExpr> terms = new ArrayList<>();
            for (Map.Entry<PerformanceInfluenceModel, Double> pim : pims.entrySet()) {
                for (PerformanceInfluenceTerm term : pim.getKey().getTerms()) {
                    // The factor is model weight times term weight; for example, model weight 2
                    // and term weight -1 give -2. terms.size() numbers the terms across all
                    // models, so the helper variables get unique names term_0, term_1 and so on.
                    terms.add(termExpr(model, term, pim.getValue() * term.getWeight(), fixedAttrs, terms.size()));
                }
            }
            // false selects minimization; the written model then ends with a "min: " line, as
            // IlpPlanningTest checks.
            IlpUtils.addObjective(IlpBasedPlanner.class, model, "Adding objective: ", false, ExprDsl.sum(terms));
        }

        // The file is written before solving, so it exists even when the model proves infeasible.
        if (modelFile != null) {
            try {
                Files.writeString(new File(modelFile, MODEL_FILE_NAME).toPath(), model.toString());
            } catch (IOException e) {
                throw new IllegalStateException("Could not write ILP model to " + modelFile, e);
            }
        }

        // An infeasible model yields an empty Optional, which becomes an IllegalStateException,
        // and no event is fired.
        Result res = OjAlgoSolver.solve(model)
            .orElseThrow(() -> new IllegalStateException("Could not find valid configuration."));
        Config config = FmUtils.getConfig(fm, res);

        long duration = System.nanoTime() - start;
        bus.fireEvent(new MilpSolverFinishedEvent(duration, res.getObjVal()));

        return config;
    }

    /**
     * The term's value times factor: the product of its features' 0/1 values and its attributes'
     * values raised to their counts. Attributes fixed by the partial configuration enter as
     * constants; at most one free attribute of count 1 may remain, or the product is not linear.
     */
    private static ArithExpr termExpr(Model model, PerformanceInfluenceTerm term, double factor,
        Map<Attribute, Double> fixedAttrs, int termNo) {
        // Starts from the factor; fixed attributes multiply into it below.
        double coefficient = factor;
        Attribute free = null;
        for (Map.Entry<Attribute, Integer> attr : term.getAttributes().entrySet()) {
            if (fixedAttrs.containsKey(attr.getKey())) {
                // A fixed attribute contributes its value to the power of its count; for example,
                // price fixed at 4 with count 1 and factor -2 gives coefficient -8.
                coefficient *= Math.pow(fixedAttrs.get(attr.getKey()), attr.getValue());
            } else if (free == null && attr.getValue() == 1) {
                // Only the first unfixed attribute of count 1 is kept as a variable; a second
                // unfixed one, or one with a higher count, reaches the throw below.
                free = attr.getKey();
            } else {
                throw new IllegalStateException("Term " + term
                    + " is not linear: at most one attribute of count 1 may be free.");
            }
        }
        // What the term multiplies when all its features are selected
        ArithUnaryExpr value = free == null ? ExprDsl.p(1) : FmUtils.getVar(model, free);
        // A term without features is already linear, so no helper variable is needed.
        if (term.getFeatures().isEmpty()) {
            return new Mult(ExprDsl.p(coefficient), value);
        }
        // The upper bound of that value
        double ub = free == null ? 1 : free.getDomain() instanceof Int
            ? ((Int) free.getDomain()).getBounds().getUb() : ((Real) free.getDomain()).getBounds().getUb();

        // helper = value if all the term's features are selected, 0 otherwise
        String name = "term_" + termNo;
        // The helper's range 0..ub is what lets the constraints below force it to zero or to the
        // value.
        Var helper = model.newDoubleVar(name, 0, ub);
        List<ArithExpr> selected = new ArrayList<>();
        for (Feature f : term.getFeatures().keySet()) {
            // ub times the feature's 0/1 variable is 0 when the feature is unselected and ub when
            // selected; helper ≤ this forces the helper to 0 as soon as any feature is unselected.
            ArithExpr fValue = new Mult(ExprDsl.p(ub), FmUtils.getVar(model, f));
            IlpUtils.addConstraint(IlpBasedPlanner.class, model, "Adding term constraint: ", name,
                ExprDsl.leq(helper, fValue));
            selected.add(fValue);
        }
        // Keeps the helper at or below the value even when all features are selected.
        IlpUtils.addConstraint(IlpBasedPlanner.class, model, "Adding term constraint: ", name,
            ExprDsl.leq(helper, value));
        // With all n features selected, the selected sum is ub·n, so this gives helper ≥ value,
        // and together with the bound above helper = value. Example: n = 1, ub = 5, range = 4 with
        // Electric selected gives helper ≤ 4 and helper + 5 ≥ 4 + 5, so helper = 4. When a feature
        // is unselected, the bound holds for any helper ≥ 0.
        IlpUtils.addConstraint(IlpBasedPlanner.class, model, "Adding term constraint: ", name,
            ExprDsl.geq(ExprDsl.sum(helper, ExprDsl.p(ub * selected.size())), ExprDsl.sum(value, ExprDsl.sum(selected))));
        // The helper stands in for the product of the features and the value, so the coefficient
        // can scale it linearly.
        return new Mult(ExprDsl.p(coefficient), helper);
    }

    /**
     * This overload and the next two forward to the five-argument plan with null for the missing
     * seed or model folder.
     */
    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims,
        File modelFile) {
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
