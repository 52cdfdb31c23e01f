// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

public class Neg implements ArithExpr {
    private final ArithExpr elem;

    public Neg(ArithExpr elem) {
        this.elem = elem;
    }

    public ArithExpr getElem() {
        return elem;
    }

    @Override
    public String toString() {
        return "-(" + elem + ")";
    }
}
