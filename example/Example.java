/*
 * Plans a configuration of a small database feature model that must contain Compression. The code
 * builds the feature tree and one exclude constraint, then a partial configuration holding only
 * the root and Compression. It reads one performance influence model from a log file and hands it
 * to Evvivex with weight 1.0. It then prints every feature with its selection flag and every
 * chosen integer attribute value.
 */
import java.io.File;
import java.util.Map;

import org.cardygan.config.Config;
import org.cardygan.config.util.ConfigFactoryUtil;
import org.cardygan.fm.Attribute;
import org.cardygan.fm.Cardinality;
import org.cardygan.fm.CrossTreeConstraint;
import org.cardygan.fm.CrossTreeConstraintType;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;
import org.cardygan.fm.Int;
import org.evvivex.Evvivex;
import org.evvivex.model.PerformanceInfluenceModel;
import org.evvivex.util.FmUtils;
import org.evvivex.util.SplConquererLogFileReader;

/**
 * Plans the fastest configuration of a small database feature model that uses compression.
 * Run with: mvn -q compile exec:exec
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Feature db = new Feature("Db", null, new Cardinality(1, 1));
        // Db's children form a group of cardinality 1..-1, the same form CarModel uses for its OR
        // group.
        db.setGroupTypeCardinality(new Cardinality(1, -1));
        Feature storage = new Feature("Storage", db, new Cardinality(1, 1));
        // Storage is mandatory and its group is 1..1, so exactly one of InMemory and Disk is
        // chosen.
        storage.setGroupTypeCardinality(new Cardinality(1, 1));
        Feature inMemory = new Feature("InMemory", storage, new Cardinality(0, 1));
        new Feature("Disk", storage, new Cardinality(0, 1));
        Feature cache = new Feature("Cache", db, new Cardinality(0, 1));
        new Attribute(cache, "cacheSize", new Int(1, 64));
        Feature compression = new Feature("Compression", db, new Cardinality(0, 1));
        FM fm = new FM(db);
        // The context below fixes Compression, and InMemory excludes it, so the 1..1 Storage group
        // leaves Disk as the only choice.
        fm.getCrossTreeConstraints().add(
            new CrossTreeConstraint(inMemory, compression, CrossTreeConstraintType.EXCLUDE));

        // The context: compression must be used
        Config context = ConfigFactoryUtil.createConfig(fm);
        // The context's root instance must be of the root feature; nested instances must follow
        // the feature tree, as SatPlanningTest shows.
        context.setRoot(ConfigFactoryUtil.createInstance("db", null, db));
        ConfigFactoryUtil.createInstance("compression", context.getRoot(), compression);

        // The path is resolved against the working directory, and get(0) takes the first model the
        // log yields.
        PerformanceInfluenceModel responseTime =
            SplConquererLogFileReader.readFromFile(new File("example/performance.log"), fm).get(0);
        // With a single model of weight 1.0, the minimized objective equals that model's predicted
        // value.
        Evvivex evvivex = new Evvivex.EvvivexBuilder(fm, Map.of(responseTime, 1.0)).build();
        FmUtils.FlatConfig planned = FmUtils.getFlatConfig(evvivex.plan(context));

        // Each map value is the feature's selection flag, so unselected features are printed too.
        planned.getFeatures().forEach((f, selected) -> System.out.println(f.getName() + ": " + selected));
        planned.getIntAttributes().forEach((a, val) -> System.out.println(a.getName() + " = " + val));
    }
}
