// Stand-in for the Bukkit API (org.bukkit.inventory.meta.Damageable): only what DonutShop calls.
package org.bukkit.inventory.meta;

public interface Damageable {
    boolean hasDamage();
    int getDamage();
    void setDamage(int damage);
}
