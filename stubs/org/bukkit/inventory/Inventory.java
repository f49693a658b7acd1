// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): a fixed row of slots.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    /** Host constructor (Bukkit.createInventory checks the size). */
    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() { return items.length; }
    public InventoryHolder getHolder() { return holder; }

    /** The stack in the slot (changes to it show in the inventory), or null when empty. */
    public ItemStack getItem(int slot) { return items[slot]; }

    /** Stores a copy; null or AIR empties the slot. */
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public void clear() { Arrays.fill(items, null); }

    public ItemStack[] getContents() { return items.clone(); }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack stack = stacks[i];
            if (stack == null) throw new IllegalArgumentException("Item cannot be null");
            if (stack.getType().isAir()) continue;
            int rest = stack.getAmount(), max = stack.getMaxStackSize();
            for (int s = 0; s < items.length && rest > 0; s++) {
                ItemStack it = items[s];
                if (it != null && it.isSimilar(stack) && it.getAmount() < max) {
                    int n = Math.min(rest, max - it.getAmount());
                    it.setAmount(it.getAmount() + n);
                    rest -= n;
                }
            }
            for (int s = 0; s < items.length && rest > 0; s++) {
                if (items[s] == null) {
                    items[s] = copy(stack, Math.min(rest, max));
                    rest -= items[s].getAmount();
                }
            }
            if (rest > 0) left.put(i, copy(stack, rest));
        }
        return left;
    }

    private static ItemStack copy(ItemStack stack, int amount) {
        ItemStack c = stack.clone();
        c.setAmount(amount);
        return c;
    }

    /** Host-only: the title it was created with. */
    public String getTitle() { return title; }
}
