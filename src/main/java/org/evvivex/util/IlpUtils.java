/*
 * Helpers that create a constraint or an objective in an ILP model and log its string form at
 * trace level under the caller's logger, with a prefix, before returning the created object.
 * Logging uses the caller class so the messages appear under that class's logger settings.
 */
package org.evvivex.util;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.cardygan.ilp.api.model.ArithExpr;
import org.cardygan.ilp.api.model.Constraint;
import org.cardygan.ilp.api.model.Model;
import org.cardygan.ilp.api.model.Objective;
import org.cardygan.ilp.api.model.bool.BoolExpr;

public class IlpUtils {

    public static Constraint addConstraint(Class<?> caller, Model model,
        String prefixLogMsg, String cstrName, BoolExpr expr) {
        // The model creates and keeps the constraint; the returned object is the same one that is
        // logged.
        Constraint cstr = model.newConstraint(cstrName, expr);
        Logger logger = LogManager.getLogger(caller);
        logger.trace(prefixLogMsg + cstr.toString());
        return cstr;
    }

    public static Objective addObjective(Class<?> caller, Model model,
        String prefixLogMsg, boolean max, ArithExpr expr) {
        // The flag selects maximisation when true and minimisation when false, and it is passed
        // straight to the model.
        Objective obj = model.newObjective(max, expr);
        Logger logger = LogManager.getLogger(caller);
        logger.trace(prefixLogMsg + obj.toString());
        return obj;
    }

}
