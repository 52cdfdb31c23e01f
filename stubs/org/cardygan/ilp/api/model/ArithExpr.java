// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

/**
 * A linear arithmetic expression over the variables of a {@link Model}.
 */
public interface ArithExpr {
}
