// Stand-in for the Bukkit API (org.bukkit.entity.Player): an offline-mode player that records what it is sent.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.*;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import standin.StandInServer;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final List<String> messages = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final Set<String> permissions = new HashSet<>();
    private final Spigot spigot = new Spigot();
    private boolean op;

    /** Host constructor: the UUID is the one an offline-mode server gives this name. */
    public Player(String name, Location location) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
    }

    @Override
    public void sendMessage(String message) {
        synchronized (messages) { messages.add(message); }
        StandInServer.echo(getName(), message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Being op grants every permission here, whereas in Bukkit a permission registered with
        // default false is not given to ops.
        return op || permissions.contains(permission.toLowerCase(Locale.ROOT));
    }

    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }

    @Override public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored; only the sound is recorded, and nothing is
        // played.
        synchronized (sounds) { sounds.add(sound); }
    }

    public boolean performCommand(String command) {
        return Bukkit.dispatchCommand(this, command);
    }

    public Spigot spigot() { return spigot; }

    public class Spigot {
        /** Records and echoes the plain text; action bar lines are marked "[Action bar] ". */
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = ChatColor.stripColor(BaseComponent.toPlainText(components));
            Player.this.sendMessage(type == ChatMessageType.ACTION_BAR ? "[Action bar] " + text : text);
        }
    }

    // Host-only helpers.
    public void addPermission(String permission) { permissions.add(permission.toLowerCase(Locale.ROOT)); }

    public List<String> getMessages() { synchronized (messages) { return new ArrayList<>(messages); } }

    public void clearMessages() { synchronized (messages) { messages.clear(); } }

    public List<Sound> getSounds() { synchronized (sounds) { return new ArrayList<>(sounds); } }

    /** The open inventory, or null. */
    public Inventory getTopInventory() { return open; }
}
