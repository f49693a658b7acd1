// Stand-in for the Bukkit API (org.bukkit.entity.Entity): only what DonutShop calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    private final UUID uuid;
    private Location location;

    protected Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location to) {
        location = to.clone();
        // Always succeeds here; Bukkit's teleport can return false.
        return true;
    }
}
