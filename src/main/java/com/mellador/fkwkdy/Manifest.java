/*
 * Holds one permission name string as a nested constant for other code to reference.
 */
package com.mellador.fkwkdy;

public final class Manifest {
    public static final class permission {
        public static final String KW_SDK_BROADCAST = "com.mellador.fkwkdy.permission.KW_SDK_BROADCAST";
    }
}
