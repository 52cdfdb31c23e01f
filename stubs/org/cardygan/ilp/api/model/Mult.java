// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

/**
 * A product; it is linear only when at least one side is a {@link Param}.
 */
public class Mult implements ArithExpr {
    private final ArithUnaryExpr lhs;
    private final ArithUnaryExpr rhs;

    public Mult(ArithUnaryExpr lhs, ArithUnaryExpr rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    public ArithUnaryExpr getLhs() {
        return lhs;
    }

    public ArithUnaryExpr getRhs() {
        return rhs;
    }

    @Override
    public String toString() {
        return lhs + " * " + rhs;
    }
}
