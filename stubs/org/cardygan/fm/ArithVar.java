// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

public class ArithVar extends VarRef {
    public ArithVar(Object ref) {
        super(ref);
    }
}
