// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * A constraint element that stands for a {@link Feature} or an {@link Attribute}.
 */
public abstract class VarRef extends MinimalEObjectImpl.Container {
    private final Object ref;

    protected VarRef(Object ref) {
        this.ref = ref;
    }

    public Object getRef() {
        return ref;
    }
}
