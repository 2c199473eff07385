/*
 * Enables the KotH plug-in: it saves the default config, creates the SelectionListener kept in
 * selections, and registers it for events. message always puts the configured prefix before the
 * template at messages.<key>, falls back to the key itself, and fills in name/value placeholders
 * as plain text.
 */
package xyz.ixlator.lunars.lunarkoth;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class LunarKothPlugin extends JavaPlugin {

    SelectionListener selections;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        selections = new SelectionListener(this);
        Bukkit.getPluginManager().registerEvents(selections, this);
    }

    /** Placeholders are name/value pairs, inserted as plain text. */
    Component message(String key, String... placeholders) {
        // An odd last name without a value is dropped, so 5 entries make 2 tags.
        TagResolver[] tags = new TagResolver[placeholders.length / 2];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = Placeholder.unparsed(placeholders[2 * i], placeholders[2 * i + 1]);
        }
        return MiniMessage.miniMessage().deserialize(
                getConfig().getString("prefix", "") + getConfig().getString("messages." + key, key), tags);
    }
}
