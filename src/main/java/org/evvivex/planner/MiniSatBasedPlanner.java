/*
 * Finds a valid configuration of a feature model by running an external MiniSat executable. It
 * encodes the model and the optional partial configuration as clauses with Fm2SatTransformer and
 * writes them as a DIMACS file, then runs MiniSat on it. MiniSat's result file is parsed back into
 * a Config through FmUtils.getConfig. On success a SatSolverFinishedEvent carrying the elapsed
 * time is fired on the event bus. Every overload delegates to the five-argument plan, and the
 * MINISAT_EXEC_PATH environment variable must be set before any call.
 */
package org.evvivex.planner;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.io.IoBuilder;
import org.cardygan.config.Config;
import org.cardygan.fm.FM;
import org.evvivex.event.EventBus;
import org.evvivex.event.SatSolverFinishedEvent;
import org.evvivex.model.PerformanceInfluenceModel;
import org.evvivex.util.FmUtils;
import org.evvivex.util.ProcessUtils;
import org.sat4j.tools.DimacsStringSolver;

public class MiniSatBasedPlanner implements Planner {

    /**
     * Name of the environment variable read on every call to locate the MiniSat binary; a missing
     * variable fails before any encoding work is done.
     */
    private static final String MINISAT_EXEC_PATH_ENV = "MINISAT_EXEC_PATH";

    private final EventBus bus;

    public MiniSatBasedPlanner(EventBus bus) {
        this.bus = bus;
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims,
        Integer randomSeed, File modelFile) {
        // The timer starts before encoding, so the reported duration covers clause generation,
        // file writing, the external process and result parsing.
        long startTime = System.nanoTime();

        // Determine path to minisat executable
        if (System.getenv(MINISAT_EXEC_PATH_ENV) == null) {
            throw new IllegalStateException("Environment variable " + MINISAT_EXEC_PATH_ENV
                + " not set. Path must point to minisat executable (e.g., /usr/local/bin/minisat).");
        }
        String minisatExec = System.getenv(MINISAT_EXEC_PATH_ENV);

        // Generate DIMACS text
        DimacsStringSolver solver = new DimacsStringSolver();
        Fm2SatTransformer trans = new Fm2SatTransformer(fm, Optional.ofNullable(partialConfig),
            solver);
        trans.transform();

        // The DIMACS header line "p cnf <variables> <clauses>" must come first; for example 12
        // variables and 30 clauses give "p cnf 12 30", followed by the clause lines the string
        // solver collected.
        String cnf = "p cnf " + trans.getNoOfVars() + " " + solver.nConstraints() + "\n";
        cnf += solver.getOut().toString().trim();

        // Execute minisat
        File tempCnfFile = null;
        File tempResFile = null;

        try {
            tempCnfFile = File.createTempFile("sat-", ".cnf");
            // Both files are marked deleteOnExit as a fallback, and the finally block also deletes
            // them when the call ends.
            tempResFile = File.createTempFile("ouput-", "");
            tempCnfFile.deleteOnExit();
            tempResFile.deleteOnExit();

            PrintWriter out = new PrintWriter(tempCnfFile);
            out.println(cnf);
            out.close();

            String cnfFile = tempCnfFile.toString();
            String resFile = tempResFile.toString();

            // The seed is passed as "-rnd-seed=<n>" only when a seed is given and the OS name does
            // not contain "win"; otherwise MiniSat runs with its default seed and just the input
            // and result file arguments.
            List<String> commandAndArgs = randomSeed != null && !isWindows()
                ? Arrays.asList(minisatExec, "-rnd-seed=" + randomSeed, cnfFile, resFile)
                : Arrays.asList(minisatExec, cnfFile, resFile);

            ProcessBuilder ps = new ProcessBuilder(commandAndArgs);

            // Standard output of the process goes to the log at INFO and standard error at ERROR,
            // both under this class's logger.
            PrintStream stdoutlogger =
                IoBuilder.forLogger(getClass()).setLevel(Level.INFO).buildPrintStream();
            PrintStream stderrlogger =
                IoBuilder.forLogger(getClass()).setLevel(Level.ERROR).buildPrintStream();

            Process pr = ps.start();
            ProcessUtils.redirectOutputStreams(pr, stdoutlogger, stderrlogger);
            // Blocking until the process ends ensures the result file is complete before it is
            // read below.
            pr.waitFor();

            // Parse output file
            List<String> lines = Files.readAllLines(Paths.get(resFile), StandardCharsets.UTF_8);
            if (lines.isEmpty()) {
                throw new IllegalStateException("Could not read output file of minisat");
            }
            // The first line of the result file is the verdict; any text other than exactly "SAT"
            // falls through to the "Could not find valid configuration" exception after the files
            // are deleted.
            boolean satisfiable = lines.get(0).equals("SAT");

            if (satisfiable) {
                if (lines.size() < 2) {
                    throw new IllegalStateException("Unknown format of minisat output file.");
                }

                String resLine = lines.get(1);

                // The second line holds signed variable numbers separated by single spaces, with a
                // trailing 0; for example "1 -2 3 0" becomes {1, -2, 3, 0}, where a negative value
                // means the variable is false.
                int res[] = Arrays.stream(resLine.split(" ")).mapToInt(Integer::parseInt).toArray();
                Config config = FmUtils.getConfig(fm, trans.getFeatureMapping(), res);

                // The event is fired only on the satisfiable path, so failed runs report no
                // duration.
                long duration = System.nanoTime() - startTime;
                bus.fireEvent(new SatSolverFinishedEvent(duration));

                return config;
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not find valid executable in path "
                + MINISAT_EXEC_PATH_ENV + ". Example path: /usr/local/bin/minisat.");
        } catch (InterruptedException e) {
            throw new IllegalStateException("Minisat process was unexpectedly interrupted.");
        } finally {
            if (tempCnfFile != null) {
                tempCnfFile.delete();
            }
            if (tempResFile != null) {
                tempResFile.delete();
            }
        }

        // Reached only when the result file does not start with "SAT", for instance when the
        // formula is unsatisfiable.
        throw new IllegalStateException("Could not find valid configuration.");
    }

    private static boolean isWindows() {
        // The OS name is matched case-insensitively against "win"; this decides whether the seed
        // argument is added above.
        String operatingSystem = System.getProperty("os.name").toLowerCase();
        return operatingSystem.indexOf("win") >= 0;
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims,
        File modelFile) {
        // The remaining overloads fill the omitted seed or model file with null and delegate to
        // the full plan method.
        return plan(fm, partialConfig, pims, null, modelFile);
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims,
        Integer randomSeed) {
        return plan(fm, partialConfig, pims, randomSeed, null);
    }

    @Override
    public Config plan(FM fm, Config partialConfig, Map<PerformanceInfluenceModel, Double> pims) {
        return plan(fm, partialConfig, pims, null, null);
    }

}
