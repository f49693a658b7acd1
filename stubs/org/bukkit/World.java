// Stand-in for the Bukkit API (org.bukkit.World): a named world that records dropped items.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<Item> dropped = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public synchronized Item dropItem(Location location, ItemStack item) {
        Item entity = new Item(new Location(this, location.getX(), location.getY(), location.getZ()), item.clone());
        dropped.add(entity);
        return entity;
    }

    /** Host-only: every item dropped in this world so far. */
    public synchronized List<Item> getDroppedItems() {
        return new ArrayList<>(dropped);
    }
}
