// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A constraint element with one operand.
 */
public abstract class UnaryExpr extends MinimalEObjectImpl.Container {
    private final EObject elem;

    protected UnaryExpr(EObject elem) {
        this.elem = elem;
    }

    public EObject getElem() {
        return elem;
    }
}
