/*
 * Enables the combat plug-in: it saves the default config, creates one CombatManager, registers a
 * CombatListener that shares it, and calls its shutdown on disable. The reload command rereads the
 * config, then calls combat.reload. message and render build MiniMessage components from config
 * templates, with the configured prefix added only when asked.
 */
package xyz.ixlator.lunars.lunarcombat;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public final class LunarCombatPlugin extends JavaPlugin {

    CombatManager combat;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        combat = new CombatManager(this);
        Bukkit.getPluginManager().registerEvents(new CombatListener(this, combat), this);
    }

    @Override
    public void onDisable() {
        combat.shutdown();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returns false, changing nothing, unless there is exactly one argument equal to reload
        // (any case) and the sender holds lunarcombat.admin.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload") || !sender.hasPermission("lunarcombat.admin")) return false;
        reloadConfig();
        combat.reload();
        sender.sendMessage(message("reloaded"));
        return true;
    }

    Component message(String key, String... placeholders) {
        // A missing messages entry falls back to the key itself, so message("reloaded") with no
        // such entry shows "reloaded" after the prefix.
        return render(getConfig().getString("messages." + key, key), true, placeholders);
    }

    /** Placeholders are name/value pairs, inserted as plain text; the prefix goes on chat lines only. */
    Component render(String template, boolean prefixed, String... placeholders) {
        // An odd last name has no value and is dropped by the integer division, so 3 entries give
        // 1 tag.
        TagResolver[] tags = new TagResolver[placeholders.length / 2];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = Placeholder.unparsed(placeholders[2 * i], placeholders[2 * i + 1]);
        }
        String prefix = prefixed ? getConfig().getString("prefix", "") : "";
        return MiniMessage.miniMessage().deserialize(prefix + template, tags);
    }
}
