/*
 * Contract for components that return a complete Config for a feature model, given an optional
 * partial configuration, performance influence models with weights, and an optional random seed
 * and model file; the shorter overloads omit the seed, the file or both.
 */
package org.evvivex.planner;

import java.io.File;
import java.util.Map;

import org.cardygan.config.Config;
import org.cardygan.fm.FM;
import org.evvivex.model.PerformanceInfluenceModel;

public interface Planner {

    public Config plan(FM fm, Config partialConfig,
        Map<PerformanceInfluenceModel, Double> pims, Integer randomSeed, File modelFile);

    public Config plan(FM fm, Config partialConfig,
        Map<PerformanceInfluenceModel, Double> pims, File modelFile);

    public Config plan(FM fm, Config partialConfig,
        Map<PerformanceInfluenceModel, Double> pims, Integer randomSeed);

    public Config plan(FM fm, Config partialConfig,
        Map<PerformanceInfluenceModel, Double> pims);

}
