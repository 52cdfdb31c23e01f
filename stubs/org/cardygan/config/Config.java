// Stand-in for the configuration library org.cardygan.config, which no registry serves (see README).
package org.cardygan.config;

import org.cardygan.fm.FM;

/**
 * A configuration of a feature model: a tree of feature instances below its root instance.
 */
public class Config {
    private final FM fm;
    private Instance root;

    public Config(FM fm) {
        this.fm = fm;
    }

    public FM getFm() {
        return fm;
    }

    public Instance getRoot() {
        return root;
    }

    public void setRoot(Instance root) {
        this.root = root;
    }
}
