/*
 * Declares only an empty nested permission class.
 */
package com.DalbeVel.BraveJohn;

public final class Manifest {
    public static final class permission {
    }
}
