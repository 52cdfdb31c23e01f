// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

public class Objective {
    private final boolean max;
    private final ArithExpr expr;

    Objective(boolean max, ArithExpr expr) {
        this.max = max;
        this.expr = expr;
    }

    public boolean isMax() {
        return max;
    }

    public ArithExpr getExpr() {
        return expr;
    }

    @Override
    public String toString() {
        return (max ? "max: " : "min: ") + expr;
    }
}
