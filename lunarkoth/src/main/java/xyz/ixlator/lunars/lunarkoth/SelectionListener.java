package xyz.ixlator.lunars.lunarkoth;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Tracks the two corners a player marks with the wand item.
 *
 * <p>Left-click a block to set corner 1; right-click a block to set corner 2. The wand item is
 * configurable (default {@code BLAZE_ROD}). Selections are stored in memory only and dropped on
 * quit.
 */
public final class SelectionListener implements Listener {

    private final LunarKothPlugin plugin;

    /** Defines a two-corner region selected from two player-clicked blocks. */
    public static final class Selection {

        Location first;

        Location second;

        /** Returns true when both corners are set and describe the same world. */
        public boolean complete() {
            // Corners in different worlds, or a corner whose world is gone, count as incomplete.
            return first != null
                    && second != null
                    && first.getWorld() != null
                    && first.getWorld().equals(second.getWorld());
        }

        /** Returns the first corner, or {@code null} if not yet set. */
        public Location first() {
            return first;
        }

        /** Returns the second corner, or {@code null} if not yet set. */
        public Location second() {
            return second;
        }
    }

    /** Defines the live selections, keyed by the owning player's id. */
    private final Map<UUID, Selection> selections = new ConcurrentHashMap<>();

    /** Creates a selection listener bound to the given plugin instance. */
    SelectionListener(LunarKothPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission("lunarkoth.admin")) {
            return;
        }
        // Only main-hand events count; Bukkit also fires a second event for the off hand, which
        // would otherwise repeat the action.
        if (event.getClickedBlock() == null || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        // The wand is read from config on every click, so a config reload takes effect at once; an
        // unknown material name disables selection rather than throwing.
        Material wand = Material.matchMaterial(
                plugin.getConfig().getString("wand-item", "BLAZE_ROD"));
        if (wand == null || event.getMaterial() != wand) {
            return;
        }
        Location location = event.getClickedBlock().getLocation();
        // A selection is created on the first corner click, so it can exist with only one corner
        // set; callers must check complete().
        Selection selection = selections.computeIfAbsent(player.getUniqueId(), id -> new Selection());
        if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // Cancelling stops the left click from breaking the block and the right click from
            // using it.
            event.setCancelled(true);
            selection.first = location;
            player.sendMessage(plugin.message("corner-set",
                    "corner", "1", "pos", describe(location)));
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            event.setCancelled(true);
            selection.second = location;
            player.sendMessage(plugin.message("corner-set",
                    "corner", "2", "pos", describe(location)));
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Removing on quit keeps the map from growing with every admin who ever selected.
        selections.remove(event.getPlayer().getUniqueId());
    }

    /** Returns the active selection for a player, or {@code null} if no corner has been set. */
    public Selection selectionOf(Player player) {
        return selections.get(player.getUniqueId());
    }

    private static String describe(Location location) {
        return location.getBlockX() + ", " + location.getBlockY() + ", " + location.getBlockZ();
    }
}
