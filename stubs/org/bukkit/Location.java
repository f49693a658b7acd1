// Stand-in for the Bukkit API (org.bukkit.Location): only what DonutShop calls.
package org.bukkit;

import java.util.Objects;

public class Location {
    /**
     * These fields are final, so a stub Location never changes once built, whereas Bukkit's
     * Location can be changed through setters.
     */
    private final World world;
    private final double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    public double distanceSquared(Location o) {
        if (o == null || world == null || o.world != world) throw new IllegalArgumentException("Cannot measure distance across worlds");
        double dx = x - o.x, dy = y - o.y, dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && Double.compare(l.x, x) == 0 && Double.compare(l.y, y) == 0
                && Double.compare(l.z, z) == 0 && Float.compare(l.yaw, yaw) == 0 && Float.compare(l.pitch, pitch) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return "Location{" + (world == null ? null : world.getName()) + " " + x + "," + y + "," + z + " " + yaw + "/" + pitch + "}";
    }
}
