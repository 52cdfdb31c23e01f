// Stand-in for the configuration library org.cardygan.config, which no registry serves (see README).
package org.cardygan.config.util;

import org.cardygan.config.AttrInst;
import org.cardygan.config.Config;
import org.cardygan.config.Instance;
import org.cardygan.config.IntAttrInst;
import org.cardygan.config.RealAttrInst;
import org.cardygan.fm.Domain;

public class ConfigUtil {

    /**
     * The root instance must be of the FM's root feature, every other instance of a child feature
     * of its parent instance's feature, and every attribute instance of an attribute of its
     * instance's feature, with a value within the attribute's bounds.
     */
    public static void checkConfig(Config config) throws InconsistentConfigException {
        if (config.getRoot().getType() != config.getFm().getRoot()) {
            throw new InconsistentConfigException("Root instance " + config.getRoot().getName()
                + " is not an instance of the root feature.");
        }
        checkInstance(config.getRoot());
    }

    private static void checkInstance(Instance inst) throws InconsistentConfigException {
        for (AttrInst attrInst : inst.getAttributes()) {
            String name = attrInst.getType().getName();
            if (!inst.getType().getAttributes().contains(attrInst.getType())) {
                throw new InconsistentConfigException("Attribute " + name
                    + " does not belong to the feature of instance " + inst.getName() + ".");
            }
            double val = attrInst instanceof IntAttrInst i ? i.getVal() : ((RealAttrInst) attrInst).getVal();
            Domain<?> domain = attrInst.getType().getDomain();
            if (val < domain.getBounds().getLb().doubleValue() || val > domain.getBounds().getUb().doubleValue()) {
                throw new InconsistentConfigException("Value " + val + " of attribute " + name
                    + " in instance " + inst.getName() + " is out of bounds.");
            }
        }
        for (Instance child : inst.getChildren()) {
            if (!inst.getType().getChildren().contains(child.getType())) {
                throw new InconsistentConfigException("Instance " + child.getName()
                    + " is not of a child feature of instance " + inst.getName() + ".");
            }
            checkInstance(child);
        }
    }

    public static class InconsistentConfigException extends Exception {
        public InconsistentConfigException(String message) {
            super(message);
        }
    }
}
