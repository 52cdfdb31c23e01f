// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model.bool;

public class Not implements BoolExpr {
    private final BoolExpr elem;

    public Not(BoolExpr elem) {
        this.elem = elem;
    }

    public BoolExpr getElem() {
        return elem;
    }

    @Override
    public String toString() {
        return "!(" + elem + ")";
    }
}
