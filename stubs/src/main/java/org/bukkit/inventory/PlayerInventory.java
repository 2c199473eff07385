// Stand-in for Paper's API.
package org.bukkit.inventory;

public final class PlayerInventory {

    private ItemStack[] contents = new ItemStack[36];

    /**
     * Returns the live array, not a copy as Paper does.
     */
    public ItemStack[] getContents() { return contents; }

    public void setContents(ItemStack[] items) { contents = items; }

    public void clear() {
        contents = new ItemStack[contents.length];
    }
}
