// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): 36 slots, holding slot 0.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    /** Host constructor. */
    public PlayerInventory(HumanEntity owner) {
        super(owner, 36, "Inventory");
    }

    @Override
    public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }

    /** The held stack, or an AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(0);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
}
