/*
 * Holds one weighted product term of a performance influence model: a weight plus the features and
 * attributes it multiplies, each with an integer count. The constructor requires at least one
 * feature or attribute, and toString renders the term as a product for display.
 */
package org.evvivex.model;

import java.util.Map;
import java.util.stream.Collectors;

import org.cardygan.fm.Attribute;
import org.cardygan.fm.Feature;
import org.cardygan.util.AssertUtil;

public class PerformanceInfluenceTerm {
    private final double weight;
    private final Map<Feature, Integer> features;
    private final Map<Attribute, Integer> attributes;

    public PerformanceInfluenceTerm(double weight, Map<Feature, Integer> features, Map<Attribute, Integer> attributes) {
        // Both maps must be non-null; a term with neither features nor attributes is rejected.
        AssertUtil.trueOrFail("Term must have at least one feature or attribute.",
                features.size() + attributes.size() > 0);
        this.weight = weight;
        this.features = features;
        this.attributes = attributes;
    }

    public double getWeight() {
        return weight;
    }

    public Map<Feature, Integer> getFeatures() {
        return features;
    }

    public Map<Attribute, Integer> getAttributes() {
        return attributes;
    }

    public int getNoOfOccurrences(Feature feature) {
        // The count is unboxed, so asking for a feature that is not in the term throws a
        // NullPointerException.
        return this.features.get(feature);
    }

    @Override
    public String toString() {
        // Factors appear in map iteration order, each count appended straight after the name; for
        // weight 2.0 with feature A counted 1 and no attributes the result is "2.0 * A1 " with a
        // trailing space.
        return this.weight + (!this.features.isEmpty() ? " * " : " ") + this.features.entrySet().stream()
                .map(e -> e.getKey().getName() + e.getValue())
                .collect(Collectors.joining(" * ")) + (!this.attributes.isEmpty() ? " * " : " ")
                + this.attributes.entrySet().stream()
                .map(e -> e.getKey().getName() + e.getValue())
                .collect(Collectors.joining(" * "));
    }
}
