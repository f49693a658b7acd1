package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads and caches the plugin's YAML files. All getters return what the most recent reload() read
 * from disk.
 */
public class ShopConfigManager {

    /** Sentinel returned by the "may be null" getters when their file is missing, so callers never
     *  NPE and instead read the built-in default via {@code getString(path, default)}. */
    private static final FileConfiguration EMPTY_CONFIG = new YamlConfiguration();

    private final JavaPlugin plugin;
    private FileConfiguration shopConfig;
    private FileConfiguration sellConfig;
    private FileConfiguration shardShopConfig;
    private FileConfiguration shardMainConfig;
    private final Map<String, FileConfiguration> categoryConfigs = new HashMap<>();
    private final Map<String, FileConfiguration> shardCategoryConfigs = new HashMap<>();
    private final Map<String, FileConfiguration> shardConfigs = new HashMap<>();

    public ShopConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // The caches and shard fields are emptied first, so files deleted since the last reload
        // stop being returned.
        categoryConfigs.clear();
        shardCategoryConfigs.clear();
        shardConfigs.clear();
        shardShopConfig = null;
        shardMainConfig = null;

        // Load Shop Config
        File shopConfigFile = new File(plugin.getDataFolder(), "Shop/config.yml");
        if (!shopConfigFile.exists()) {
            // false means an existing file is never overwritten; the bundled default is copied
            // only when the file is absent.
            plugin.saveResource("Shop/config.yml", false);
        }
        shopConfig = YamlConfiguration.loadConfiguration(shopConfigFile);

        // Load Sell Config
        File sellConfigFile = new File(plugin.getDataFolder(), "Sell/config.yml");
        if (!sellConfigFile.exists()) {
            plugin.saveResource("Sell/config.yml", false);
        }
        sellConfig = YamlConfiguration.loadConfiguration(sellConfigFile);

        // Load Shards folder
        File shardsFolder = new File(plugin.getDataFolder(), "Shards");
        if (shardsFolder.exists() && shardsFolder.isDirectory()) {
            // listFiles returns null on an I/O error; in that case no shard configs are loaded.
            File[] shardFiles = shardsFolder.listFiles();
            if (shardFiles != null) {
                for (File file : shardFiles) {
                    // The isFile check skips the Shards/Categories subfolder. Keys are the bare
                    // file name including ".yml", compared case-sensitively.
                    if (file.isFile() && file.getName().endsWith(".yml")) {
                        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                        shardConfigs.put(file.getName(), config);
                        // shop.yml and config.yml stay in shardConfigs and are also kept in their
                        // own fields for the dedicated getters.
                        if (file.getName().equals("shop.yml")) {
                            shardShopConfig = config;
                        }
                        if (file.getName().equals("config.yml")) {
                            shardMainConfig = config;
                        }
                    }
                }
            }
        }

        // Load Categories
        File categoriesFolder = new File(plugin.getDataFolder(), "Shop/categories");
        if (categoriesFolder.exists() && categoriesFolder.isDirectory()) {
            File[] files = categoriesFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Category files are keyed by file name only, so callers pass "main.yml", not
                    // a path.
                    if (file.getName().endsWith(".yml")) {
                        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                        categoryConfigs.put(file.getName(), config);
                    }
                }
            }
        }

        // Load Shard Categories
        File shardCategoriesFolder = new File(plugin.getDataFolder(), "Shards/Categories");
        if (shardCategoriesFolder.exists() && shardCategoriesFolder.isDirectory()) {
            File[] files = shardCategoriesFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".yml")) {
                        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                        shardCategoryConfigs.put(file.getName(), config);
                    }
                }
            }
        }
    }

    public FileConfiguration getShopConfig() {
        return shopConfig;
    }

    public FileConfiguration getSellConfig() {
        return sellConfig;
    }

    /**
     * May be null when Shards/shop.yml is missing, unlike getShardConfig.
     */
    public FileConfiguration getShardShopConfig() {
        return shardShopConfig;
    }

    /**
     * Returns null for a name that was not loaded.
     */
    public FileConfiguration getCategoryConfig(String filename) {
        return categoryConfigs.get(filename);
    }

    /**
     * Returns null for a name that was not loaded.
     */
    public FileConfiguration getShardCategoryConfig(String filename) {
        return shardCategoryConfigs.get(filename);
    }

    /**
     * The main shard config. Never {@code null};
     * when {@code Shards/config.yml} is missing this returns an empty config so callers fall back to their
     * {@code getString(path, default)} defaults instead of throwing.
     */
    public FileConfiguration getMainConfig() {
        return shardMainConfig != null ? shardMainConfig : EMPTY_CONFIG;
    }

    /**
     * A shard config file by name (e.g. {@code "messages.yml"}, {@code "shop.yml"}).
     * Never {@code null}; falls back to an empty config when the file is missing.
     */
    public FileConfiguration getShardConfig(String name) {
        FileConfiguration config = shardConfigs.get(name);
        return config != null ? config : EMPTY_CONFIG;
    }

    /** @return whether {@code Shards/config.yml} was loaded. */
    public boolean hasMainConfig() {
        return shardMainConfig != null;
    }
}
