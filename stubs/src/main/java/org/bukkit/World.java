// Stand-in for Paper's API.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public final class World {

    public final List<ItemStack> ground = new ArrayList<>();

    public void dropItemNaturally(Location location, ItemStack item) {
        // Only records the item, where Paper spawns a dropped item entity.
        ground.add(item);
    }
}
