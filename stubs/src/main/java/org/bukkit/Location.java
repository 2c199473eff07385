// Stand-in for Paper's API.
package org.bukkit;

public final class Location {

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        // Only the floored block coordinate is kept; Paper's Location stores doubles.
        this.x = (int) Math.floor(x);
        this.y = (int) Math.floor(y);
        this.z = (int) Math.floor(z);
    }

    public World getWorld() { return world; }

    public int getBlockX() { return x; }

    public int getBlockY() { return y; }

    public int getBlockZ() { return z; }
}
