// Stand-in for Paper's API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public final class Player implements Entity, CommandSender {

    public final List<String> chat = new ArrayList<>();
    public final Set<BossBar> bossBars = new HashSet<>();
    public final Set<String> permissions;
    public String actionBar;
    public GameMode gameMode = GameMode.SURVIVAL;
    public double health = 20;
    private final UUID id = UUID.randomUUID();
    private final String name;
    private final Location location;
    private final PlayerInventory inventory = new PlayerInventory();

    public Player(String name, Location location, String... permissions) {
        this.name = name;
        this.location = location;
        this.permissions = new HashSet<>(List.of(permissions));
    }

    public UUID getUniqueId() { return id; }

    public String getName() { return name; }

    /**
     * Only explicitly granted names count; Paper also grants permissions through operator status
     * and plugin.yml defaults.
     */
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public GameMode getGameMode() { return gameMode; }

    public Location getLocation() { return location; }

    public PlayerInventory getInventory() { return inventory; }

    /**
     * Accepts any value, where Paper throws for health below zero or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }

    public void sendMessage(Component message) {
        chat.add(show("", message));
    }

    public void showBossBar(BossBar bar) {
        bossBars.add(bar);
        show("(boss bar) ", bar.name());
    }

    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    public void sendActionBar(Component message) {
        actionBar = show("(action bar) ", message);
    }

    private String show(String where, Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        System.out.println("[" + name + "] " + where + text);
        return text;
    }
}
