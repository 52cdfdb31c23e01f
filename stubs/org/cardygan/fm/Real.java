// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

public class Real extends Domain<Double> {
    public Real(double lb, double ub) {
        super(lb, ub);
    }
}
