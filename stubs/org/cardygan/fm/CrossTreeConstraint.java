// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

public class CrossTreeConstraint {
    private final Feature source;
    private final Feature target;
    private final CrossTreeConstraintType type;

    public CrossTreeConstraint(Feature source, Feature target, CrossTreeConstraintType type) {
        this.source = source;
        this.target = target;
        this.type = type;
    }

    public Feature getSource() {
        return source;
    }

    public Feature getTarget() {
        return target;
    }

    public CrossTreeConstraintType getType() {
        return type;
    }
}
