// Stand-in for Paper's API and for the server that hosts the plug-ins.
package org.bukkit;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

    public static final List<String> CONSOLE_LOG = new ArrayList<>();
    private static final Map<UUID, Player> PLAYERS = new LinkedHashMap<>();
    private static final List<JavaPlugin> PLUGINS = new ArrayList<>();
    private static final Map<String, JavaPlugin> COMMANDS = new LinkedHashMap<>();
    private static final List<Handler> HANDLERS = new ArrayList<>();
    private static final List<Runnable> TASKS = new ArrayList<>();
    private static final CommandSender CONSOLE = new CommandSender() {
        public boolean hasPermission(String name) { return true; }

        public void sendMessage(Component message) {
            CONSOLE_LOG.add(PlainTextComponentSerializer.plainText().serialize(message));
            System.out.println("[Console] " + CONSOLE_LOG.getLast());
        }
    };
    private static long currentTick;

    private record Handler(Listener listener, Method method, EventHandler settings) {
    }

    public static BukkitScheduler getScheduler() {
        // Tasks run only when tick advances currentTick, unlike Paper's scheduler, which the
        // server drives twenty times a second.
        return (plugin, task, delay, period) -> {
            long[] due = {currentTick + delay};
            Runnable timer = () -> {
                if (currentTick < due[0]) return;
                due[0] += period;
                task.run();
            };
            TASKS.add(timer);
            return () -> TASKS.remove(timer);
        };
    }

    public static PluginManager getPluginManager() {
        return (listener, plugin) -> {
            for (Method method : listener.getClass().getMethods()) {
                EventHandler settings = method.getAnnotation(EventHandler.class);
                if (settings != null) HANDLERS.add(new Handler(listener, method, settings));
            }
            HANDLERS.sort(Comparator.comparing(handler -> handler.settings().priority()));
        };
    }

    public static Player getPlayer(UUID id) { return PLAYERS.get(id); }

    public static CommandSender getConsoleSender() { return CONSOLE; }

    public static void broadcast(Component message) {
        PLAYERS.values().forEach(player -> player.sendMessage(message));
        CONSOLE.sendMessage(message);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        JavaPlugin plugin = COMMANDS.get(words[0]);
        if (plugin == null) {
            // An unknown command is only echoed to CONSOLE_LOG as "> " plus the line, and the call
            // returns false; Paper would run a server command of that name.
            CONSOLE.sendMessage(Component.text("> " + commandLine));
            return false;
        }
        return plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public static JavaPlugin load(Path path) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {path.toUri().toURL()}, Bukkit.class.getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString())
                .getConstructor().newInstance();
        if (description.get("commands") instanceof Map<?, ?> commands) {
            commands.keySet().forEach(name -> COMMANDS.put(name.toString(), plugin));
        }
        PLUGINS.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public static Player join(String name, String... permissions) {
        // Each joined player gets a new World of its own, where on Paper players share worlds.
        Player player = new Player(name, new Location(new World(), 0, 64, 0), permissions);
        PLAYERS.put(player.getUniqueId(), player);
        return player;
    }

    public static void quit(Player player) {
        call(new PlayerQuitEvent(player));
        PLAYERS.remove(player.getUniqueId());
    }

    public static <T> T call(T event) {
        for (Handler handler : HANDLERS) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException ex) {
                // A handler that throws stops the event here; Paper logs the error and goes on to
                // the next handler.
                throw new IllegalStateException(ex);
            }
        }
        return event;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            List.copyOf(TASKS).forEach(Runnable::run);
        }
    }

    public static void shutdown() {
        PLUGINS.forEach(JavaPlugin::onDisable);
        PLUGINS.clear();
        COMMANDS.clear();
        HANDLERS.clear();
        TASKS.clear();
        PLAYERS.clear();
        CONSOLE_LOG.clear();
    }
}
