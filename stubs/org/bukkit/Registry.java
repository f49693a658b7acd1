// Stand-in for the Bukkit API (org.bukkit.Registry): only the sound registry DonutShop iterates.
package org.bukkit;

import java.util.Arrays;

public interface Registry<T extends Keyed> extends Iterable<T> {
    Registry<Sound> SOUNDS = () -> Arrays.asList(Sound.values()).iterator();
}
