// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.model.bool;

import org.cardygan.ilp.api.model.ArithExpr;

/**
 * A linear relation between two arithmetic expressions: =, &lt;= or &gt;=.
 */
public class Relation implements BoolExpr {
    public enum Op {
        EQ("="), LEQ("<="), GEQ(">=");

        private final String symbol;

        Op(String symbol) {
            this.symbol = symbol;
        }
    }

    private final ArithExpr lhs;
    private final Op op;
    private final ArithExpr rhs;

    public Relation(ArithExpr lhs, Op op, ArithExpr rhs) {
        this.lhs = lhs;
        this.op = op;
        this.rhs = rhs;
    }

    public ArithExpr getLhs() {
        return lhs;
    }

    public Op getOp() {
        return op;
    }

    public ArithExpr getRhs() {
        return rhs;
    }

    @Override
    public String toString() {
        return lhs + " " + op.symbol + " " + rhs;
    }
}
