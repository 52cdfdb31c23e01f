// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

public class Param implements ArithUnaryExpr {
    private final double val;

    public Param(double val) {
        this.val = val;
    }

    public double getVal() {
        return val;
    }

    @Override
    public String toString() {
        return String.valueOf(val);
    }
}
