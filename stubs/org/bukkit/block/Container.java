// Stand-in for the Bukkit API (org.bukkit.block.Container): a block state with an inventory (e.g. a shulker box).
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Container extends BlockState implements InventoryHolder {
    private final Inventory inventory;

    /** Host constructor. */
    public Container(int size) {
        this.inventory = new Inventory(this, size, "Container");
    }

    @Override
    public Inventory getInventory() { return inventory; }
}
