package org.evvivex.util;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.cardygan.fm.Attribute;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;
import org.cardygan.fm.util.FmUtil;
import org.evvivex.model.AttributeScaling;
import org.evvivex.model.PerformanceInfluenceModel;
import org.evvivex.model.PerformanceInfluenceTerm;

/**
 * Extracts terms from SPLConqueror log files and stores them as a list of {@link PerformanceInfluenceModel}s.
 */
public class SplConquererLogFileReader {


    /**
     * Matches lines that start with one or more digits and a semicolon, e.g. "3;1.5*a+2*b". The
     * whole line must match, because String.matches anchors at both ends.
     */
    private static final String CSV_LINE_PATTERN = "^\\d+;.*$";

    /**
     * Reads the performance influence models from a given infix Spl Conquerer Log file described by a URL. No
     * attribute scaling is applied.
     *
     * @param splConquerorLogFile the SPL Conquerorfile associated with the SPL
     * @param fm                  the feature model associated with the SPL
     * @return the performance influence models read from the file
     * @throws IOException        if there is an I/O Exception
     * @throws URISyntaxException if the given {@link URL} violates RFC 2396
     */
    public static List<PerformanceInfluenceModel> readFromUrl(URL splConquerorLogFile, FM fm)
        throws IOException, URISyntaxException {
        File file = new File(splConquerorLogFile.toURI());
        return readFromFile(file, fm, null);
    }

    /**
     * Reads the performance influence models from a given infix Spl Conquerer Log file. No attribute scaling is
     * applied.
     *
     * @param file the SPL Conquerorfile associated with the SPL
     * @param fm   the feature model associated with the SPL
     * @return the performance influence models read from the file
     * @throws IOException if there is an I/O Exception
     */
    public static List<PerformanceInfluenceModel> readFromFile(File file, FM fm)
        throws IOException {
        return readFromFile(file, fm, null);
    }

    /**
     * Reads the performance influence models from a given infix Spl Conquerer Log file described by an URL. According
     * to a provided {@link AttributeScaling}, the weight of each term is divided through the scaling factor of the
     * attributes it contains.
     *
     * @param splConquerorLogFile the SPL Conquerorfile associated with the SPL
     * @param fm                  the feature model associated with the SPL
     * @param scaling             defines the scaling for the given attributes
     * @return the performance influence models read from the file
     * @throws IOException        if there is an I/O Exception
     * @throws URISyntaxException if the given {@link URL} violates RFC 2396
     */
    public static List<PerformanceInfluenceModel> readFromUrl(URL splConquerorLogFile, FM fm, AttributeScaling scaling)
        throws IOException, URISyntaxException {
        File file = new File(splConquerorLogFile.toURI());
        return readFromFile(file, fm, scaling);
    }

    /**
     * Reads the performance influence models from a given infix Spl Conquerer Log file. According to a provided
     * {@link AttributeScaling}, the weight of each term is divided through the scaling factor of the attributes it
     * contains.
     *
     * @param file    the SPL Conquerorfile associated with the SPL
     * @param fm      the feature model associated with the SPL
     * @param scaling defines the scaling for the given attributes
     * @return the performance influence models read from the file
     * @throws IOException if there is an I/O Exception
     */
    public static List<PerformanceInfluenceModel> readFromFile(File file, FM fm, AttributeScaling scaling)
        throws IOException {

        List<String> dataLines = extractCsvLines(file);
        return dataLines.stream()
            .map(dataLine -> extractPerformanceInfluenceModel(dataLine, fm, scaling)).collect(Collectors.toList());
    }

    /**
     * Returns the number of lines that contain data in the given SPL Conquerer file
     *
     * @param file the SPL Conquerorfile associated with the SPL
     * @return the number of lines that contain data
     * @throws IOException if there is an I/O Exception
     */
    public static int getCsvLineCount(File file) throws IOException {
        return extractCsvLines(file).size();
    }

    /**
     * Extracts the lines of the given SPL Conquerer file that contain data. These are the lines of the second block of
     * lines starting with digits followed by a semicolon.
     *
     * @param file the SPL Conquerorfile associated with the SPL
     * @return a list of the lines that contain data
     * @throws IOException if there is an I/O Exception
     */
    private static List<String> extractCsvLines(File file) throws IOException {
        List<String> lines = FileUtils.readLines(file);
        List<String> numberLines = lines.stream().filter(s -> s.matches(CSV_LINE_PATTERN)).collect(Collectors.toList());

        // The data is taken to sit in the second of two equally long blocks of numbered lines.
        // With 10 matching lines, lines 5 to 9 are kept. With an odd count such as 7, the last
        // line is dropped and lines 3 to 5 are kept.
        int csvLineCount = numberLines.size() / 2;
        int startIndexOfSecondCsvBlock = csvLineCount;
        // The result is a view backed by numberLines, not a copy. A file with no matching lines
        // gives an empty list and therefore an empty result.
        return numberLines.subList(startIndexOfSecondCsvBlock, startIndexOfSecondCsvBlock + csvLineCount);
    }

    /**
     * Extracts a single PerformanceInfluenceModel from a given CSV Line
     *
     * @param csvDataLine the line that contains the data and is to be parsed
     * @param fm          the feature model associated with the given SPL Conquerer file
     * @param scaling     the {@link AttributeScaling} for this file
     * @return a complete PerformanceInfluenceModel that was extracted from the given line
     * @throws IndexOutOfBoundsException,NumberFormatException if the parsing of the line does not work properly
     */
    private static PerformanceInfluenceModel extractPerformanceInfluenceModel(String csvDataLine, FM fm, AttributeScaling scaling) {

        // split into individual terms
        String function = csvDataLine.split(";")[1].replaceAll("\\s+", "");
        // Whitespace has already been removed, so a term like "2.5*a*b" splits cleanly. A minus
        // sign is not a separator, so a negative weight such as "-3" must be part of its own
        // term's leading factor.
        List<String> termsRaw = Arrays.asList(function.split("\\+"));
        List<List<String>> termsSeparated = new ArrayList<List<String>>();
        for (String term : termsRaw) {
            termsSeparated.add(Arrays.asList(term.split("\\*")));
        }

        // separate into Strings with Features or Attributes
        List<Double> weights = new ArrayList<Double>();
        List<List<String>> featureStrings = new ArrayList<List<String>>();
        for (List<String> term : termsSeparated) {
            // mandatory, the weight of the term
            Iterator<String> it = term.iterator();
            List<String> featureList = new ArrayList<String>();
            // The first factor of every term is parsed as its weight. A term that begins with a
            // feature name instead of a number throws NumberFormatException and aborts the whole
            // file.
            weights.add(Double.parseDouble(it.next()));
            // there might be more features or attributes
            while (it.hasNext()) {
                featureList.add(it.next());
            }
            featureStrings.add(featureList);
        }

        // get all features and Attributes of feature model
        List<Feature> features = FmUtil.getAllFeatures(fm);

        // prepare a map with features and attributes
        HashMap<String, Feature> featureStringMap = new HashMap<String, Feature>();
        // Features and attributes are keyed only by name. If two attributes on different features
        // share a name, the one visited last wins. If a name exists as both a feature and an
        // attribute, it is treated as the feature.
        HashMap<String, Attribute> attributeStringMap = new HashMap<String, Attribute>();
        for (Feature f : features) {
            featureStringMap.put(f.getName(), f);
            for (Attribute attr : f.getAttributes()) {
                attributeStringMap.put(attr.getName(), attr);
            }
        }

        List<PerformanceInfluenceTerm> terms = new ArrayList<PerformanceInfluenceTerm>();

        // create feature terms for performance terms
        for (int i = 0; i < weights.size(); i++) {
            // The maps are rebuilt for every term so that counts never leak between terms. A
            // factor that matches no feature or attribute is silently ignored.
            Map<Feature, Integer> occurrenceFeatureMap = new HashMap<Feature, Integer>();
            Map<Attribute, Integer> occurrenceAttributeMap = new HashMap<Attribute, Integer>();
            // map the factors of the term onto features and attributes
            for (String curFeature : featureStrings.get(i)) {
                // A repeated factor is stored once, with its total count. For "2*a*a", a maps to
                // 2. Calling put again for the second "a" overwrites the entry with the same
                // value.
                if (featureStringMap.containsKey(curFeature)) {
                    // count each occurrence of a feature for each influence term
                    occurrenceFeatureMap.put(featureStringMap.get(curFeature), Collections.frequency(featureStrings.get(i),
                        curFeature));
                } else if (attributeStringMap.containsKey(curFeature)) {
                    // count each occurrence of an attribute for each influence term
                    occurrenceAttributeMap.put(attributeStringMap.get(curFeature), Collections.frequency(featureStrings.get(i),
                        curFeature));
                }
            }
            // ignore terms with value 0, cause it doesn't influence anything
            if (weights.get(i) != 0) {

                // if scaling is given, scale the terms according to values
                double weight = weights.get(i);
                // With no scaling given, the factor stays at 1.0 and the weight is used unchanged.
                double scalingFactor = 1.0;

                if (scaling != null) {
                    for (Map.Entry<Attribute, Integer> e : occurrenceAttributeMap.entrySet()) {
                        Attribute a = e.getKey();
                        int noOfOccurrences = e.getValue();
                        // Each attribute contributes its scaling raised to the number of times it
                        // occurs. Example: weight 8, attribute x scaled by 2 and occurring twice
                        // gives 8 / 2^2 = 2. An attribute with no scaling counts as 1 and leaves
                        // the weight unchanged.
                        scalingFactor *= Math.pow(scaling.getScaling(a).orElse(1), noOfOccurrences);
                    }
                }
                // create PerformanceInfluenceTerm with belonging map
                PerformanceInfluenceTerm term = new PerformanceInfluenceTerm(weight / scalingFactor, occurrenceFeatureMap,
                    occurrenceAttributeMap);
                // Only terms with a non-zero weight are added, so the model can hold fewer terms
                // than the line has. A line whose weights are all zero gives a model with no
                // terms.
                terms.add(term);
            }
        }
        return new PerformanceInfluenceModel(terms);
    }

}
