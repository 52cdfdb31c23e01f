// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model.bool;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A conjunction (and) or a disjunction (or) of boolean expressions.
 */
public class Junction implements BoolExpr {
    private final boolean conjunction;
    private final List<BoolExpr> elems;

    public Junction(boolean conjunction, List<BoolExpr> elems) {
        this.conjunction = conjunction;
        this.elems = elems;
    }

    public boolean isConjunction() {
        return conjunction;
    }

    public List<BoolExpr> getElems() {
        return elems;
    }

    @Override
    public String toString() {
        return elems.stream().map(String::valueOf).collect(Collectors.joining(conjunction ? " & " : " | ", "(", ")"));
    }
}
