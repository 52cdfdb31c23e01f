// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

import java.util.List;
import java.util.stream.Collectors;

public class Sum implements ArithExpr {
    private final List<ArithExpr> elems;

    public Sum(List<ArithExpr> elems) {
        this.elems = elems;
    }

    public List<ArithExpr> getElems() {
        return elems;
    }

    @Override
    public String toString() {
        return elems.stream().map(String::valueOf).collect(Collectors.joining(" + ", "(", ")"));
    }
}
