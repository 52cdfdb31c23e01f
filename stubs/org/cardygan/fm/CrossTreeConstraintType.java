// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

public enum CrossTreeConstraintType {
    REQUIRE,
    EXCLUDE
}
