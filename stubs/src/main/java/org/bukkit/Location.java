// Stand-in of the Paper API for WelteTra.
package org.bukkit;

/** A position (there are no worlds here). */
public class Location {
    private final double x;
    private final double y;
    private final double z;

    /** The position x, y, z. */
    public Location(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
