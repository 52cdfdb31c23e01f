// Stand-in for the configuration library org.cardygan.config, which no registry serves (see README).
package org.cardygan.config;

public class IntAttrInst extends AttrInst {
    private int val;

    public int getVal() {
        return val;
    }

    public void setVal(int val) {
        this.val = val;
    }
}
