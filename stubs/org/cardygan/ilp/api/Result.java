// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api;

import java.util.Map;
import java.util.Optional;

import org.cardygan.ilp.api.model.Model;
import org.cardygan.ilp.api.model.Var;

/**
 * A solution of a model: a value for each of its variables, whole numbers for integer ones.
 */
public class Result {
    private final Model model;
    private final Map<Var, Double> solutions;
    private final Optional<Double> objVal;

    Result(Model model, Map<Var, Double> solutions, Optional<Double> objVal) {
        this.model = model;
        this.solutions = solutions;
        this.objVal = objVal;
    }

    public Model getModel() {
        return model;
    }

    public Map<Var, Double> getSolutions() {
        return solutions;
    }

    /**
     * Empty when the model has no objective.
     */
    public Optional<Double> getObjVal() {
        return objVal;
    }
}
