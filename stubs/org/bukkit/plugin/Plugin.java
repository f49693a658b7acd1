// Stand-in for the Bukkit API (org.bukkit.plugin.Plugin): only what DonutShop calls.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();
    File getDataFolder();
    Logger getLogger();
}
