// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

import org.eclipse.emf.ecore.EObject;

public class Leq extends BinaryExpr {
    public Leq(EObject lhs, EObject rhs) {
        super(lhs, rhs);
    }
}
