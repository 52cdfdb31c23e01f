// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature; a new feature is added to its parent's children. The group cardinality may be null.
 */
public class Feature {
    private final String name;
    private final Feature parent;
    private final Cardinality featureInstanceCardinality;
    private final List<Feature> children = new ArrayList<>();
    private final List<Attribute> attributes = new ArrayList<>();
    private Cardinality groupTypeCardinality;

    public Feature(String name, Feature parent, Cardinality featureInstanceCardinality) {
        this.name = name;
        this.parent = parent;
        this.featureInstanceCardinality = featureInstanceCardinality;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getName() {
        return name;
    }

    public Feature getParent() {
        return parent;
    }

    public List<Feature> getChildren() {
        return children;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public Cardinality getFeatureInstanceCardinality() {
        return featureInstanceCardinality;
    }

    public Cardinality getGroupTypeCardinality() {
        return groupTypeCardinality;
    }

    public void setGroupTypeCardinality(Cardinality groupTypeCardinality) {
        this.groupTypeCardinality = groupTypeCardinality;
    }

    /**
     * This stand-in models group type cardinalities only.
     */
    public Cardinality getGroupInstanceCardinality() {
        return null;
    }
}
