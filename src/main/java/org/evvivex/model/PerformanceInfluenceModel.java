/*
 * Groups the performance influence terms that make up one model, keeping the list reference as
 * given.
 */
package org.evvivex.model;

import java.util.List;

public class PerformanceInfluenceModel {
    private final List<PerformanceInfluenceTerm> terms;

    public PerformanceInfluenceModel(List<PerformanceInfluenceTerm> terms) {
        this.terms = terms;
    }

    public List<PerformanceInfluenceTerm> getTerms() {
        return terms;
    }
}
