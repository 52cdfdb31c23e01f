// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

public class Int extends Domain<Integer> {
    public Int(int lb, int ub) {
        super(lb, ub);
    }
}
