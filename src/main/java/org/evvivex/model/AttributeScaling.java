/*
 * Maps feature model attributes to positive integer scaling factors, built either from a
 * name-to-factor map or from a semicolon-separated CSV file. Both readers resolve each name
 * against the feature model and reject unknown names and factors of zero or below with an
 * IllegalStateException. Attributes without an entry simply have no scaling, which getScaling
 * reports as an empty Optional.
 */
package org.evvivex.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.cardygan.fm.Attribute;
import org.cardygan.fm.FM;
import org.cardygan.fm.util.FmUtil;

public class AttributeScaling {
    private final Map<Attribute, Integer> attributeScalingMap;

    private AttributeScaling(Map<Attribute, Integer> attributeScalingMap) {
        this.attributeScalingMap = attributeScalingMap;
    }

    /**
     * Each name must match an attribute of the model; if two names resolve to the same attribute,
     * the one iterated last wins.
     */
    public static AttributeScaling readFromMap(FM fm, Map<String, Integer> map) {
        Map<Attribute, Integer> attributeScalingMap = new HashMap<>();
        for (String key: map.keySet()) {
            Attribute attr = FmUtil.findAttributeByName(fm, key)
                    .orElseThrow(() -> new IllegalStateException("Could not find attribute with name " + key));
            // The value is unboxed, so a null factor in the map throws a NullPointerException.
            int scalingFactor = map.get(key);
            if (scalingFactor <= 0) {
                throw new IllegalStateException("Scaling factor of attribute " + key + " must be greater than 0.");
            }
            attributeScalingMap.put(attr, scalingFactor);
        }
        return new AttributeScaling(attributeScalingMap);
    }

    /**
     * Expects a header line, then one "name;factor" line per attribute; for example "weight;10"
     * maps the attribute named weight to 10.
     */
    public static AttributeScaling readFromCsv(FM fm, File csvFile) {
        Map<Attribute, Integer> attributeScalingMap = new HashMap<>();
        try (BufferedReader scalingReader = new BufferedReader(new FileReader(csvFile))) {
            String line = null;
            // The first line is always skipped, even if it holds data; an empty or header-only
            // file yields an empty scaling.
            scalingReader.readLine(); // dismiss first line (header)
            while ((line = scalingReader.readLine()) != null) {
                // Only the first two fields are read and extra columns are ignored; a line without
                // a semicolon fails on index 1, and a non-numeric factor throws
                // NumberFormatException.
                String attrName = line.split(";")[0];
                Attribute attr = FmUtil.findAttributeByName(fm, attrName)
                        .orElseThrow(() -> new IllegalStateException("Could not find attribute with name " + attrName));
                int scalingFactor = Integer.parseInt(line.split(";")[1]);
                if (scalingFactor <= 0) {
                    throw new IllegalStateException("Scaling factor of attribute " + attrName + " must be greater than 0.");
                }
                // A repeated attribute name overwrites the factor from the earlier line.
                attributeScalingMap.put(attr, scalingFactor);
            }
        } catch (IOException e) {
            // The IOException is replaced by an exception with a fixed message that has no file
            // name and no cause attached.
            throw new IllegalStateException("Could not read csv file");
        }
        return new AttributeScaling(attributeScalingMap);
    }

    public static AttributeScaling empty() {
        return new AttributeScaling(new HashMap<>());
    }

    public Optional<Integer> getScaling(Attribute attribute) {
        if (attributeScalingMap.containsKey(attribute)) {
            return Optional.of(attributeScalingMap.get(attribute));
        }
        return Optional.empty();
    }

    /**
     * Returns the internal map itself, so changes made by the caller change this scaling.
     */
    public Map<Attribute, Integer> getScalingMap() {
        return attributeScalingMap;
    }

    public boolean hasScaling(Attribute attribute) {
        return this.attributeScalingMap.containsKey(attribute);
    }
}
