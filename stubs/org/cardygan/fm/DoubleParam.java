// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class DoubleParam extends MinimalEObjectImpl.Container {
    private final double val;

    public DoubleParam(double val) {
        this.val = val;
    }

    public double getVal() {
        return val;
    }
}
