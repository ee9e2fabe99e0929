/*
 * Holds the package's custom permission name as a string constant.
 */
package com.epson.epos2_printer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.epson.epos2_printer.permission.C2D_MESSAGE";
    }
}
