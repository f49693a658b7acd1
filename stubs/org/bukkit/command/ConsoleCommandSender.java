// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender): the console, which has every permission.
package org.bukkit.command;

import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(String message) { StandInServer.echo(getName(), message); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
