// Stand-in for the Bukkit API (org.bukkit.Sound): only the sounds DonutShop uses.
package org.bukkit;

import java.util.Locale;

public enum Sound implements Keyed {
    ENTITY_VILLAGER_NO, ENTITY_PLAYER_LEVELUP, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_ENDERMAN_TELEPORT,
    UI_BUTTON_CLICK, BLOCK_NOTE_BLOCK_PLING;

    /** minecraft:entity.villager.no and so on. */
    @Override
    public NamespacedKey getKey() {
        return new NamespacedKey("minecraft", name().toLowerCase(Locale.ROOT).replace('_', '.'));
    }
}
