/*
 * Tracks player-versus-player combat from Bukkit events and enforces restrictions on tagged
 * players. Damage events resolve the responsible player, then the victim and attacker are tagged
 * through the shared CombatManager. Commands and teleports are checked against that manager's tag
 * state while tagged. Death clears the tag. Quitting while tagged can drop the inventory, kill the
 * player, broadcast messages and run console commands. Every rule is read from the plugin config
 * at the time of each event, so config changes take effect without re-registering the listener.
 */
package xyz.ixlator.lunars.lunarcombat;

import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;

public final class CombatListener implements Listener {

    private final LunarCombatPlugin plugin;
    private final CombatManager combat;

    CombatListener(LunarCombatPlugin plugin, CombatManager combat) {
        this.plugin = plugin;
        this.combat = combat;
    }

    /**
     * Runs at MONITOR and skips cancelled events, so tags are only applied once the hit has
     * actually gone through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        Player attacker = resolveAttacker(event);
        if (attacker == null || attacker.equals(victim)) return;
        // Creative and spectator victims are not tagged, and neither is their attacker.
        if (victim.getGameMode() == GameMode.CREATIVE || victim.getGameMode() == GameMode.SPECTATOR) return;

        // The victim and attacker are tagged both ways, so each remembers the other as their
        // opponent. A player with the bypass permission is skipped inside tag().
        combat.tag(victim, attacker);
        combat.tag(attacker, victim);
    }

    /**
     * Returns the player responsible for the hit, or null. A direct player hit is checked first,
     * then a projectile's shooter, then a pet's owner. The last two can each be turned off in
     * config and are enabled by default.
     */
    private Player resolveAttacker(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player direct) return direct;

        if (plugin.getConfig().getBoolean("tag-on.projectiles", true)
                && event.getDamager() instanceof Projectile projectile
                && projectile.getShooter() instanceof Player shooter) {
            return shooter;
        }

        if (plugin.getConfig().getBoolean("tag-on.pets", true)
                && event.getDamager() instanceof Tameable tameable
                && tameable.getOwner() instanceof Player owner) {
            return owner;
        }
        return null;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        // Death ends combat without sending the "no longer tagged" message.
        combat.clear(event.getEntity(), false);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (!combat.isTagged(player) || player.hasPermission("lunarcombat.bypass")) return;

        // For "/essentials:TPA bob", the message becomes "essentials:TPA bob". The first word is
        // then lower-cased to "essentials:tpa".
        String command = event.getMessage().substring(1).split(" ")[0].toLowerCase(Locale.ROOT);
        // The namespace prefix is stripped, so "essentials:tpa" and "tpa" both match the list
        // entry "tpa".
        String base = command.contains(":") ? command.substring(command.indexOf(':') + 1) : command;

        boolean useWhitelist = plugin.getConfig().getBoolean("commands.use-whitelist", false);
        List<String> list = plugin.getConfig().getStringList(useWhitelist ? "commands.allowed" : "commands.blocked")
                .stream().map(entry -> entry.toLowerCase(Locale.ROOT)).toList();

        // In whitelist mode, any command that is missing from commands.allowed is denied.
        // Otherwise only the commands in commands.blocked are denied.
        boolean denied = useWhitelist ? !list.contains(base) : list.contains(base);
        if (denied) {
            event.setCancelled(true);
            player.sendMessage(plugin.message("command-blocked", "seconds", String.valueOf(combat.secondsLeft(player))));
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        if (!plugin.getConfig().getBoolean("block-teleport", true)) return;
        Player player = event.getPlayer();
        if (!combat.isTagged(player) || player.hasPermission("lunarcombat.bypass")) return;

        TeleportCause cause = event.getCause();
        // Ender pearls are allowed by default and are blocked only when block-ender-pearls is
        // true.
        if (cause == TeleportCause.ENDER_PEARL && !plugin.getConfig().getBoolean("block-ender-pearls", false)) return;

        // Only command, plugin and ender-pearl teleports are cancelled. Other causes, such as
        // portals, pass through even while tagged.
        if (cause == TeleportCause.COMMAND || cause == TeleportCause.PLUGIN || cause == TeleportCause.ENDER_PEARL) {
            event.setCancelled(true);
            player.sendMessage(plugin.message("teleport-blocked", "seconds", String.valueOf(combat.secondsLeft(player))));
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Players who are not tagged, or whose tag has expired, leave without any penalty.
        if (!combat.isTagged(player)) return;

        if (!plugin.getConfig().getBoolean("punish-combat-logging", true)) {
            combat.clear(player, false);
            return;
        }

        // The opponent is read before clear() removes the tag. It is null if they are offline or
        // were never recorded.
        Player killer = combat.taggedBy(player);

        Location location = player.getLocation();
        if (plugin.getConfig().getBoolean("logging.drop-inventory", true)) {
            // Each non-empty stack is dropped at the logout spot before the inventory is cleared,
            // so the items are not kept on rejoin.
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && !item.getType().isAir()) {
                    location.getWorld().dropItemNaturally(location, item);
                }
            }
            player.getInventory().clear();
        }

        if (plugin.getConfig().getBoolean("logging.kill-on-logout", true)) {
            player.setHealth(0);
        }
        // The tag is cleared after the penalties, so the player is not still tagged when they
        // rejoin.
        combat.clear(player, false);

        Component message = plugin.message("combat-logged",
                "player", player.getName(),
                "killer", killer == null ? "an opponent" : killer.getName());
        Bukkit.broadcast(message);

        if (killer != null) {
            killer.sendMessage(plugin.message("opponent-logged", "player", player.getName()));
        }

        // Each configured console command has %player% and %killer% substituted, with "console"
        // used when no opponent is online.
        for (String command : plugin.getConfig().getStringList("logging.console-commands")) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                    command.replace("%player%", player.getName())
                            .replace("%killer%", killer == null ? "console" : killer.getName()));
        }
    }
}
