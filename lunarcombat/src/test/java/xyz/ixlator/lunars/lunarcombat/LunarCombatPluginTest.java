/*
 * Loads the combat plug-in from target/classes on the stub server and fires events at joined
 * players. It checks tagging, the countdown display, command and teleport blocking, combat-log
 * punishment, death and admin reload by reading each player's recorded chat, bars and health. Each
 * test first deletes config.yml, so saveDefaultConfig writes the packaged defaults, and ends with
 * Bukkit.shutdown, which disables the plug-in and clears all server state.
 */
package xyz.ixlator.lunars.lunarcombat;

import static java.nio.file.StandardOpenOption.APPEND;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Tameable;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

final class LunarCombatPluginTest {

    private static final Path CONFIG = Path.of("plugins/LunarCombat/config.yml");
    /**
     * The notice each tagged player gets exactly once, as rendered from the packaged defaults.
     */
    private static final String TAGGED = "[Combat] You are in combat for 15s. Do not log out.";

    private LunarCombatPlugin plugin;
    private Player alex;
    private Player bob;

    @BeforeEach
    void start() throws Exception {
        Files.deleteIfExists(CONFIG);
        plugin = (LunarCombatPlugin) Bukkit.load(Path.of("target/classes"));
        alex = Bukkit.join("Alex");
        bob = Bukkit.join("Bob");
    }

    @AfterEach
    void stop() {
        Bukkit.shutdown();
    }

    /** Appends settings to config.yml (the later key wins) and reloads it. */
    private static void configure(String settings) throws Exception {
        Files.writeString(CONFIG, settings, APPEND);
        // Reload goes through the console sender, which holds every permission, so the plug-in's
        // lunarcombat.admin check passes.
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "lunarcombat reload");
    }

    private static void hit(Entity damager, Player victim) {
        Bukkit.call(new EntityDamageByEntityEvent(damager, victim));
    }

    private boolean tagged(Player player) {
        return plugin.combat.isTagged(player);
    }

    private static boolean refused(Player player, String command) {
        return Bukkit.call(new PlayerCommandPreprocessEvent(player, command)).isCancelled();
    }

    private static boolean refused(Player player, TeleportCause cause) {
        return Bukkit.call(new PlayerTeleportEvent(player, cause)).isCancelled();
    }

    @Test
    void startWritesConfigAndStopHidesBars() {
        assertTrue(Files.exists(CONFIG));
        hit(bob, alex);
        // The stub runs scheduled tasks only as ticks advance, so the bar is read after ten ticks.
        Bukkit.tick(10);
        assertEquals(1, alex.bossBars.size());
        // Shutdown calls onDisable, and combat.shutdown must hide the bar for this assertion to
        // hold.
        Bukkit.shutdown();
        assertTrue(alex.bossBars.isEmpty());
    }

    @Test
    void hitsTagBothSidesOnceThroughShootersAndOwners() {
        Player carl = Bukkit.join("Carl");
        Player dave = Bukkit.join("Dave");
        hit(bob, alex);
        // A repeated hit must not add a second notice, because chat is compared against a single
        // entry.
        hit(bob, alex);
        // These lambdas are a projectile shot by Carl and a pet owned by Dave, so the shooter and
        // the owner must be tagged too.
        hit((Projectile) () -> carl, alex);
        hit((Tameable) () -> dave, alex);
        for (Player player : List.of(alex, bob, carl, dave)) assertEquals(List.of(TAGGED), player.chat);
    }

    @Test
    void selfHitsCreativeVictimsAndBypassTagNobody() {
        hit((Projectile) () -> bob, bob);
        alex.gameMode = GameMode.CREATIVE;
        hit(bob, alex);
        assertFalse(tagged(alex) || tagged(bob));
        bob.permissions.add("lunarcombat.bypass");
        hit(alex, bob);
        assertFalse(tagged(bob));
    }

    @Test
    void barsCountDownThenTagExpires() throws Exception {
        // A one-second tag lets the test watch it run out after a short sleep.
        configure("tag-duration-seconds: 1\n");
        hit(bob, alex);
        Bukkit.tick(10);
        assertEquals("In combat - 1s", alex.actionBar);
        // Sleeping past the one-second duration lets the next ticks find the tag over, remove the
        // bar and send the end message.
        Thread.sleep(1100);
        Bukkit.tick(10);
        assertTrue(alex.bossBars.isEmpty());
        assertEquals("[Combat] You are no longer in combat.", alex.chat.getLast());
    }

    @Test
    void listedOrUnlistedCommandsAreRefusedWhileTagged() throws Exception {
        hit(bob, alex);
        // This is refused while /trade passes, so the default block list must match spawn despite
        // the namespace, the upper case and the argument.
        assertTrue(refused(alex, "/Essentials:SPAWN now"));
        assertEquals("[Combat] You cannot use that command in combat (15s left).", alex.chat.getLast());
        assertFalse(refused(alex, "/trade"));
        // In whitelist mode only the allowed commands pass, which turns the result for /trade
        // around.
        configure("commands: {use-whitelist: true, allowed: [msg]}\n");
        assertFalse(refused(alex, "/msg Bob hi"));
        assertTrue(refused(alex, "/trade"));
    }

    @Test
    void teleportsAreRefusedWhileTaggedAsConfigured() throws Exception {
        hit(bob, alex);
        assertTrue(refused(alex, TeleportCause.COMMAND));
        assertEquals("[Combat] You cannot teleport in combat (15s left).", alex.chat.getLast());
        // Ender pearls pass by default and are blocked only once block-ender-pearls is switched
        // on.
        assertFalse(refused(alex, TeleportCause.ENDER_PEARL));
        configure("block-ender-pearls: true\n");
        assertTrue(refused(alex, TeleportCause.ENDER_PEARL));
        configure("block-teleport: false\n");
        assertFalse(refused(alex, TeleportCause.COMMAND));
    }

    @Test
    void quittingWhileTaggedIsPunishedUnlessSwitchedOff() throws Exception {
        // %player% and %killer% are filled in when the quit runs this console command; the stub
        // only echoes it to CONSOLE_LOG as "> ban Alex fled Bob".
        configure("logging: {console-commands: [\"ban %player% fled %killer%\"]}\n");
        // A sword, then an empty slot: after the quit the sword lies on the world's ground and
        // slot 0 is null.
        alex.getInventory().setContents(new ItemStack[] {new ItemStack(Material.DIAMOND_SWORD), null});
        hit(bob, alex);
        Bukkit.quit(alex);
        assertEquals(Material.DIAMOND_SWORD, alex.getLocation().getWorld().ground.getFirst().getType());
        assertNull(alex.getInventory().getContents()[0]);
        assertEquals(0, alex.health);
        String logged = "[Combat] Alex logged out in combat against Bob.";
        // Bob gets the public notice and then a private one, both after his own tag notice.
        assertEquals(List.of(TAGGED, logged, "[Combat] Alex logged out while fighting you."), bob.chat);
        assertTrue(Bukkit.CONSOLE_LOG.containsAll(List.of(logged, "> ban Alex fled Bob")));
        // With punishment off, Bob's quit only ends his tag and leaves his health at 20.
        configure("punish-combat-logging: false\n");
        Bukkit.quit(bob);
        assertFalse(tagged(bob));
        assertEquals(20, bob.health);
    }

    @Test
    void deathEndsTagSilently() {
        hit(bob, alex);
        // Death clears the tag without the end-of-combat message, so chat holds only the tag
        // notice.
        Bukkit.call(new PlayerDeathEvent(alex));
        assertFalse(tagged(alex));
        assertEquals(List.of(TAGGED), alex.chat);
    }

    @Test
    void reloadByAdminAppliesChangedConfigOnNextTick() throws Exception {
        hit(bob, alex);
        Bukkit.tick(10);
        // This is written to the file without a reload, so it takes effect only after the
        // permitted reload below.
        Files.writeString(CONFIG, "display: {boss-bar: false}\n", APPEND);
        // Bob lacks lunarcombat.admin, so the command returns false and nothing is reloaded.
        assertFalse(Bukkit.dispatchCommand(bob, "lunarcombat reload"));
        assertTrue(Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "lunarcombat reload"));
        assertEquals("[Combat] Configuration reloaded.", Bukkit.CONSOLE_LOG.getLast());
        Bukkit.tick(10);
        assertTrue(alex.bossBars.isEmpty());
    }
}
