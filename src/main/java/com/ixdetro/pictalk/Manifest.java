/*
 * Holds one permission-name string constant in a nested class.
 */
package com.ixdetro.pictalk;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
