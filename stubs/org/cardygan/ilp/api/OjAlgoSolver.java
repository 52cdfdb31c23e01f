// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.cardygan.ilp.api.model.ArithExpr;
import org.cardygan.ilp.api.model.BinaryVar;
import org.cardygan.ilp.api.model.Constraint;
import org.cardygan.ilp.api.model.Model;
import org.cardygan.ilp.api.model.Mult;
import org.cardygan.ilp.api.model.Neg;
import org.cardygan.ilp.api.model.Param;
import org.cardygan.ilp.api.model.Sum;
import org.cardygan.ilp.api.model.Var;
import org.cardygan.ilp.api.model.bool.BoolExpr;
import org.cardygan.ilp.api.model.bool.Junction;
import org.cardygan.ilp.api.model.bool.Not;
import org.cardygan.ilp.api.model.bool.Relation;
import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

/**
 * Solves a {@link Model} with ojAlgo's MILP solver. A relation that stands alone or under a
 * top-level conjunction is a linear row; any other boolean structure is linearised with one
 * auxiliary binary per sub-expression that is 1 exactly when the sub-expression holds, with big-M
 * values taken from the variables' bounds. A negated relation is strict.
 */
public class OjAlgoSolver {

    /**
     * How much a continuous expression must exceed a bound to count as strictly greater.
     */
    private static final double EPSILON = 1e-6;

    private final ExpressionsBasedModel ojModel = new ExpressionsBasedModel();
    private final Map<Var, Variable> vars = new HashMap<>();

    /**
     * Returns empty when the model has no feasible solution.
     */
    public static Optional<Result> solve(Model model) {
        return new OjAlgoSolver().solveModel(model);
    }

    private Optional<Result> solveModel(Model model) {
        for (Var var : model.getVars().values()) {
            Variable v = ojModel.addVariable(var.getName()).lower(var.getLb()).upper(var.getUb());
            vars.put(var, v.integer(var.isInteger()));
        }
        for (Constraint cstr : model.getConstraints()) {
            addConstraint(cstr.getExpr());
        }
        Linear objective = model.getObjective() == null ? null : linear(model.getObjective().getExpr());
        if (objective != null) {
            row(objective, null, null).weight(1);
        }
        Optimisation.Result res = objective != null && model.getObjective().isMax()
            ? ojModel.maximise() : ojModel.minimise();
        if (!res.getState().isFeasible()) {
            return Optional.empty();
        }

        Map<Variable, Double> values = new HashMap<>();
        Map<Var, Double> solutions = new LinkedHashMap<>();
        vars.forEach((var, v) -> {
            double val = res.doubleValue(ojModel.indexOf(v));
            values.put(v, var.isInteger() ? Math.round(val) : val);
        });
        model.getVars().values().forEach(var -> solutions.put(var, values.get(vars.get(var))));
        Optional<Double> objVal = Optional.ofNullable(objective).map(o -> o.constant
            + o.terms.entrySet().stream().mapToDouble(e -> e.getValue() * values.get(e.getKey())).sum());
        return Optional.of(new Result(model, solutions, objVal));
    }

    private void addConstraint(BoolExpr expr) {
        if (expr instanceof Junction j && j.isConjunction()) {
            j.getElems().forEach(this::addConstraint);
        } else if (expr instanceof Relation r) {
            row(difference(r), r.getOp() == Relation.Op.LEQ ? null : 0.0, r.getOp() == Relation.Op.GEQ ? null : 0.0);
        } else {
            reify(expr).lower(1);
        }
    }

    /**
     * Returns a binary that is 1 exactly when expr holds.
     */
    private Variable reify(BoolExpr expr) {
        if (expr instanceof BinaryVar var) {
            return vars.get(var);
        }
        if (expr instanceof Relation r && r.getOp() == Relation.Op.EQ) {
            return reify(new Junction(true, List.of(new Relation(r.getLhs(), Relation.Op.LEQ, r.getRhs()),
                new Relation(r.getLhs(), Relation.Op.GEQ, r.getRhs()))));
        }
        Variable b = ojModel.addVariable().binary();
        if (expr instanceof Not n) {
            // b + elem = 1
            row(new Linear().add(b, 1).add(reify(n.getElem()), 1), 1.0, 1.0);
        } else if (expr instanceof Junction j) {
            // and: b <= elem_i, b >= sum - (n - 1); or: b >= elem_i, b <= sum
            boolean and = j.isConjunction();
            Linear sum = new Linear().add(b, -1);
            for (BoolExpr elem : j.getElems()) {
                Variable e = reify(elem);
                sum.add(e, 1);
                row(new Linear().add(b, 1).add(e, -1), and ? null : 0.0, and ? 0.0 : null);
            }
            row(sum, and ? null : 0.0, and ? j.getElems().size() - 1.0 : null);
        } else if (expr instanceof Relation r) {
            reifyLeq(r.getOp() == Relation.Op.LEQ ? difference(r) : new Linear().add(difference(r), -1), b);
        } else {
            throw new IllegalStateException("Unsupported boolean expression " + expr);
        }
        return b;
    }

    /**
     * b = 1 gives lin <= 0, b = 0 gives lin > 0.
     */
    private void reifyLeq(Linear lin, Variable b) {
        double max = lin.bound(true);
        double min = lin.bound(false);
        double eps = lin.isIntegral() ? 1 : EPSILON;
        // lin <= max * (1 - b)
        row(new Linear().add(lin, 1).add(b, max), null, max);
        // lin >= eps + (min - eps) * b
        row(new Linear().add(lin, 1).add(b, eps - min), eps, null);
    }

    /**
     * The row lower <= lin <= upper; a null limit is left open.
     */
    private Expression row(Linear lin, Double lower, Double upper) {
        Expression row = ojModel.addExpression();
        lin.terms.forEach(row::set);
        if (lower != null) {
            row.lower(lower - lin.constant);
        }
        if (upper != null) {
            row.upper(upper - lin.constant);
        }
        return row;
    }

    /**
     * lhs - rhs
     */
    private Linear difference(Relation r) {
        return linear(r.getLhs()).add(linear(r.getRhs()), -1);
    }

    private Linear linear(ArithExpr expr) {
        Linear ret = new Linear();
        collect(expr, 1, ret);
        return ret;
    }

    private void collect(ArithExpr expr, double factor, Linear lin) {
        if (expr instanceof Param p) {
            lin.constant += factor * p.getVal();
        } else if (expr instanceof Var var) {
            lin.add(vars.get(var), factor);
        } else if (expr instanceof Sum s) {
            s.getElems().forEach(e -> collect(e, factor, lin));
        } else if (expr instanceof Neg n) {
            collect(n.getElem(), -factor, lin);
        } else if (expr instanceof Mult m && m.getLhs() instanceof Param p) {
            collect(m.getRhs(), factor * p.getVal(), lin);
        } else if (expr instanceof Mult m && m.getRhs() instanceof Param p) {
            collect(m.getLhs(), factor * p.getVal(), lin);
        } else if (expr instanceof Mult m) {
            throw new IllegalStateException("Product of two variables is not linear: " + m);
        } else {
            throw new IllegalStateException("Unsupported arithmetic expression " + expr);
        }
    }

    /**
     * A linear form: the sum of coefficient times variable, plus a constant.
     */
    private static class Linear {
        private final Map<Variable, Double> terms = new LinkedHashMap<>();
        private double constant;

        private Linear add(Variable var, double coefficient) {
            terms.merge(var, coefficient, Double::sum);
            return this;
        }

        private Linear add(Linear other, double factor) {
            other.terms.forEach((var, c) -> add(var, factor * c));
            constant += factor * other.constant;
            return this;
        }

        /**
         * The largest (max) or smallest value that the bounds of the variables allow.
         */
        private double bound(boolean max) {
            double ret = constant;
            for (Map.Entry<Variable, Double> e : terms.entrySet()) {
                boolean upper = max == e.getValue() > 0;
                Variable v = e.getKey();
                ret += e.getValue() * (upper ? v.getUpperLimit() : v.getLowerLimit()).doubleValue();
            }
            return ret;
        }

        private boolean isIntegral() {
            return constant == Math.rint(constant) && terms.entrySet().stream()
                .allMatch(e -> e.getKey().isInteger() && e.getValue() == Math.rint(e.getValue()));
        }
    }
}
