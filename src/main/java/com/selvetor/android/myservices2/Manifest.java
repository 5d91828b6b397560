/*
 * Exposes one permission name as a string constant, grouped under the nested permission class.
 */
package com.selvetor.android.myservices2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.selvetor.android.myservices2.permission.C2D_MESSAGE";
    }
}
