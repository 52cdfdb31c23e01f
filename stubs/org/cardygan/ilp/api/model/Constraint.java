// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

import org.cardygan.ilp.api.model.bool.BoolExpr;

public class Constraint {
    private final String name;
    private final BoolExpr expr;

    Constraint(String name, BoolExpr expr) {
        this.name = name;
        this.expr = expr;
    }

    public BoolExpr getExpr() {
        return expr;
    }

    @Override
    public String toString() {
        return name + ": " + expr;
    }
}
