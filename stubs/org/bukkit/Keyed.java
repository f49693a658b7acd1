// Stand-in for the Bukkit API (org.bukkit.Keyed): only what DonutShop calls.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
