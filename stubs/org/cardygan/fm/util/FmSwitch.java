// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm.util;

import org.cardygan.fm.And;
import org.cardygan.fm.ArithVar;
import org.cardygan.fm.BiImpl;
import org.cardygan.fm.BoolVar;
import org.cardygan.fm.DoubleParam;
import org.cardygan.fm.Eq;
import org.cardygan.fm.Geq;
import org.cardygan.fm.Gt;
import org.cardygan.fm.Impl;
import org.cardygan.fm.IntParam;
import org.cardygan.fm.Leq;
import org.cardygan.fm.Lt;
import org.cardygan.fm.Mult;
import org.cardygan.fm.Neg;
import org.cardygan.fm.Not;
import org.cardygan.fm.Or;
import org.cardygan.fm.Sum;
import org.cardygan.fm.Xor;
import org.eclipse.emf.ecore.EObject;

/**
 * Calls the case method that matches an element's class; a case that is not overridden, or that
 * returns null, falls to {@link #defaultCase(EObject)}.
 */
public class FmSwitch<T> {

    /**
     * A null element passes no instanceof test and reaches defaultCase, giving null in this stub,
     * unlike a generated EMF switch, whose doSwitch calls eClass() on the element and so throws a
     * NullPointerException.
     */
    public T doSwitch(EObject object) {
        T result = null;
        if (object instanceof And e) result = caseAnd(e);
        else if (object instanceof Or e) result = caseOr(e);
        else if (object instanceof Impl e) result = caseImpl(e);
        else if (object instanceof BiImpl e) result = caseBiImpl(e);
        else if (object instanceof Xor e) result = caseXor(e);
        else if (object instanceof Not e) result = caseNot(e);
        else if (object instanceof Eq e) result = caseEq(e);
        else if (object instanceof Geq e) result = caseGeq(e);
        else if (object instanceof Gt e) result = caseGt(e);
        else if (object instanceof Leq e) result = caseLeq(e);
        else if (object instanceof Lt e) result = caseLt(e);
        else if (object instanceof Sum e) result = caseSum(e);
        else if (object instanceof Mult e) result = caseMult(e);
        else if (object instanceof Neg e) result = caseNeg(e);
        else if (object instanceof BoolVar e) result = caseBoolVar(e);
        else if (object instanceof ArithVar e) result = caseArithVar(e);
        else if (object instanceof IntParam e) result = caseIntParam(e);
        else if (object instanceof DoubleParam e) result = caseDoubleParam(e);
        return result != null ? result : defaultCase(object);
    }

    public T caseAnd(And object) { return null; }
    public T caseOr(Or object) { return null; }
    public T caseImpl(Impl object) { return null; }
    public T caseBiImpl(BiImpl object) { return null; }
    public T caseXor(Xor object) { return null; }
    public T caseNot(Not object) { return null; }
    public T caseEq(Eq object) { return null; }
    public T caseGeq(Geq object) { return null; }
    public T caseGt(Gt object) { return null; }
    public T caseLeq(Leq object) { return null; }
    public T caseLt(Lt object) { return null; }
    public T caseSum(Sum object) { return null; }
    public T caseMult(Mult object) { return null; }
    public T caseNeg(Neg object) { return null; }
    public T caseBoolVar(BoolVar object) { return null; }
    public T caseArithVar(ArithVar object) { return null; }
    public T caseIntParam(IntParam object) { return null; }
    public T caseDoubleParam(DoubleParam object) { return null; }

    public T defaultCase(EObject object) {
        return null;
    }
}
