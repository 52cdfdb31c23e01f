// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

import org.cardygan.ilp.api.model.bool.BoolExpr;

/**
 * A 0/1 variable; as a boolean expression it is true when it is 1.
 */
public class BinaryVar extends Var implements BoolExpr {
    BinaryVar(String name) {
        super(name, 0, 1, true);
    }
}
