/*
 * Tests the ILP that Fm2IlpTransformer builds, by solving it directly with an objective that adds
 * up named variables. Maximizing and minimizing feature variables checks mandatory children and
 * group bounds. Attribute variables are checked against their domain bounds, against zero when
 * their feature is off, and against require, exclude and strict user constraints. The last test
 * checks the error for a product of variables and the null result for an infeasible model.
 */
package org.evvivex.planner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.cardygan.fm.ArithVar;
import org.cardygan.fm.BoolVar;
import org.cardygan.fm.Cardinality;
import org.cardygan.fm.CrossTreeConstraint;
import org.cardygan.fm.CrossTreeConstraintType;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;
import org.cardygan.fm.Gt;
import org.cardygan.fm.IntParam;
import org.cardygan.fm.Mult;
import org.cardygan.fm.util.FmUtil;
import org.cardygan.ilp.api.OjAlgoSolver;
import org.cardygan.ilp.api.Result;
import org.cardygan.ilp.api.model.ArithExpr;
import org.cardygan.ilp.api.model.Model;
import org.cardygan.ilp.api.util.ExprDsl;
import org.evvivex.CarModel;
import org.evvivex.util.FmUtils;
import org.junit.jupiter.api.Test;

class Fm2IlpTransformerTest {

    /**
     * Solves the FM's ILP for the sum of the named variables, or returns null when it is infeasible.
     */
    private static Result solve(FM fm, boolean max, String... objective) {
        // Feature variables count 1 when selected, so maximizing their sum selects as many
        // features as the model allows.
        Model model = Fm2IlpTransformer.transform(fm);
        List<ArithExpr> vars = List.of(objective).stream()
            .map(name -> FmUtils.getVar(model, name)).collect(Collectors.toList());
        model.newObjective(max, ExprDsl.sum(vars));
        // An empty Optional means infeasible and is turned into null.
        return OjAlgoSolver.solve(model).orElse(null);
    }

    private static Set<String> selected(FM fm, Result res) {
        return CarModel.selected(FmUtils.getConfig(fm, res));
    }

    private static double value(Result res, String var) {
        // Variables are looked up in the result's own model, which is the one the solution map is
        // keyed by.
        return res.getSolutions().get(FmUtils.getVar(res.getModel(), var));
    }

    @Test
    void selectsMandatoryAndGroupChildrenWithinTheirMultiplicities() {
        CarModel m = new CarModel();
        // With no cross-tree constraints, only the tree and the group bounds restrict the
        // selection.
        m.fm.getCrossTreeConstraints().clear();
        new Feature("Seats", m.extras, new Cardinality(0, 1));
        // Extras now has three group children, of which one or two may be chosen.
        m.extras.setGroupTypeCardinality(new Cardinality(1, 2));
        String[] all = FmUtil.getAllFeatures(m.fm).stream().map(Feature::getName).toArray(String[]::new);

        Set<String> most = selected(m.fm, solve(m.fm, true, all));
        // The maximum is Car, Engine and Extras, one of Gas and Electric, and two of Radio, Gps
        // and Seats: 6 features.
        assertEquals(6, most.size());
        assertTrue(most.containsAll(Set.of("Car", "Engine", "Extras")));
        assertEquals(1, most.stream().filter(Set.of("Gas", "Electric")::contains).count());
        assertEquals(2, most.stream().filter(Set.of("Radio", "Gps", "Seats")::contains).count());

        // The minimum is Car, Engine and one engine child; Extras is optional.
        assertEquals(3, selected(m.fm, solve(m.fm, false, all)).size());
    }

    @Test
    void attributeTakesItsBoundsWhenItsFeatureIsSelectedAndZeroOtherwise() {
        CarModel m = new CarModel();

        // Maximizing range gives its upper bound 5, which needs Electric selected.
        Result high = solve(m.fm, true, "range");
        assertEquals(5, value(high, "range"));
        assertEquals(1, value(high, "Electric"));
        // The minimum 0 comes from deselecting Electric, which sets range to 0.
        assertEquals(0, value(solve(m.fm, false, "range"), "range"));

        // Forcing Electric stops range from being 0, so its minimum becomes the lower bound 2.
        m.fm.getConstraints().add(new BoolVar(m.electric));
        assertEquals(2, value(solve(m.fm, false, "range"), "range"));
    }

    @Test
    void honoursRequireExcludeAndStrictUserConstraints() {
        CarModel m = new CarModel();
        // Gps requires Electric, which excludes Radio
        Set<String> extras = selected(m.fm, solve(m.fm, true, "Radio", "Gps"));
        assertEquals(1, extras.stream().filter(Set.of("Radio", "Gps")::contains).count());
        assertEquals(extras.contains("Gps"), extras.contains("Electric"));

        // range > 3 over integers has minimum 4, and excludes the value 0, so Electric must be
        // selected.
        m.fm.getConstraints().add(new Gt(new ArithVar(m.range), new IntParam(3)));
        assertEquals(4, value(solve(m.fm, false, "range"), "range"));
    }

    @Test
    void reportsInfeasibleModelAndRefusesProductOfVariables() {
        CarModel m = new CarModel();
        // A product of two attribute variables cannot be expressed linearly, and transform throws.
        m.fm.getConstraints().add(new Gt(new Mult(new ArithVar(m.range), new ArithVar(m.price)), new IntParam(3)));
        assertTrue(assertThrows(IllegalStateException.class, () -> solve(m.fm, false, "range"))
            .getMessage().contains("not linear"));

        m.fm.getConstraints().clear();
        // Car is the root and Engine is mandatory, so excluding Engine from Car leaves no
        // solution.
        m.fm.getCrossTreeConstraints().add(new CrossTreeConstraint(m.car, m.engine, CrossTreeConstraintType.EXCLUDE));
        assertEquals(null, solve(m.fm, false, "range"));
    }
}
