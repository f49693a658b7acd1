// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer): only what DonutShop calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
    Player getPlayer();
}
