// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.cardygan.ilp.api.model.bool.BoolExpr;

/**
 * Variables, constraints and an optional objective; solved by {@link org.cardygan.ilp.api.OjAlgoSolver}.
 * Variables are keyed by their number, so two variables may share a name.
 */
public class Model {
    private final Map<Integer, Var> vars = new LinkedHashMap<>();
    private final List<Constraint> constraints = new ArrayList<>();
    private Objective objective;

    public BinaryVar newBinaryVar(String name) {
        return addVar(new BinaryVar(name));
    }

    public Var newIntVar(String name, int lb, int ub) {
        return addVar(new Var(name, lb, ub, true));
    }

    public Var newDoubleVar(String name, double lb, double ub) {
        return addVar(new Var(name, lb, ub, false));
    }

    private <V extends Var> V addVar(V var) {
        vars.put(vars.size(), var);
        return var;
    }

    public Constraint newConstraint(String name, BoolExpr expr) {
        Constraint cstr = new Constraint(name, expr);
        constraints.add(cstr);
        return cstr;
    }

    public Objective newObjective(boolean max, ArithExpr expr) {
        objective = new Objective(max, expr);
        return objective;
    }

    public Map<Integer, Var> getVars() {
        return vars;
    }

    public List<Constraint> getConstraints() {
        return constraints;
    }

    /**
     * null when the model has no objective.
     */
    public Objective getObjective() {
        return objective;
    }

    /**
     * One line for each constraint, then one for the objective, if there is one.
     */
    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        constraints.forEach(c -> ret.append(c).append('\n'));
        if (objective != null) {
            ret.append(objective).append('\n');
        }
        return ret.toString();
    }
}
