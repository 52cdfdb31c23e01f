/*
 * Checks that an exclude constraint from the root is kept by the SAT encoding.
 */
package org.evvivex.planner;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Optional;

import org.cardygan.fm.CrossTreeConstraint;
import org.cardygan.fm.CrossTreeConstraintType;
import org.evvivex.CarModel;
import org.junit.jupiter.api.Test;
import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ISolver;

class Fm2SatTransformerTest {

    @Test
    void keepsExcludeWhoseSourceIsTheRoot() throws Exception {
        CarModel m = new CarModel();
        m.fm.getCrossTreeConstraints().add(new CrossTreeConstraint(m.car, m.radio, CrossTreeConstraintType.EXCLUDE));
        ISolver solver = SolverFactory.newDefault();
        Fm2SatTransformer trans = new Fm2SatTransformer(m.fm, Optional.empty(), solver);

        trans.transform();

        // Assuming Radio's literal must be unsatisfiable, because the root is selected in every
        // solution and excludes Radio.
        assertFalse(solver.isSatisfiable(new VecInt(new int[] {trans.getFeatureMapping().get(m.radio)})));
    }
}
