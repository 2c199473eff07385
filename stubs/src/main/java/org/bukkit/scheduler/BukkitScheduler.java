// Stand-in for Paper's API.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

    /**
     * Takes JavaPlugin here, unlike Bukkit's version, which accepts any Plugin.
     */
    BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period);
}
