// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

/**
 * A bounded variable, integer or continuous.
 */
public class Var implements ArithUnaryExpr {
    private final String name;
    private final double lb;
    private final double ub;
    private final boolean integer;

    Var(String name, double lb, double ub, boolean integer) {
        this.name = name;
        this.lb = lb;
        this.ub = ub;
        this.integer = integer;
    }

    public String getName() {
        return name;
    }

    public double getLb() {
        return lb;
    }

    public double getUb() {
        return ub;
    }

    public boolean isInteger() {
        return integer;
    }

    @Override
    public String toString() {
        return name;
    }
}
