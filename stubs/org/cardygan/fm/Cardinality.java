// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

/**
 * An interval of counts; an upper bound of -1 means unbounded.
 */
public class Cardinality {
    private final int lowerBound;
    private final int upperBound;

    public Cardinality(int lowerBound, int upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public int getLowerBound() {
        return lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }
}
