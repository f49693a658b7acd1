// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryClickEvent): a click in a chest-style view.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final Inventory top;
    private final int rawSlot;
    private boolean cancelled;

    /** Host constructor: raw slots below top's size are in top, the next 36 in the clicker's inventory. */
    public InventoryClickEvent(HumanEntity who, Inventory top, int rawSlot) {
        this.who = who;
        this.top = top;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return top; }
    public int getRawSlot() { return rawSlot; }

    /** The slot within the clicked inventory (player rows first, then the hotbar, as in a chest view). */
    public int getSlot() {
        if (rawSlot < top.getSize()) return rawSlot;
        int s = rawSlot - top.getSize();
        return s >= 27 ? s - 27 : s + 9;
    }

    public Inventory getClickedInventory() {
        if (rawSlot < 0) return null;
        if (rawSlot < top.getSize()) return top;
        return rawSlot < top.getSize() + 36 ? who.getInventory() : null;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
