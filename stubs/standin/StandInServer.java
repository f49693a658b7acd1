// Stand-in server for DonutShop: starts the plug-in from plugin.yml, makes players, advances ticks, fires clicks,
// and (main) runs command lines read from standard input.
package standin;

import java.io.*;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class StandInServer {
    private static final Logger LOG = Logger.getLogger("StandInServer");
    private static volatile boolean echo;
    private static JavaPlugin plugin;
    private static MemoryEconomy economy;

    private StandInServer() {
    }

    /** Prints "[name] text" with colours stripped, when echo is on (the main turns it on). */
    public static void echo(String name, String text) {
        if (echo) System.out.println("[" + name + "] " + ChatColor.stripColor(String.valueOf(text)));
    }

    /** Resets the server, then loads, sets up and enables the plug-in that plugin.yml names. */
    public static JavaPlugin start(File dataFolder) {
        Bukkit.reset();
        Bukkit.addWorld("world");
        economy = new MemoryEconomy();
        Bukkit.getServicesManager().register(Economy.class, economy, null, ServicePriority.Normal);
        Map<?, ?> yml;
        try (InputStream in = resource("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml is not on the class path");
            yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
            plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main"))).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in", e);
        }
        plugin.init(String.valueOf(yml.get("name")), dataFolder);
        if (yml.get("commands") instanceof Map<?, ?> commands) {
            commands.forEach((name, value) -> {
                Map<?, ?> props = value instanceof Map<?, ?> m ? m : Map.of();
                Object aliases = props.get("aliases"), usage = props.get("usage");
                List<String> list = aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList()
                        : aliases == null ? List.of() : List.of(aliases.toString());
                Bukkit.registerCommand(new PluginCommand(name.toString(), plugin, usage == null ? null : usage.toString(), list));
            });
        }
        plugin.setEnabled(true);
        return plugin;
    }

    /** Waits for pending tasks, disables the plug-in, then resets the server. */
    public static void stop() {
        runUntilIdle(10_000);
        if (plugin != null) plugin.setEnabled(false);
        plugin = null;
        Bukkit.reset();
    }

    /** The online player of that name, the returning offline one, or a new one. */
    public static Player join(String name) { return Bukkit.join(name); }

    public static void quit(Player player) { Bukkit.quit(player); }

    public static MemoryEconomy economy() { return economy; }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) Bukkit.getScheduler().tick();
    }

    /** Ticks, 5 ms apart, until the scheduler is idle or the time is up. */
    public static void runUntilIdle(long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!Bukkit.getScheduler().isIdle() && System.currentTimeMillis() < end) {
            Bukkit.getScheduler().tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Fires a click on a raw slot of the player's open inventory view and returns the event. */
    public static InventoryClickEvent click(Player player, int rawSlot) {
        if (player.getTopInventory() == null) throw new IllegalStateException(player.getName() + " has no inventory open");
        InventoryClickEvent event = new InventoryClickEvent(player, player.getTopInventory(), rawSlot);
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    /** Args: [data folder]. Runs lines "<player> <command line>" or "console <command line>" until end of input. */
    public static void main(String[] args) throws InterruptedException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        File folder = new File(args.length > 0 ? args[0] : "run/plugins/DonutShop");
        LicenseServer license = startLicenseServer(folder);
        echo = true;
        start(folder);
        runUntilIdle(10_000);

        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>(); // empty = end of input
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(Optional.of(line));
            } catch (IOException e) {
                LOG.warning("Cannot read standard input: " + e);
            }
            lines.add(Optional.empty());
        }, "stdin reader");
        reader.setDaemon(true);
        reader.start();
        // A Bukkit server ticks every 50 ms whatever the input. Here a single tick runs only when
        // no line arrives within 50 ms, and after each line ticks run 5 ms apart until the
        // scheduler is idle.
        for (Optional<String> line; (line = lines.poll(50, TimeUnit.MILLISECONDS)) == null || line.isPresent(); ) {
            if (line == null) {
                tick(1);
            } else {
                runLine(line.get());
                runUntilIdle(10_000);
            }
        }
        stop();
        if (license != null) license.stop();
        System.exit(0);
    }

    /**
     * A Bukkit server's console runs every line as a console command. Here the first word picks
     * the sender: "console" means the console, and any other word is a player name. A name that is
     * not online joins as that player first.
     */
    private static void runLine(String line) {
        String[] parts = line.strip().split("\\s+", 2);
        if (parts[0].isEmpty()) return;
        CommandSender sender = parts[0].equalsIgnoreCase("console") ? Bukkit.getConsoleSender() : join(parts[0]);
        String command = parts.length > 1 ? parts[1] : "";
        try {
            if (!Bukkit.dispatchCommand(sender, command)) sender.sendMessage("Unknown command.");
        } catch (RuntimeException e) {
            LOG.log(Level.SEVERE, "'" + command + "' from " + sender.getName() + " threw", e);
        }
    }

    /** Starts the licence stand-in when license.url (data folder config.yml, else the bundled one) is on this machine. */
    private static LicenseServer startLicenseServer(File folder) {
        File file = new File(folder, "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        if (!file.exists()) {
            try (InputStream in = resource("config.yml")) {
                if (in != null) config.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | InvalidConfigurationException e) {
                LOG.warning("Cannot read the bundled config.yml: " + e.getMessage());
            }
        }
        String url = config.getString("license.url");
        if (url == null) return null;
        try {
            URI uri = URI.create(url.strip());
            if (!"127.0.0.1".equals(uri.getHost()) && !"localhost".equalsIgnoreCase(uri.getHost())) return null;
            LicenseServer server = LicenseServer.start(uri.getPort() < 0 ? 80 : uri.getPort());
            LOG.info("Licence stand-in (always refuses) at " + server.url());
            return server;
        } catch (RuntimeException e) {
            LOG.warning("Licence stand-in not started for " + url + ": " + e.getMessage());
            return null;
        }
    }

    private static InputStream resource(String name) {
        return StandInServer.class.getClassLoader().getResourceAsStream(name);
    }
}
