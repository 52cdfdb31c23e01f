// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A constraint element with two operands.
 */
public abstract class BinaryExpr extends MinimalEObjectImpl.Container {
    private final EObject lhs;
    private final EObject rhs;

    protected BinaryExpr(EObject lhs, EObject rhs) {
        this.lhs = lhs;
        this.rhs = rhs;
    }

    public EObject getLhs() {
        return lhs;
    }

    public EObject getRhs() {
        return rhs;
    }
}
