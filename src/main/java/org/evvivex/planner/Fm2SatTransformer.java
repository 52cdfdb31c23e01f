/*
 * Encodes a feature model, optionally narrowed by a partial configuration, as CNF clauses loaded
 * into a SAT4J solver. transform gives each feature a solver variable numbered from 1 in the order
 * FmUtil lists the features. It then builds jbool_expressions formulas for the tree edges, group
 * cardinalities, cross-tree constraints and forced features, converts their conjunction to CNF and
 * adds each conjunct as a clause. Attribute domains are only validated, not encoded. The
 * name-to-variable map is filled by transform, so getNoOfVars and getFeatureMapping depend on
 * transform having run first.
 */
package org.evvivex.planner;

import com.bpodgursky.jbool_expressions.And;
import com.bpodgursky.jbool_expressions.Expression;
import com.bpodgursky.jbool_expressions.Literal;
import com.bpodgursky.jbool_expressions.Not;
import com.bpodgursky.jbool_expressions.Or;
import com.bpodgursky.jbool_expressions.Variable;
import com.bpodgursky.jbool_expressions.rules.RuleSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.cardygan.config.Config;
import org.cardygan.fm.Attribute;
import org.cardygan.fm.CrossTreeConstraint;
import org.cardygan.fm.CrossTreeConstraintType;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;
import org.cardygan.fm.Int;
import org.cardygan.fm.Real;
import org.cardygan.fm.util.FmUtil;
import org.evvivex.util.FmUtils;
import org.sat4j.core.VecInt;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.IVecInt;

class Fm2SatTransformer {

	private final FM fm;
	private final ISolver solver;
	/**
	 * Keyed by feature name and null until transform runs; each entry pairs the symbolic variable
	 * with its solver index.
	 */
	private Map<String, Var> variables;
	private final Optional<Config> partialConfig;

	public Fm2SatTransformer(final FM fm, final Optional<Config> partialConfig, final ISolver solver) {
		this.fm = fm;
		this.solver = solver;
		this.partialConfig = partialConfig;
	}
	
	public void transform() {
	
		// handle FM structure
		final List<Feature> allFeatures = FmUtil.getAllFeatures(this.fm);
		// Reserves one solver variable per feature; indices start at 1 because a clause negates a
		// literal by flipping its sign, so 0 cannot be a variable.
		this.solver.newVar(allFeatures.size());
		int varCounter = 1;
		variables = new HashMap<String, Var>();
		for (int i = 0; i < allFeatures.size(); i++) {
			final Feature f = allFeatures.get(i);
			variables.put(f.getName(), new Var(Variable.of(f.getName()), varCounter));
			varCounter++;
		}
		final List<Expression<String>> expr = new ArrayList<Expression<String>>();
		for (final Feature f : allFeatures) {
			final Var fVar = variables.get(f.getName());
			if (f.equals(fm.getRoot())) {
				// The root is forced true; the conjunction with TRUE simplifies to the unit clause
				// root during CNF conversion.
				expr.add(And.of(fVar.oVar, Literal.getTrue()));
			} else {
				final Var parentVar = variables.get(f.getParent().getName());
				// add feature cardinalities
				if (f.getFeatureInstanceCardinality().getLowerBound() == 0) {
					expr.add(impl(fVar.oVar, parentVar.oVar));
				} else if (f.getFeatureInstanceCardinality().getLowerBound() == 1 && f.getFeatureInstanceCardinality().getUpperBound() == 1) {
					expr.add(bi_impl(fVar.oVar, parentVar.oVar));
				} // else no constraint
			}
			
			// scan attributes
			for (final Attribute attr : f.getAttributes()) {
				
				// Bounds are read as doubles for both domain kinds; for example Int 0..10 passes,
				// -1..5 or 5..3 throw, and none of them reach the solver.
				double lb, ub;
				if (attr.getDomain() instanceof Int) {
					Int attrDomain = (Int) attr.getDomain();
					lb = attrDomain.getBounds().getLb();
					ub = attrDomain.getBounds().getUb();
				} else if (attr.getDomain() instanceof Real) {
					Real attrDomain = (Real) attr.getDomain();
					lb = attrDomain.getBounds().getLb();
					ub = attrDomain.getBounds().getUb();
				} else {
					throw new IllegalStateException("Currently only attributes with integer and double domains supported.");
				}
				
				// if attribute bounds are negative or inconsistent, throw exception
				if (lb < 0) {
					throw new IllegalStateException("Lower bound of attribute " + attr.getName() + " is not allowed to be less than 0.");
				}
				if (ub < 0) {
					throw new IllegalStateException("Upper bound of attribute " + attr.getName() + " is not allowed to be less than 0. It needs to be bounded.");
				}
				if (lb > ub) {
					throw new IllegalStateException("Lower bound of attribute " + attr.getName() + " must be less than upper bound.");
				}
			}
		}
		for (final Feature feature : allFeatures) {
			// parent feature: handle group cardinality
			if (!feature.getChildren().isEmpty()) {

				final List<Var> childVars = new ArrayList<Var>();
				for (final Feature childFeature : feature.getChildren()) {
					childVars.add(variables.get(childFeature.getName()));
				}

				// determine minimum / maximum
				final int lb;
				int ub;
				// Group type cardinality wins over group instance cardinality when both are set.
				if (feature.getGroupTypeCardinality() != null) {
					lb = feature.getGroupTypeCardinality().getLowerBound();
					ub = feature.getGroupTypeCardinality().getUpperBound();
				} else if (feature.getGroupInstanceCardinality() != null) {
					lb = feature.getGroupInstanceCardinality().getLowerBound();
					ub = feature.getGroupInstanceCardinality().getUpperBound();
				} else {
					throw new NullPointerException("At least one group cardinality must be set for feature " + feature.getName() + ".");
				}
				// An upper bound of -1 means unbounded and becomes the child count, so 1..-1 with
				// three children is read as 1..3, an OR group.
				if (ub == -1) {
					ub = feature.getChildren().size();
				}
				if (ub < lb) {
					throw new IllegalStateException(
							"Upper bound of group multiplicity of feature " + feature.getName() + " must be greater than lower bound.");
				}

				final Var fVar = variables.get(feature.getName());
				final List<Variable<String>> literals = feature.getChildren().stream().map(c -> variables.get(c.getName()).oVar)
						.collect(Collectors.toList());

				// The OR test runs first, so a single child with 1..1 becomes an OR of one literal
				// and never reaches xor, which needs two literals; 0..n and 2..n groups are
				// rejected.
				if (lb == 1 && ub == feature.getChildren().size()) {
					// OR group (i.e., parent -> at least one child)
					expr.add(impl(fVar.oVar, or(literals)));
				} else if (lb == 1 && ub == 1) {
					// XOR group (i.e., parent -> exactly one child)
					expr.add(impl(fVar.oVar, xor(literals)));
				} else {
					throw new IllegalStateException("SAT encoding does only support xor- and or-groups. Parent feature " + feature.getName()
							+ " with multiplicity " + lb + ".." + ub + " is not supported.");
				}
			}
		}
		// Only REQUIRE and EXCLUDE are encoded; any other constraint type is skipped. EXCLUDE is
		// source implies not target.
		for (final CrossTreeConstraint crossTree : fm.getCrossTreeConstraints()) {
			final Var srcVar = variables.get(crossTree.getSource().getName());
			final Var trgVar = variables.get(crossTree.getTarget().getName());
			if (crossTree.getType() == CrossTreeConstraintType.REQUIRE) {
				expr.add(impl(srcVar.oVar, trgVar.oVar));
			} else if (crossTree.getType() == CrossTreeConstraintType.EXCLUDE) {
				expr.add(impl(srcVar.oVar, Not.of(trgVar.oVar)));
			}
		}
		
		// handle partial configuration (force selected features)
		if (partialConfig.isPresent()) {
			final FmUtils.FlatConfig cfg = FmUtils.getFlatPartialConfig(partialConfig.get());
			// Each feature key in the flat partial configuration becomes a unit literal forcing it
			// on; the map values are not used.
			for (final Feature f : cfg.getFeatures().keySet()) {
				final Var fVar = variables.get(f.getName());
				expr.add(fVar.oVar);
			}
		}
		
		// The CNF result must be a top-level And, so a formula that collapses to a single clause
		// or literal is rejected here.
		final Expression<String> preCnf = RuleSet.toCNF(And.of(expr));
		if (!(preCnf instanceof And)) {
			throw new IllegalStateException("Expression is no conjunction.");
		}
		final And<String> cnf = (And<String>) preCnf;
		for (final Expression<String> e : cnf.getChildren()) {
			// Each conjunct must be a clause, a positive literal or a negated variable; anything
			// else means the CNF conversion produced an unexpected shape.
			if (!(e instanceof Or) && !(e instanceof Variable) && !(e instanceof Not && ((Not<String>) e).getE() instanceof Variable)) {
				throw new IllegalStateException("Expression is expected to be disjunction or variable.");
			}
			if (e instanceof Or) {
				final Or<String> or = (Or<String>) e;
				final int[] clause = new int[or.getChildren().size()];
				for (int i = 0; i < or.getChildren().size(); i++) {
					final Expression<String> lit = or.getChildren().get(i);
					if(lit instanceof Variable) {
						final Variable<String> v = (Variable<String>) lit;
						// A positive literal maps to the feature's solver index, a negated one to
						// its negative, e.g. not b with index 2 gives -2.
						clause[i] = findVar(variables, v);
					} else if(lit instanceof Not && ((Not<String>) lit).getE() instanceof Variable ) {
						clause[i] = -findVar(variables, (Variable<String>) ((Not<String>) lit).getE());
					} else {
						throw new IllegalStateException("Expression is expected to be a literal.");
					}
				}
				addClause(this.solver, clause);
			}
			// Bare literals become unit clauses with the same sign rule.
			if (e instanceof Variable) {
				final int[] clause = new int[1];
				clause[0] = findVar(variables, (Variable<String>) e);
				addClause(this.solver, clause);
			}
			if (e instanceof Not) {
				final int[] clause = new int[1];
				clause[0] = -findVar(variables, (Variable<String>) ((Not<String>) e).getE());
				addClause(this.solver, clause);
			}
		}
	}

	private static Or<String> or(List<Variable<String>> literals) {
		return Or.of(literals);
	}

	/**
	 * Builds exactly-one as a disjunction of n terms, each with one literal positive and the rest
	 * negated; for a, b, c it is (a and not b and not c) or (not a and b and not c) or (not a and
	 * not b and c).
	 */
	private static Expression<String> xor(List<Variable<String>> literals) {
		if (literals.size() < 2) {
			throw new IllegalStateException("At least two elements required in xor.");
		}
		final List<Expression<String>> ret = new ArrayList<Expression<String>>();
		for (int i = 0; i < literals.size(); i++) {
			final List<Expression<String>> and = new ArrayList<Expression<String>>();
			for (int j = 0; j < literals.size(); j++) {
				if (i == j) {
					and.add(literals.get(j));
				} else {
					and.add(Not.of(literals.get(j)));
				}
			}
			ret.add(And.of(and));
		}
		return Or.of(ret);
	}

	/**
	 * SAT4J signals a clause that already contradicts the problem, such as opposing unit clauses,
	 * with a checked exception, rethrown here unchecked.
	 */
	private static void addClause(ISolver prob, int... literals) {
		try {
			prob.addClause(vec(literals));
		} catch (ContradictionException e) {
			throw new IllegalStateException("Could not add clause.");
		}
	}

	/**
	 * Linear scan over all entries comparing symbolic variables by equality, so each literal costs
	 * time proportional to the number of features.
	 */
	private int findVar(Map<String, Var> variables, Variable<String> v) {
		return variables.entrySet().stream().filter(entry -> entry.getValue().oVar.equals(v)).mapToInt(entry -> entry.getValue().iVar)
				.findAny().orElseThrow(() -> new IllegalStateException("Could not find variable."));
	}

	/**
	 * Material implication encoded as not lhs or rhs.
	 */
	private static Expression<String> impl(Expression<String> lhs, Expression<String> rhs) {
		return Or.of(Not.of(lhs), rhs);
	}

	private static Expression<String> bi_impl(Expression<String> lhs, Expression<String> rhs) {
		return And.of(impl(lhs, rhs), impl(rhs, lhs));
	}

	/**
	 * Rejects an empty clause before it reaches the solver.
	 */
	private static IVecInt vec(int... literals) {
		if (literals.length == 0) {
			throw new IllegalStateException("At least one literal must be passed.");
		}
		return new VecInt(literals);
	}

	/**
	 * Links the symbolic variable used in formulas to the integer index the solver uses.
	 */
	private class Var {
		final Variable<String> oVar;
		final int iVar;

		Var(Variable<String> oVar, int iVar) {
			this.oVar = oVar;
			this.iVar = iVar;
		}
	}

	/**
	 * Re-lists the model's features and looks each one up by name, returning the 1-based solver
	 * index assigned in transform; a feature with no entry throws.
	 */
	public Map<Feature, Integer> getFeatureMapping() {
		final Map<Feature, Integer> ret = new HashMap<Feature, Integer>();
		for (final Feature f : FmUtil.getAllFeatures(this.fm)) {
			int var = variables.entrySet().stream().filter(e -> e.getKey().equals(f.getName())).mapToInt(e -> e.getValue().iVar).findAny()
					.orElseThrow(() -> new IllegalStateException("Could not find feature " + f.getName()));
			ret.put(f, var);
		}
		return ret;
	}

	public int getNoOfVars() {
		// The map is only created by transform, so a null map means the clauses were never built.
		if(this.variables == null) {
			throw new IllegalStateException("Method transform must be called before retrieving variables.");
		}
		return this.variables.size();
	}
}
