// Stand-in for the feature-model library org.cardygan.fm, which no registry serves (see README).
package org.cardygan.fm;

/**
 * The value range of an attribute: {@link Int} or {@link Real}.
 */
public abstract class Domain<T extends Number> {
    private final Bounds<T> bounds;

    protected Domain(T lb, T ub) {
        this.bounds = new Bounds<>(lb, ub);
    }

    public Bounds<T> getBounds() {
        return bounds;
    }

    public static class Bounds<T extends Number> {
        private final T lb;
        private final T ub;

        private Bounds(T lb, T ub) {
            this.lb = lb;
            this.ub = ub;
        }

        public T getLb() {
            return lb;
        }

        public T getUb() {
            return ub;
        }
    }
}
