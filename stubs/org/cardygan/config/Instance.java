// Stand-in for the configuration library org.cardygan.config, which no registry serves (see README).
package org.cardygan.config;

import java.util.ArrayList;
import java.util.List;

import org.cardygan.fm.Feature;

/**
 * An instance of a feature with its attribute instances and child instances.
 */
public class Instance {
    private final String name;
    private final Feature type;
    private final List<AttrInst> attributes = new ArrayList<>();
    private final List<Instance> children = new ArrayList<>();
    private Instance parent;

    public Instance(String name, Feature type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Feature getType() {
        return type;
    }

    public List<AttrInst> getAttributes() {
        return attributes;
    }

    public List<Instance> getChildren() {
        return children;
    }

    /**
     * Only records the parent; the caller adds this instance to the parent's children.
     */
    public void setParent(Instance parent) {
        this.parent = parent;
    }
}
