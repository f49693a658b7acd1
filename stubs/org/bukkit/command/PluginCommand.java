// Stand-in for the Bukkit API (org.bukkit.command.PluginCommand): a plugin.yml command and its executor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    /** Host constructor (the stand-in server builds these from plugin.yml). */
    public PluginCommand(String name, Plugin owner, String usage, List<String> aliases) {
        super(name, usage, aliases);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public Plugin getPlugin() { return owner; }
}
