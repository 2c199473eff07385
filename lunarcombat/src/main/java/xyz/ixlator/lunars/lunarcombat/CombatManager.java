/*
 * Holds the combat tags for players, keyed by UUID, each with an expiry time, the last opponent
 * and an optional boss bar. tag() starts or extends a tag. isTagged(), secondsLeft() and
 * taggedBy() read the tag state, and clear() removes it. A repeating task created in the
 * constructor expires tags and redraws the boss bar and action bar every half second, until
 * shutdown() cancels it. reload() re-reads the duration and display settings and drops existing
 * bars, so tick() rebuilds them.
 */
package xyz.ixlator.lunars.lunarcombat;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public final class CombatManager {

    private final LunarCombatPlugin plugin;

    /** Everything we track about one tagged player. */
    private static final class Tag {
        /**
         * Expiry time in epoch milliseconds. A fresh Tag holds 0, which counts as already expired.
         */
        long expiresAt;
        UUID taggedBy;
        BossBar bar;
    }

    /**
     * A concurrent map, so entries can be removed through clear() while tick() is iterating over
     * them.
     */
    private final Map<UUID, Tag> tags = new ConcurrentHashMap<>();

    private BukkitTask ticker;
    private int durationSeconds;
    private boolean useBossBar;

    CombatManager(LunarCombatPlugin plugin) {
        this.plugin = plugin;
        reload();
        // Starts after 10 ticks and repeats every 10 ticks, which is half a second at the normal
        // 20 ticks per second.
        this.ticker = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 10L, 10L);
    }

    /** Re-read the display settings and clear every bar so changes apply on the next tick. */
    void reload() {
        // The duration is kept at one second or more, so the progress division in render() never
        // divides by zero.
        this.durationSeconds = Math.max(1, plugin.getConfig().getInt("tag-duration-seconds", 15));
        this.useBossBar = plugin.getConfig().getBoolean("display.boss-bar", true);
        for (Map.Entry<UUID, Tag> entry : tags.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null && entry.getValue().bar != null) {
                player.hideBossBar(entry.getValue().bar);
            }
            // Setting the bar to null makes render() create a new bar with the current colour and
            // text on the next tick.
            entry.getValue().bar = null;
        }
    }

    void shutdown() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        for (Map.Entry<UUID, Tag> entry : tags.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            if (player != null && entry.getValue().bar != null) {
                player.hideBossBar(entry.getValue().bar);
            }
        }
        // Every tag is dropped on shutdown, so no combat state is carried over.
        tags.clear();
    }

    /**
     * Tag the victim. Extends the timer if the player is already in combat.
     *
     * @return true if the player was newly tagged, false if their timer was extended or they bypass tagging.
     */
    public boolean tag(Player victim, Player attacker) {
        if (victim.hasPermission("lunarcombat.bypass")) return false;

        Tag tag = tags.computeIfAbsent(victim.getUniqueId(), id -> new Tag());
        // A new entry, or one whose time has run out, counts as a fresh tag and gets the "now
        // tagged" message. Refreshing an active tag sends nothing.
        boolean newlyTagged = tag.expiresAt <= System.currentTimeMillis();
        // With a 15-second duration, the tag expires at now + 15000 ms.
        tag.expiresAt = System.currentTimeMillis() + durationSeconds * 1000L;
        // A null attacker extends the timer but keeps the previously recorded opponent.
        if (attacker != null) tag.taggedBy = attacker.getUniqueId();

        if (newlyTagged) {
            victim.sendMessage(plugin.message("now-tagged", "seconds", String.valueOf(durationSeconds)));
        }
        return newlyTagged;
    }

    public boolean isTagged(Player player) {
        Tag tag = tags.get(player.getUniqueId());
        return tag != null && tag.expiresAt > System.currentTimeMillis();
    }

    /** Whole seconds left, rounded up so "0" only ever means actually expired. */
    public int secondsLeft(Player player) {
        Tag tag = tags.get(player.getUniqueId());
        if (tag == null) return 0;
        // Adding 999 before dividing rounds up. 1500 ms left gives 2, 1 ms gives 1, and 0 or less
        // gives 0.
        return (int) Math.max(0, (tag.expiresAt - System.currentTimeMillis() + 999L) / 1000L);
    }

    /** The player who last tagged them, or null if unknown or offline. */
    public Player taggedBy(Player player) {
        Tag tag = tags.get(player.getUniqueId());
        // The stored UUID is resolved only to an online player. Otherwise the result is null.
        return tag == null || tag.taggedBy == null ? null : Bukkit.getPlayer(tag.taggedBy);
    }

    public void clear(Player player, boolean notify) {
        Tag tag = tags.remove(player.getUniqueId());
        if (tag == null) return;
        // The bar is hidden before the tag is discarded, so it does not stay on screen.
        if (tag.bar != null) player.hideBossBar(tag.bar);
        if (notify) player.sendMessage(plugin.message("no-longer-tagged"));
    }

    /** Runs every half second: expires timers and keeps the progress bar in step. */
    private void tick() {
        long now = System.currentTimeMillis();
        for (Map.Entry<UUID, Tag> entry : tags.entrySet()) {
            Player player = Bukkit.getPlayer(entry.getKey());
            Tag tag = entry.getValue();
            // Offline players are skipped here, so their tag stays in place while it is still
            // running.
            if (player == null) {
                continue;
            }
            if (tag.expiresAt <= now) {
                // Expiring a tag through clear() sends the "no longer tagged" message and removes
                // the entry.
                clear(player, true);
                continue;
            }
            render(player, tag, now);
        }

        // Expired tags belonging to offline players are dropped here, because the loop above could
        // not clear them.
        tags.entrySet().removeIf(entry -> entry.getValue().expiresAt <= now
                && Bukkit.getPlayer(entry.getKey()) == null);
    }

    private void render(Player player, Tag tag, long now) {
        long remaining = tag.expiresAt - now;
        int seconds = (int) ((remaining + 999L) / 1000L);
        // 7500 ms remaining on a 15-second duration gives 7500 / 15000 = 0.5 as the bar fill,
        // clamped to the range 0 to 1.
        float progress = Math.clamp(remaining / (durationSeconds * 1000.0F), 0.0F, 1.0F);

        if (useBossBar) {
            Component text = plugin.render(plugin.getConfig().getString(
                    "display.boss-bar-text", "<red>Combat <seconds>s"), false, "seconds", String.valueOf(seconds));
            // The bar is created and shown once, then updated in place on later ticks.
            if (tag.bar == null) {
                tag.bar = BossBar.bossBar(text, progress, colour(), BossBar.Overlay.PROGRESS);
                player.showBossBar(tag.bar);
            } else {
                tag.bar.name(text);
                tag.bar.progress(progress);
            }
        }

        if (plugin.getConfig().getBoolean("display.action-bar", true)) {
            player.sendActionBar(plugin.render(plugin.getConfig().getString(
                    "display.action-bar-text", "<red>In combat - <seconds>s"), false, "seconds", String.valueOf(seconds)));
        }
    }

    private BossBar.Color colour() {
        try {
            // An unrecognised colour name in config falls back to red.
            return BossBar.Color.valueOf(plugin.getConfig().getString("display.boss-bar-colour", "RED").toUpperCase());
        } catch (IllegalArgumentException ex) {
            return BossBar.Color.RED;
        }
    }
}
