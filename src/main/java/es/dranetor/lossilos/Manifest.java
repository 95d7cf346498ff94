/*
 * Exposes the app-scoped C2D_MESSAGE permission name as a compile-time constant.
 */
package es.dranetor.lossilos;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "es.dranetor.lossilos.permission.C2D_MESSAGE";
    }
}
