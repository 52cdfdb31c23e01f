// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.cardygan.fm.Attribute;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;

public class FmUtil {

    /**
     * Every feature of the model, each parent before its children.
     */
    public static List<Feature> getAllFeatures(FM fm) {
        List<Feature> ret = new ArrayList<>();
        ret.add(fm.getRoot());
        for (int i = 0; i < ret.size(); i++) {
            ret.addAll(ret.get(i).getChildren());
        }
        return ret;
    }

    public static Optional<Attribute> findAttributeByName(FM fm, String name) {
        return getAllFeatures(fm).stream()
            .flatMap(f -> f.getAttributes().stream())
            .filter(a -> a.getName().equals(name))
            .findFirst();
    }
}
