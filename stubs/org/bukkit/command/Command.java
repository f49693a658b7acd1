// Stand-in for the Bukkit API (org.bukkit.command.Command): name, aliases and usage from plugin.yml.
package org.bukkit.command;

import java.util.List;

public class Command {
    private final String name;
    private final String usage;
    private final List<String> aliases;

    protected Command(String name, String usageMessage, List<String> aliases) {
        this.name = name;
        this.usage = usageMessage == null ? "" : usageMessage;
        this.aliases = List.copyOf(aliases);
    }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public String getUsage() { return usage; }
}
