// Stand-in for the Bukkit API (org.bukkit.entity.HumanEntity): a named entity with an inventory and one open menu.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;

public class HumanEntity extends Entity implements InventoryHolder {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory(this);
    Inventory open;

    protected HumanEntity(String name, UUID uuid, Location location) {
        super(uuid, location);
        this.name = name;
    }

    public String getName() { return name; }

    @Override
    public PlayerInventory getInventory() { return inventory; }

    /** Closes what is open first (firing InventoryCloseEvent). */
    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
    }

    /** Fires InventoryCloseEvent for the open inventory; afterwards nothing is open. */
    public void closeInventory() {
        Inventory closing = open;
        if (closing == null) return;
        open = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
    }
}
