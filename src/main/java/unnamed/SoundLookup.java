/*
 * Resolves sound names written in config to Bukkit Sound values through a lookup table. The table
 * is built once from the sound registry, keyed by a normalized form. Input is normalized the same
 * way, so "minecraft:entity.player.levelup" and "ENTITY_PLAYER_LEVELUP" both become
 * "entityplayerlevelup" and match.
 */
package unnamed;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public final class SoundLookup {
    private static Map<String, Sound> soundCache;

    private static String normalizeSoundKey(String input) {
        return input.toLowerCase(Locale.ROOT)
                .replace("minecraft:", "")
                .replace("_", "")
                .replace(".", "");
    }

    /**
     * Synchronized, so the table is built only once even if the first lookups come from several
     * threads.
     */
    private static synchronized Map<String, Sound> getSoundCache() {
        if (soundCache == null) {
            soundCache = new HashMap<>();
            for (Sound sound : Registry.SOUNDS) {
                soundCache.put(normalizeSoundKey(sound.getKey().getKey()), sound);
            }
        }
        return soundCache;
    }

    public static Sound findSound(String value) {
        if (value == null) {
            return null;
        }

        String trimmed = value.trim();
        // Blank input or "NONE" means no sound and returns null, just like an unknown name.
        if (trimmed.isEmpty() || trimmed.equalsIgnoreCase("NONE")) {
            return null;
        }

        return getSoundCache().get(normalizeSoundKey(trimmed));
    }

    public static void playSound(Player player, String soundValue, float volume, float pitch) {
        Sound sound = findSound(soundValue);
        // An unresolved name is skipped without any message.
        if (sound == null) {
            return;
        }

        player.playSound(player.getLocation(), sound, volume, pitch);
    }
}
