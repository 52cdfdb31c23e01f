/*
 * Tests reading performance influence models from pim.log against the Car model. The checks cover
 * each model's term weights and the feature and attribute counts of one term. They also check that
 * CSV scaling divides the weights of terms containing a scaled attribute, and that scaling refuses
 * an unknown attribute or a factor of zero.
 */
package org.evvivex.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.evvivex.CarModel;
import org.evvivex.model.AttributeScaling;
import org.evvivex.model.PerformanceInfluenceModel;
import org.evvivex.model.PerformanceInfluenceTerm;
import org.junit.jupiter.api.Test;

class SplConquererLogFileReaderTest {

    private final CarModel m = new CarModel();
    /**
     * Loaded from the test classpath.
     */
    private final URL log = getClass().getResource("/pim.log");

    private static List<List<Double>> weights(List<PerformanceInfluenceModel> pims) {
        return pims.stream().map(pim -> pim.getTerms().stream().map(PerformanceInfluenceTerm::getWeight)
            .collect(Collectors.toList())).collect(Collectors.toList());
    }

    @Test
    void readsSecondBlockWithoutZeroWeightTerms() throws Exception {
        List<PerformanceInfluenceModel> pims = SplConquererLogFileReader.readFromUrl(log, m.fm);

        // The reader yields two models, with four and two terms, and drops terms of weight zero.
        assertEquals(List.of(List.of(4.0, 3.0, 1.0, -1.0), List.of(10.0, 6.0)), weights(pims));
        // The fourth term is Electric times range, with weight -1.
        PerformanceInfluenceTerm term = pims.get(0).getTerms().get(3);
        assertEquals(Map.of(m.electric, 1), term.getFeatures());
        assertEquals(Map.of(m.range, 1), term.getAttributes());
    }

    @Test
    void scalingFromCsvDividesWeightsOfTermsWithTheAttribute() throws Exception {
        File csv = new File(getClass().getResource("/scaling.csv").toURI());
        AttributeScaling scaling = AttributeScaling.readFromCsv(m.fm, csv);

        List<PerformanceInfluenceModel> pims = SplConquererLogFileReader.readFromUrl(log, m.fm, scaling);

        // Terms containing a scaled attribute have their weights divided: -1 becomes -0.5 and 10
        // becomes 5, while the others stay the same.
        assertEquals(List.of(List.of(4.0, 3.0, 1.0, -0.5), List.of(5.0, 6.0)), weights(pims));
    }

    @Test
    void scalingRefusesUnknownAttributeAndFactorZero() {
        // "weight" names no attribute of the Car model, and a factor of 0 is refused as well.
        assertThrows(IllegalStateException.class, () -> AttributeScaling.readFromMap(m.fm, Map.of("weight", 2)));
        assertThrows(IllegalStateException.class, () -> AttributeScaling.readFromMap(m.fm, Map.of("range", 0)));
    }
}
