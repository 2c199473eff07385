// Stand-in for Paper's API.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, BLAZE_ROD, DIAMOND_SWORD;

    public static Material matchMaterial(String name) {
        try {
            // Only upper-cases the name; Bukkit also drops a minecraft: prefix and turns spaces
            // into underscores.
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    public boolean isAir() { return this == AIR; }
}
