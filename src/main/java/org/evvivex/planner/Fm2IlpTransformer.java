/*
 * Builds an ILP model whose solutions are exactly the valid configurations of a feature model. A
 * first pass creates one binary variable per feature and one bounded variable per attribute,
 * fixing the root and linking each optional or mandatory feature to its parent. A second pass, run
 * once every feature variable exists, adds group cardinality constraints over each feature's
 * children. Cross-tree require and exclude relations follow, and finally the model's free-form
 * constraints are translated through two recursive visitors, one for boolean and one for
 * arithmetic nodes, which look up the variables created earlier.
 */
package org.evvivex.planner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.cardygan.fm.And;
import org.cardygan.fm.ArithVar;
import org.cardygan.fm.Attribute;
import org.cardygan.fm.BiImpl;
import org.cardygan.fm.BoolVar;
import org.cardygan.fm.CrossTreeConstraint;
import org.cardygan.fm.CrossTreeConstraintType;
import org.cardygan.fm.DoubleParam;
import org.cardygan.fm.Eq;
import org.cardygan.fm.FM;
import org.cardygan.fm.Feature;
import org.cardygan.fm.Geq;
import org.cardygan.fm.Gt;
import org.cardygan.fm.Impl;
import org.cardygan.fm.Int;
import org.cardygan.fm.IntParam;
import org.cardygan.fm.Leq;
import org.cardygan.fm.Lt;
import org.cardygan.fm.Mult;
import org.cardygan.fm.Neg;
import org.cardygan.fm.Not;
import org.cardygan.fm.Or;
import org.cardygan.fm.Real;
import org.cardygan.fm.Sum;
import org.cardygan.fm.Xor;
import org.cardygan.fm.util.FmSwitch;
import org.cardygan.fm.util.FmUtil;
import org.cardygan.ilp.api.model.ArithExpr;
import org.cardygan.ilp.api.model.ArithUnaryExpr;
import org.cardygan.ilp.api.model.BinaryVar;
import org.cardygan.ilp.api.model.Model;
import org.cardygan.ilp.api.model.Param;
import org.cardygan.ilp.api.model.Var;
import org.cardygan.ilp.api.model.bool.BoolExpr;
import org.cardygan.ilp.api.util.ExprDsl;
import org.evvivex.util.FmUtils;
import org.evvivex.util.IlpUtils;
import org.eclipse.emf.ecore.EObject;

/**
 * Only its static transform is used; the visitors are private helpers of it.
 */
class Fm2IlpTransformer {

    public static Model transform(FM fm) {
        Model model = new Model();

        // Feature order matters because the first loop looks up each parent's variable, which
        // exists only if the parent was visited earlier.
        List<Feature> allFeatures = FmUtil.getAllFeatures(fm);

        // (1) Create feature variables
        for (Feature feature: allFeatures) {
            // The variable takes the feature's name, which later lookups through FmUtils.getVar
            // rely on.
            BinaryVar fVar = model.newBinaryVar(feature.getName());

            // (2) Constraints for consistent configurations

            // (2a) if super-feature is not selected,
            // its sub-features must not be selected either
            if (feature.equals(fm.getRoot())) {
                // Setting the root to 1 makes every solution select the root.
                IlpUtils.addConstraint(Fm2IlpTransformer.class,
                        model,
                        "Adding constraint: fix root feature ",
                        "cstr_" + fVar.getName(),
                        ExprDsl.eq(fVar, ExprDsl.p(1.0)));
            } else {
                BinaryVar parentVar = FmUtils.getVar(model, feature.getParent());
                // (2b) optional and mandatory subfeatures,
                // if a subfeature is selected, then its super feature must be selected as well
                if (feature.getFeatureInstanceCardinality().getLowerBound() == 0) {
                    IlpUtils.addConstraint(Fm2IlpTransformer.class,
                            model,
                            "Adding consistency constraint - optional ",
                            "cstr_" + fVar.getName(),
                            ExprDsl.impl(fVar, parentVar));
                } else if (feature.getFeatureInstanceCardinality().getLowerBound() == 1
                        && feature.getFeatureInstanceCardinality().getUpperBound() == 1) {
                    IlpUtils.addConstraint(Fm2IlpTransformer.class,
                            model,
                            "Adding consistency constraint - mandatory ",
                            "cstr_" + fVar.getName(),
                            ExprDsl.bi_impl(parentVar, fVar));
                }
            }

            // (3) Constraints for consistent configurations with attributes

            for (Attribute attr: feature.getAttributes()) {
                Param lb;
                Param ub;
                Var attrValue = null;
                if (attr.getDomain() instanceof Int) {
                    Int attrDomain = (Int) attr.getDomain();
                    int lb_int = attrDomain.getBounds().getLb();
                    int ub_int = attrDomain.getBounds().getUb();
                    lb = ExprDsl.p(lb_int);
                    ub = ExprDsl.p(ub_int);
                    // The variable's own range starts at 0, not at lb, so that 0 stays reachable
                    // when the feature is deselected; for Int bounds 5..10 the range is 0..10,
                    // narrowed to 5..10 by the constraints below when the feature is on.
                    attrValue = model.newIntVar(attr.getName(), 0, ub_int);
                } else if (attr.getDomain() instanceof Real) {
                    Real attrDomain = (Real) attr.getDomain();
                    double lb_real = attrDomain.getBounds().getLb();
                    double ub_real = attrDomain.getBounds().getUb();
                    lb = ExprDsl.p(lb_real);
                    ub = ExprDsl.p(ub_real);
                    // Same widening to 0 as the integer case, for real-valued attributes.
                    attrValue = model.newDoubleVar(attr.getName(), 0.0, ub_real);
                } else {
                    throw new IllegalStateException("Currently only attributes with integer and double domains supported.");
                }

                // These checks run after the variable is created, but any failure aborts the whole
                // transform, so the model is never returned.
                if (lb.getVal() < 0) {
                    throw new IllegalStateException("Lower bound of attribute " + attr.getName() + " is not allowed to be less than 0.");
                }
                if (ub.getVal() < 0) {
                    throw new IllegalStateException("Upper bound of attribute " + attr.getName() + " is not allowed to be less than 0. It needs to be bounded.");
                }
                if (lb.getVal() > ub.getVal()) {
                    throw new IllegalStateException("Lower bound of attribute " + attr.getName() + " must be less than upper bound.");
                }

                // (3a) If the feature is set the domain needs to be in its bounds otherwise it must be fixed to zero
                IlpUtils.addConstraint(Fm2IlpTransformer.class,
                        model,
                        "Adding consistency constraint - attribute 1:",
                        attrValue.getName() + "_cstr",
                        ExprDsl.impl(fVar, ExprDsl.and(
                                ExprDsl.leq(lb, attrValue),
                                ExprDsl.leq(attrValue, ub))));
                // When the feature is deselected, the attribute is pinned to 0.
                IlpUtils.addConstraint(Fm2IlpTransformer.class,
                        model,
                        "Adding consistency constraint - attribute 2:",
                        attrValue.getName() + "_cstr",
                        ExprDsl.impl(ExprDsl.not(fVar), ExprDsl.eq(attrValue, ExprDsl.p(0.0)))
                );

            }
        }

        // Constraints for consistent configurations
        for (Feature feature: allFeatures) {
            // (2c) mandatory and optional subfeatures.
            // if a (sub)feature is selected, then some of its subfeatures must be selected as well
            if (!feature.getChildren().isEmpty()) {
                BinaryVar fVar = FmUtils.getVar(model, feature);

                List<ArithExpr> childVars = new ArrayList<>();
                for (Feature childFeature: feature.getChildren()) {
                    childVars.add(FmUtils.getVar(model, childFeature));
                }
                int lb;
                int ub;

                // The group type cardinality takes precedence when both kinds are set.
                if (feature.getGroupTypeCardinality() != null) {
                    lb = feature.getGroupTypeCardinality().getLowerBound();
                    ub = feature.getGroupTypeCardinality().getUpperBound();
                } else if (feature.getGroupInstanceCardinality() != null) {
                    lb = feature.getGroupInstanceCardinality().getLowerBound();
                    ub = feature.getGroupInstanceCardinality().getUpperBound();
                } else {
                    throw new NullPointerException("At least one group cardinality must be set for feature "
                            + feature.getName() + ".");
                }

                // an unbounded upper bound means all children
                if (ub == -1) { ub = feature.getChildren().size(); }

                // Checked after the -1 substitution, so bounds [4,-1] with three children fail
                // because ub becomes 3.
                if (ub < lb) {
                    throw new IllegalStateException("Upper bound of group multiplicity of feature " +
                            feature.getName() + " must be greater than lower bound.");
                }
                // Applies only when the parent is selected; for an exclusive group [1,1] over A, B
                // and C it requires A+B+C = 1.
                IlpUtils.addConstraint(Fm2IlpTransformer.class,
                        model,
                        "Adding consistency constraint - group: ",
                        "cstr_" + fVar.getName(),
                        ExprDsl.impl(fVar, ExprDsl.and(
                                ExprDsl.leq(ExprDsl.p(lb), ExprDsl.sum(childVars)),
                                ExprDsl.leq(ExprDsl.sum(childVars), ExprDsl.p(ub))))
                );
            }
        }

        // Encode cross-tree constraints as implications and exclusions
        int count = 0;
        // count rises for every cross-tree constraint, including types matched by neither branch,
        // so a name's index is its position in the list.
        for (CrossTreeConstraint crossTree: fm.getCrossTreeConstraints()) {
            BinaryVar srcVar = FmUtils.getVar(model, crossTree.getSource());
            BinaryVar trgVar = FmUtils.getVar(model, crossTree.getTarget());
            if (crossTree.getType() == CrossTreeConstraintType.REQUIRE) {
                // Require: selecting the source forces the target.
                IlpUtils.addConstraint(Fm2IlpTransformer.class,
                        model,
                        "Adding constraint consistency - require: ",
                        "cstr_req_" + count,
                        ExprDsl.impl(srcVar, trgVar)
                );
            } else if (crossTree.getType() == CrossTreeConstraintType.EXCLUDE) {
                // Exclude: source and target may not both be selected.
                IlpUtils.addConstraint(Fm2IlpTransformer.class,
                        model,
                        "Adding consistency constraint - exclude: ",
                        "cstr_excl_" + count,
                        ExprDsl.not(ExprDsl.and(srcVar, trgVar))
                );
            }
            count++;
        }

        BoolExprVisitor visitor = new BoolExprVisitor(model);
        // All free-form constraints are translated before any is added, so an unsupported node
        // throws before this step adds any of them.
        List<BoolExpr> exprs = fm.getConstraints().stream().map(c -> visitor.doSwitch(c)).collect(Collectors.toList());

        // Add additional user constraints.
        exprs.forEach(c ->
            model.newConstraint("cstr", c)
        );

        return model;
    }

    /**
     * Translates boolean constraint trees into boolean expressions of the ILP model.
     */
    private static class BoolExprVisitor extends FmSwitch<BoolExpr> {
        private final Model ilp;

        public BoolExprVisitor(Model ilp) {
            this.ilp = ilp;
        }

        @Override
        public BoolExpr caseAnd(And object) {
            return ExprDsl.and(doSwitch(object.getLhs()), doSwitch(object.getRhs()));
        }

        @Override
        public BoolExpr caseOr(Or object) {
            return ExprDsl.or(doSwitch(object.getLhs()), doSwitch(object.getRhs()));
        }

        @Override
        public BoolExpr caseImpl(Impl object) {
            return ExprDsl.impl(doSwitch(object.getLhs()), doSwitch(object.getRhs()));
        }

        @Override
        public BoolExpr caseBiImpl(BiImpl object) {
            return ExprDsl.bi_impl(doSwitch(object.getLhs()), doSwitch(object.getRhs()));
        }

        @Override
        public BoolExpr caseBoolVar(BoolVar object) {
            // A boolean variable may refer only to a feature; any other referent makes the
            // translation throw.
            if (object.getRef() instanceof Feature) {
                Feature f = (Feature) object.getRef();
                return FmUtils.getVar(ilp, f);
            } else {
                throw new IllegalStateException("Only features as boolean variables are supported.");
            }
        }

        @Override
        public BoolExpr caseEq(Eq object) {
            // A new arithmetic visitor per comparison is enough because it holds nothing but the
            // model.
            ArithExprVisitor visitor = new ArithExprVisitor(ilp);
            return ExprDsl.eq(visitor.doSwitch(object.getLhs()), visitor.doSwitch(object.getRhs()));
        }

        @Override
        public BoolExpr caseGeq(Geq object) {
            ArithExprVisitor visitor = new ArithExprVisitor(ilp);
            return ExprDsl.geq(visitor.doSwitch(object.getLhs()), visitor.doSwitch(object.getRhs()));
        }

        @Override
        public BoolExpr caseGt(Gt object) {
            ArithExprVisitor visitor = new ArithExprVisitor(ilp);
            // Strict greater-than is written as not(lhs <= rhs); for 3 and 2, 3 <= 2 is false, so
            // the result is true.
            return ExprDsl.not(ExprDsl.leq(visitor.doSwitch(object.getLhs()), visitor.doSwitch(object.getRhs())));
        }

        @Override
        public BoolExpr caseLeq(Leq object) {
            ArithExprVisitor visitor = new ArithExprVisitor(ilp);
            return ExprDsl.leq(visitor.doSwitch(object.getLhs()), visitor.doSwitch(object.getRhs()));
        }

        @Override
        public BoolExpr caseLt(Lt object) {
            ArithExprVisitor visitor = new ArithExprVisitor(ilp);
            // Strict less-than is written as not(lhs >= rhs).
            return ExprDsl.not(ExprDsl.geq(visitor.doSwitch(object.getLhs()), visitor.doSwitch(object.getRhs())));
        }

        @Override
        public BoolExpr caseNot(Not object) {
            return ExprDsl.not(doSwitch(object.getElem()));
        }

        @Override
        public BoolExpr caseXor(Xor object) {
            return ExprDsl.xor(doSwitch(object.getLhs()), doSwitch(object.getRhs()));
        }

        @Override
        public BoolExpr defaultCase(EObject object) {
            // Any node without a case above, such as an arithmetic node in a boolean position,
            // ends up here.
            throw new IllegalStateException("Unsupported expression element");
        }

    }

    /**
     * Maps arithmetic nodes to ILP arithmetic expressions, resolving feature and attribute
     * references to the model's variables by lookup.
     */
    private static class ArithExprVisitor extends FmSwitch<ArithExpr> {
        private final Model ilp;

        public ArithExprVisitor(Model ilp) {
            this.ilp = ilp;
        }

        @Override
        public ArithExpr caseArithVar(ArithVar object) {
            if (object.getRef() instanceof Feature) {
                Feature f = (Feature) object.getRef();
                return FmUtils.getVar(ilp, f);
            } else if (object.getRef() instanceof Attribute) {
                Attribute a = (Attribute) object.getRef();
                // Attribute references resolve to the bounded variables created in the first pass.
                return FmUtils.getVar(ilp, a);
            }
            throw new IllegalStateException("Only features and attributes are supported as variables.");
        }

        @Override
        public Param caseDoubleParam(DoubleParam object) {
            // Constants become ILP parameters carrying the same value.
            return ExprDsl.p(object.getVal());
        }

        @Override
        public Param caseIntParam(IntParam object) {
            return ExprDsl.p(object.getVal());
        }

        @Override
        public ArithExpr caseSum(Sum object) {
            // Both operands are translated recursively before they are summed.
            return ExprDsl.sum(doSwitch(object.getLhs()), doSwitch(object.getRhs()));
        }

        @Override
        public ArithExpr caseMult(Mult object) {
            // Each operand's translation is cast to ArithUnaryExpr, so an operand that translates
            // to any other kind of expression throws ClassCastException.
            return new org.cardygan.ilp.api.model.Mult((ArithUnaryExpr) doSwitch(object.getLhs()), (ArithUnaryExpr) doSwitch(object.getRhs()));
        }

        @Override
        public ArithExpr caseNeg(Neg object) {
            // Negation wraps whatever expression the operand translates to, without a cast.
            return new org.cardygan.ilp.api.model.Neg(doSwitch(object.getElem()));
        }

        @Override
        public ArithExpr defaultCase(EObject object) {
            // Raised for any node without an arithmetic case, including boolean nodes.
            throw new IllegalStateException("Unsupported expression element");
        }
    }

}
