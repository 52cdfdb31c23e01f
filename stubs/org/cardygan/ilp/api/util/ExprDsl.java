// Stand-in for the ILP library org.cardygan.ilp, which no registry serves (see README).
package org.cardygan.ilp.api.util;

import java.util.List;

import org.cardygan.ilp.api.model.ArithExpr;
import org.cardygan.ilp.api.model.Param;
import org.cardygan.ilp.api.model.Sum;
import org.cardygan.ilp.api.model.bool.BoolExpr;
import org.cardygan.ilp.api.model.bool.Junction;
import org.cardygan.ilp.api.model.bool.Not;
import org.cardygan.ilp.api.model.bool.Relation;

/**
 * Short forms for building expressions; implication, equivalence and xor are written with and,
 * or and not.
 */
public class ExprDsl {

    public static Param p(int val) {
        return new Param(val);
    }

    public static Param p(double val) {
        return new Param(val);
    }

    public static BoolExpr eq(ArithExpr lhs, ArithExpr rhs) {
        return new Relation(lhs, Relation.Op.EQ, rhs);
    }

    public static BoolExpr leq(ArithExpr lhs, ArithExpr rhs) {
        return new Relation(lhs, Relation.Op.LEQ, rhs);
    }

    public static BoolExpr geq(ArithExpr lhs, ArithExpr rhs) {
        return new Relation(lhs, Relation.Op.GEQ, rhs);
    }

    public static BoolExpr and(BoolExpr lhs, BoolExpr rhs) {
        return new Junction(true, List.of(lhs, rhs));
    }

    public static BoolExpr or(BoolExpr lhs, BoolExpr rhs) {
        return new Junction(false, List.of(lhs, rhs));
    }

    public static BoolExpr not(BoolExpr elem) {
        return new Not(elem);
    }

    public static BoolExpr impl(BoolExpr lhs, BoolExpr rhs) {
        return or(not(lhs), rhs);
    }

    public static BoolExpr bi_impl(BoolExpr lhs, BoolExpr rhs) {
        return and(impl(lhs, rhs), impl(rhs, lhs));
    }

    public static BoolExpr xor(BoolExpr lhs, BoolExpr rhs) {
        return not(bi_impl(lhs, rhs));
    }

    public static ArithExpr sum(List<ArithExpr> elems) {
        return new Sum(elems);
    }

    public static ArithExpr sum(ArithExpr lhs, ArithExpr rhs) {
        return new Sum(List.of(lhs, rhs));
    }
}
