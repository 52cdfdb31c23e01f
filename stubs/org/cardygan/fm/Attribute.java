// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

/**
 * An attribute of a feature; a new attribute is added to its feature's attributes.
 */
public class Attribute {
    private final String name;
    private final Domain<?> domain;

    public Attribute(Feature feature, String name, Domain<?> domain) {
        this.name = name;
        this.domain = domain;
        feature.getAttributes().add(this);
    }

    public String getName() {
        return name;
    }

    public Domain<?> getDomain() {
        return domain;
    }
}
