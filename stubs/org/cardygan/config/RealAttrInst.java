// Stand-in for the configuration library org.cardygan.config, which no registry serves (see README).
package org.cardygan.config;

public class RealAttrInst extends AttrInst {
    private double val;

    public double getVal() {
        return val;
    }

    public void setVal(double val) {
        this.val = val;
    }
}
