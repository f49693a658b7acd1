// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder): only what DonutShop calls.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
