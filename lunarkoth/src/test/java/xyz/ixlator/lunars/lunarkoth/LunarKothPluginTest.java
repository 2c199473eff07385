/*
 * Loads the KotH plug-in on the stub server and checks wand selection. Each test deletes the
 * config so the defaults are written, and joins an admin holding lunarkoth.admin. It then fires
 * PlayerInteractEvents at one block and reads the returned cancel flag, the admin's chat and
 * plugin.selections.
 */
package xyz.ixlator.lunars.lunarkoth;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

final class LunarKothPluginTest {

    private static final Path CONFIG = Path.of("plugins/LunarKoth/config.yml");

    private LunarKothPlugin plugin;
    private Player admin;

    @BeforeEach
    void start() throws Exception {
        Files.deleteIfExists(CONFIG);
        plugin = (LunarKothPlugin) Bukkit.load(Path.of("target/classes"));
        admin = Bukkit.join("Admin", "lunarkoth.admin");
    }

    @AfterEach
    void stop() {
        Bukkit.shutdown();
    }

    private static boolean click(Player player, Action action, Material item, EquipmentSlot hand) {
        // The stub Location floors 3.5, 64, -2.5 to 3, 64, -3, which is what the corner messages
        // show.
        Block block = new Block(new Location(player.getLocation().getWorld(), 3.5, 64, -2.5));
        return Bukkit.call(new PlayerInteractEvent(player, action, new ItemStack(item), block, hand)).isCancelled();
    }

    private static boolean wand(Player player, Action action) {
        return click(player, action, Material.BLAZE_ROD, EquipmentSlot.HAND);
    }

    @Test
    void startWritesConfigAndRegistersSelection() {
        assertTrue(Files.exists(CONFIG));
        wand(admin, Action.LEFT_CLICK_BLOCK);
        assertNotNull(plugin.selections.selectionOf(admin));
    }

    @Test
    void wandClicksSetCornersThatCompleteInOneWorld() {
        // A handled wand click comes back cancelled, and one corner alone leaves the selection
        // incomplete.
        assertTrue(wand(admin, Action.LEFT_CLICK_BLOCK));
        assertFalse(plugin.selections.selectionOf(admin).complete());
        assertTrue(wand(admin, Action.RIGHT_CLICK_BLOCK));
        assertEquals(List.of("[KotH] Corner 1 set to 3, 64, -3.", "[KotH] Corner 2 set to 3, 64, -3."), admin.chat);
        assertTrue(plugin.selections.selectionOf(admin).complete());
        // A second corner in a different World makes the selection incomplete again, since both
        // corners must share one world.
        Bukkit.call(new PlayerInteractEvent(admin, Action.RIGHT_CLICK_BLOCK, new ItemStack(Material.BLAZE_ROD),
                new Block(new Location(new World(), 0, 0, 0)), EquipmentSlot.HAND));
        assertFalse(plugin.selections.selectionOf(admin).complete());
    }

    @Test
    void offHandOtherItemsUnknownWandAndNonAdminsAreIgnored() throws Exception {
        assertFalse(click(admin, Action.LEFT_CLICK_BLOCK, Material.BLAZE_ROD, EquipmentSlot.OFF_HAND));
        assertFalse(click(admin, Action.LEFT_CLICK_BLOCK, Material.DIAMOND_SWORD, EquipmentSlot.HAND));
        // Guest has no lunarkoth.admin, so the click is left alone.
        assertFalse(wand(Bukkit.join("Guest"), Action.LEFT_CLICK_BLOCK));
        // Writing without APPEND replaces the defaults; NOPE matches no Material, so no item
        // counts as the wand and even the admin's click is ignored.
        Files.writeString(CONFIG, "wand-item: NOPE\n");
        plugin.reloadConfig();
        assertFalse(wand(admin, Action.LEFT_CLICK_BLOCK));
        // None of the ignored clicks sends a message.
        assertTrue(admin.chat.isEmpty());
    }

    @Test
    void quittingDropsSelection() {
        wand(admin, Action.LEFT_CLICK_BLOCK);
        Bukkit.quit(admin);
        assertNull(plugin.selections.selectionOf(admin));
    }
}
