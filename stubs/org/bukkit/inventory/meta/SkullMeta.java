// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta): only what DonutShop calls.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta {
    boolean setOwningPlayer(OfflinePlayer owner);
    OfflinePlayer getOwningPlayer();
}
