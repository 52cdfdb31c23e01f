// Stand-in for the configuration library org.cardygan.config, which no registry serves (see README).
package org.cardygan.config;

public class ConfigFactory {
    public static final ConfigFactory eINSTANCE = new ConfigFactory();

    public IntAttrInst createIntAttrInst() {
        return new IntAttrInst();
    }

    public RealAttrInst createRealAttrInst() {
        return new RealAttrInst();
    }
}
