// Stand-in for the utility library org.cardygan.util, which no registry serves (see README).
package org.cardygan.util;

public class AssertUtil {

    public static void trueOrFail(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
