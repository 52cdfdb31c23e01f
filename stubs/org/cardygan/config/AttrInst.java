// Stand-in for the configuration library org.cardygan.config, which no registry serves (see README).
package org.cardygan.config;

import org.cardygan.fm.Attribute;

/**
 * The value of an attribute in an instance.
 */
public abstract class AttrInst {
    private String name;
    private Attribute type;
    private Instance parent;

    public Attribute getType() {
        return type;
    }

    public void setType(Attribute type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only records the parent; the caller adds this attribute instance to the parent's attributes.
     */
    public void setParent(Instance parent) {
        this.parent = parent;
    }
}
