// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): a few enchantments with their maximum level.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/**
 * Only three enchantments here; Bukkit has every vanilla one.
 */
public class Enchantment implements Keyed {
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", 5);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", 3);
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", 5);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = new NamespacedKey("minecraft", key);
        this.maxLevel = maxLevel;
    }

    @Override public NamespacedKey getKey() { return key; }
    public int getMaxLevel() { return maxLevel; }
    @Override public String toString() { return key.toString(); }
}
