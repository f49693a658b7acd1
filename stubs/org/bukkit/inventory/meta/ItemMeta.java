// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta): one meta that serves every item.
// ItemMeta itself does not implement Damageable, BlockStateMeta and SkullMeta (Java 17 rejects
// "meta instanceof Damageable d" when ItemMeta is already a Damageable); every instance is a subclass that does.
package org.bukkit.inventory.meta;

import java.util.*;

import org.bukkit.OfflinePlayer;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;

public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int damage;
    private BlockState blockState;
    private OfflinePlayer owner;

    private ItemMeta() {
    }

    /** Host-only: a fresh, empty meta (ItemStack.getItemMeta hands these out). */
    public static ItemMeta create() {
        return new Full();
    }

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }

    public boolean hasLore() { return lore != null; }
    public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    public void setLore(List<String> lines) { lore = lines == null || lines.isEmpty() ? null : new ArrayList<>(lines); }

    public boolean hasEnchants() { return !enchants.isEmpty(); }
    public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    /** Levels outside 1..max only when restrictions are ignored. Returns whether the meta changed. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > enchantment.getMaxLevel())) return false;
        Integer old = enchants.put(enchantment, level);
        return old == null || old != level;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta c = create();
        c.displayName = displayName;
        c.lore = lore == null ? null : new ArrayList<>(lore);
        c.enchants = new LinkedHashMap<>(enchants);
        c.damage = damage;
        c.blockState = blockState;
        c.owner = owner;
        return c;
    }

    private Object[] fields() {
        return new Object[] {displayName, lore, enchants, damage, blockState, owner == null ? null : owner.getUniqueId()};
    }

    @Override public boolean equals(Object o) { return o instanceof ItemMeta m && Arrays.equals(m.fields(), fields()); }
    @Override public int hashCode() { return Arrays.hashCode(fields()); }
    @Override public String toString() { return "ItemMeta" + Arrays.toString(fields()); }

    private static final class Full extends ItemMeta implements Damageable, BlockStateMeta, SkullMeta {
        private ItemMeta self() { return this; } // reaches ItemMeta's private fields

        @Override public boolean hasDamage() { return self().damage > 0; }
        @Override public int getDamage() { return self().damage; }
        @Override public void setDamage(int damage) { self().damage = damage; }

        @Override public boolean hasBlockState() { return self().blockState != null; }
        @Override public BlockState getBlockState() { return self().blockState; }
        @Override public void setBlockState(BlockState state) { self().blockState = state; }

        @Override public boolean setOwningPlayer(OfflinePlayer player) { self().owner = player; return true; }
        @Override public OfflinePlayer getOwningPlayer() { return self().owner; }
    }
}
