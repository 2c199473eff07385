// Stand-in for Paper's API.
package org.bukkit.block;

import org.bukkit.Location;

public final class Block {

    private final Location location;

    public Block(Location location) { this.location = location; }

    public Location getLocation() { return location; }
}
