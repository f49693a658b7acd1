// Stand-in for the Bukkit API (org.bukkit.plugin.java.JavaPlugin): a plug-in's base class, set up by the stand-in server.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private FileConfiguration config;
    private Logger logger;
    private boolean enabled;

    /** Host-only: gives the plug-in its name and data folder before it is enabled. */
    public final void init(String name, File dataFolder) {
        this.name = name;
        this.dataFolder = dataFolder;
    }

    /** Host-only: enables (onEnable) or disables (onDisable) the plug-in; what they throw is logged. */
    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        try {
            if (enable) onEnable();
            else onDisable();
        } catch (RuntimeException | Error e) {
            getLogger().log(Level.SEVERE, "Error occurred while " + (enable ? "enabling " : "disabling ") + name, e);
        }
    }

    @Override public final String getName() { return name; }
    @Override public final File getDataFolder() { return dataFolder; }

    @Override
    public final Logger getLogger() {
        if (logger == null) logger = Logger.getLogger(name != null ? name : getClass().getSimpleName());
        return logger;
    }

    public final boolean isEnabled() { return enabled; }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** dataFolder/config.yml, loaded on first use. */
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save config to " + new File(dataFolder, "config.yml"), e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a resource of the plug-in's jar (class path) into the data folder. */
    public void saveResource(String resourcePath, boolean replace) {
        if (resourcePath == null || resourcePath.isEmpty()) throw new IllegalArgumentException("ResourcePath cannot be null or empty");
        String path = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            if (out.exists() && !replace) {
                getLogger().warning("Could not save " + out.getName() + " to " + out + " because " + out.getName() + " already exists.");
                return;
            }
            Files.createDirectories(out.getAbsoluteFile().getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            getLogger().log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }

    public InputStream getResource(String filename) {
        return getClass().getClassLoader().getResourceAsStream(filename);
    }

    /** The plugin.yml command of that name or alias, or null when this plug-in does not declare it. */
    public PluginCommand getCommand(String name) {
        PluginCommand command = Bukkit.getPluginCommand(name);
        return command != null && command.getPlugin() == this ? command : null;
    }
}
