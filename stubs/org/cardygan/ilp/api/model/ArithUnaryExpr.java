// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model;

/**
 * A variable or a parameter: what a {@link Mult} multiplies.
 */
public interface ArithUnaryExpr extends ArithExpr {
}
