// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender): the console, which has every permission.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override public void sendMessage(String message) {
        synchronized (messages) { messages.add(message); }
        StandInServer.echo(getName(), message);
    }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public String getName() { return "CONSOLE"; }

    // Host-only: what the console has received.
    public List<String> getMessages() { synchronized (messages) { return new ArrayList<>(messages); } }
}
