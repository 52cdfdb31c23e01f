// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class IntParam extends MinimalEObjectImpl.Container {
    private final int val;

    public IntParam(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
