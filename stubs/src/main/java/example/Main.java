// Stand-in host's example: loads both built plug-ins and plays a short session on them.
package example;

import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class Main {

    public static void main(String[] args) throws Exception {
        Bukkit.load(Path.of("lunarcombat/target/lunarcombat-1.0.jar"));
        Bukkit.load(Path.of("lunarkoth/target/lunarkoth-1.0.jar"));
        Player alex = Bukkit.join("Alex");
        Bukkit.call(new EntityDamageByEntityEvent(Bukkit.join("Bob"), alex));
        Bukkit.call(new PlayerCommandPreprocessEvent(alex, "/spawn"));
        Bukkit.call(new PlayerTeleportEvent(alex, PlayerTeleportEvent.TeleportCause.COMMAND));
        Bukkit.quit(alex);
        Bukkit.tick(20);
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "lunarcombat reload");
        Player admin = Bukkit.join("Admin", "lunarkoth.admin");
        for (Action click : Action.values()) {
            Block block = new Block(new Location(admin.getLocation().getWorld(), click.ordinal() * 20, 64, 5));
            Bukkit.call(new PlayerInteractEvent(admin, click, new ItemStack(Material.BLAZE_ROD), block, EquipmentSlot.HAND));
        }
        Bukkit.shutdown();
    }
}
