// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A feature model: its root feature, its require/exclude constraints and its further constraints,
 * each a tree of the expression elements of this package.
 */
public class FM {
    private final Feature root;
    private final List<CrossTreeConstraint> crossTreeConstraints = new ArrayList<>();
    private final List<EObject> constraints = new ArrayList<>();

    public FM(Feature root) {
        this.root = root;
    }

    public Feature getRoot() {
        return root;
    }

    public List<CrossTreeConstraint> getCrossTreeConstraints() {
        return crossTreeConstraints;
    }

    public List<EObject> getConstraints() {
        return constraints;
    }
}
