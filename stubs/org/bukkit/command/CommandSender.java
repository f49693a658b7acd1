// Stand-in for the Bukkit API (org.bukkit.command.CommandSender): only what DonutShop calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
    String getName();
}
