// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model.bool;

/**
 * A boolean expression over binary variables and linear relations.
 */
public interface BoolExpr {
}
