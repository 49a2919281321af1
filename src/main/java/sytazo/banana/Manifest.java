/*
 * Holds the app's custom permission name as a string constant.
 */
package sytazo.banana;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "sytazo.banana.permission.C2D_MESSAGE";
    }
}
