// Stand-in for the configuration library org.cardygan.config, which no registry serves (see README).
package org.cardygan.config.util;

import org.cardygan.config.Config;
import org.cardygan.config.Instance;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;

public class ConfigFactoryUtil {

    public static Config createConfig(FM fm) {
        return new Config(fm);
    }

    /**
     * A non-null parent gets the new instance as a child.
     */
    public static Instance createInstance(String name, Instance parent, Feature feature) {
        Instance ret = new Instance(name, feature);
        if (parent != null) {
            parent.getChildren().add(ret);
            ret.setParent(parent);
        }
        return ret;
    }
}
