// Stand-in for the Bukkit API (org.bukkit.Bukkit): holds the stand-in server's state behind the static calls DonutShop makes.
package org.bukkit;

import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final Map<String, World> worlds = new LinkedHashMap<>();    // by lower-case name
    private static final Map<UUID, Player> known = new LinkedHashMap<>();     // everyone who ever joined
    private static final Map<UUID, Player> online = new LinkedHashMap<>();
    private static final Map<String, PluginCommand> commands = new HashMap<>(); // by lower-case name and alias
    private static final ConsoleCommandSender console = new ConsoleCommandSender();
    private static PluginManager pluginManager = new PluginManager();
    private static BukkitScheduler scheduler = new BukkitScheduler();
    private static ServicesManager services = new ServicesManager();

    private Bukkit() {
    }

    /** A player who never joined: no name, never online. */
    private record Unknown(UUID id) implements OfflinePlayer {
        @Override public String getName() { return null; }
        @Override public UUID getUniqueId() { return id; }
        @Override public boolean isOnline() { return false; }
        @Override public Player getPlayer() { return null; }
    }

    public static PluginManager getPluginManager() { return pluginManager; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static ServicesManager getServicesManager() { return services; }
    public static ConsoleCommandSender getConsoleSender() { return console; }

    /** The online player of exactly that name, ignoring case. */
    public static synchronized Player getPlayerExact(String name) {
        for (Player p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** Exact name first, else the online player with the shortest name starting with it (ignoring case). */
    public static synchronized Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        String prefix = name.toLowerCase(Locale.ROOT);
        for (Player p : online.values()) {
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(prefix)
                    && (found == null || p.getName().length() < found.getName().length())) found = p;
        }
        return found;
    }

    public static synchronized Player getPlayer(UUID id) { return online.get(id); }

    public static synchronized OfflinePlayer[] getOfflinePlayers() { return known.values().toArray(new OfflinePlayer[0]); }

    public static synchronized OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = known.get(id);
        return p != null ? p : new Unknown(id);
    }

    public static synchronized Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public static synchronized World getWorld(String name) { return worlds.get(name.toLowerCase(Locale.ROOT)); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new Inventory(owner, size, title);
    }

    /** The plug-in command of that name or alias, ignoring case, or null. */
    public static synchronized PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Runs a plug-in command (sending its usage when the executor returns false) or the vanilla
     * "give <player> <material> [amount]". Returns false for anything else or a bad give.
     */
    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.strip();
        if (line.startsWith("/")) line = line.substring(1).strip();
        String[] words = line.split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        if (label.isEmpty()) return false;
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = getPluginCommand(label);
        if (command != null) {
            CommandExecutor executor = command.getExecutor();
            if ((executor == null || !executor.onCommand(sender, command, label, args)) && !command.getUsage().isEmpty()) {
                for (String usage : command.getUsage().replace("<command>", label).split("\n")) sender.sendMessage(usage);
            }
            return true;
        }
        return label.equals("give") && give(sender, args);
    }

    private static boolean give(CommandSender sender, String[] args) {
        if (args.length < 2 || args.length > 3 || !sender.hasPermission("minecraft.command.give")) return false;
        Player player = getPlayerExact(args[0]);
        Material material = Material.matchMaterial(args[1]);
        int amount;
        try {
            amount = args.length == 3 ? Integer.parseInt(args[2]) : 1;
        } catch (NumberFormatException e) {
            return false;
        }
        if (player == null || material == null || material.isAir() || amount <= 0) return false;
        int max = material.getMaxStackSize();
        for (ItemStack left : player.getInventory().addItem(new ItemStack(material, amount)).values()) {
            for (int n = left.getAmount(); n > 0; n -= max) {
                player.getWorld().dropItem(player.getLocation(), new ItemStack(material, Math.min(n, max)));
            }
        }
        return true;
    }

    // Host-only from here on.

    /** Forgets every world, player and command and starts a new plugin manager, scheduler and services manager. */
    public static synchronized void reset() {
        worlds.clear();
        known.clear();
        online.clear();
        commands.clear();
        pluginManager = new PluginManager();
        scheduler = new BukkitScheduler();
        services = new ServicesManager();
    }

    public static synchronized World addWorld(String name) {
        World world = new World(name);
        worlds.put(name.toLowerCase(Locale.ROOT), world);
        return world;
    }

    public static synchronized void registerCommand(PluginCommand command) {
        commands.put(command.getName().toLowerCase(Locale.ROOT), command);
        for (String alias : command.getAliases()) commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
    }

    /** The online player of that name, the returning one, or a new one at world "world" (0.5, 64, 0.5). */
    public static synchronized Player join(String name) {
        Player player = known.values().stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseGet(() -> new Player(name, new Location(getWorld("world"), 0.5, 64, 0.5)));
        known.put(player.getUniqueId(), player);
        online.put(player.getUniqueId(), player);
        return player;
    }

    /** Closes the player's open inventory (firing InventoryCloseEvent), then takes them offline. */
    public static void quit(Player player) {
        player.closeInventory();
        synchronized (Bukkit.class) { online.remove(player.getUniqueId()); }
    }
}
