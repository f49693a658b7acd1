// Stand-in for the Bukkit API (org.bukkit.Material): only the materials DonutShop and its configs use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, OAK_LOG, SAND, GLASS, COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD, REDSTONE,
    LAPIS_LAZULI, NETHERITE_INGOT, WHEAT, CARROT, POTATO, SUGAR_CANE, PUMPKIN, MELON_SLICE, BREAD, COOKED_BEEF, APPLE,
    GOLDEN_APPLE, ROTTEN_FLESH, BONE, STRING, GUNPOWDER, SPIDER_EYE, ENDER_PEARL, SNOWBALL, EGG, EXPERIENCE_BOTTLE,
    NETHER_STAR, NAME_TAG, PAPER, BOOK, ARROW, BARRIER, HOPPER, COMPASS, CLOCK, SUNFLOWER, CHEST, PLAYER_HEAD,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE, DIAMOND_SWORD, DIAMOND_PICKAXE, IRON_PICKAXE, SHULKER_BOX, ELYTRA, TOTEM_OF_UNDYING;

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return switch (this) {
            case DIAMOND_SWORD, DIAMOND_PICKAXE, IRON_PICKAXE, SHULKER_BOX, ELYTRA, TOTEM_OF_UNDYING -> 1;
            case ENDER_PEARL, SNOWBALL, EGG -> 16;
            default -> 64;
        };
    }

    /** "minecraft:oak log", "Oak-Log" and "OAK_LOG" all give OAK_LOG; null when unknown. */
    public static Material matchMaterial(String name) {
        // A null name gives null in this stub, unlike Bukkit, which throws
        // IllegalArgumentException; Bukkit also strips hyphens instead of turning them into
        // underscores.
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        n = n.replaceAll("[\\s-]+", "_");
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
