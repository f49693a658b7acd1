/*
 * Keeps the sell price table and computes each player's multipliers. reload reads the level
 * milestones from the sell config, then reads every .yml in Sell/Gui's/Multiplier into a map from
 * material to PriceEntry (category, price per unit and base multiplier). setPrice writes a price
 * into the file that already lists the material, or into custom.yml, and then reloads.
 * applyMultiplier and getLevel turn a player's sold total in a category into a level by counting
 * the milestones reached.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.byebye.donutShop.DonutShop;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class SellMultiplierManager {

    /** The order reload() reads the category files in; a material's price comes from the last. */
    private static final Comparator<File> CATEGORY_ORDER = Comparator.comparing(File::getName);

    private final DonutShop plugin;
    // Rebuilt from scratch on each reload, and holds one category's entry per material.
    private final Map<Material, PriceEntry> prices = new HashMap<>();
    // Cumulative sold-total thresholds, one per level; level n is reached when the total meets the
    // first n of them in order.
    private List<Long> levelPrices;

    public SellMultiplierManager(DonutShop plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Clearing first drops materials that were removed from the files since the last load.
        prices.clear();
        levelPrices = plugin.getConfigManager().getSellConfig().getLongList("level-prices");

        File dir = new File(plugin.getDataFolder(), "Sell/Gui's/Multiplier");
        if (!dir.exists() || !dir.isDirectory()) return;

        File[] files = dir.listFiles();
        if (files == null) return;

        // Deterministic category order: a material listed in two files keeps the price
        // set by the category that sorts last, whereas listFiles() gives no fixed order.
        Arrays.sort(files, CATEGORY_ORDER);

        for (File file : files) {
            if (!file.getName().endsWith(".yml")) continue;
            loadMultiplierFile(file);
        }
    }

    private void loadMultiplierFile(File file) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        // The category name is the file name without .yml and is the key used for progress in the
        // sell database.
        String category = file.getName().replace(".yml", "");
        double baseMultiplier = config.getDouble("base-multiplier", 1.0);

        ConfigurationSection allowedTypes = config.getConfigurationSection("allowed-types");
        if (allowedTypes == null) return;

        for (String key : allowedTypes.getKeys(false)) {
            Material material = Material.matchMaterial(key);
            if (material == null) {
                plugin.getLogger().warning("Unknown material '" + key + "' in " + file.getName() + " - skipped.");
                continue;
            }
            // A missing price-per-unit reads as 0.0.
            double ppu = allowedTypes.getDouble(key + ".price-per-unit");
            PriceEntry previous = prices.put(material, new PriceEntry(category, ppu, baseMultiplier));
            // A later file from another category overwrites the entry and logs a warning; a repeat
            // under the same category does not.
            if (previous != null && !previous.getCategory().equals(category)) {
                plugin.getLogger().warning(key + " is listed in both '" + previous.getCategory()
                        + "' and '" + category + "'; using '" + category
                        + "'. Remove the duplicate so the price is not ambiguous.");
            }
        }
    }

    public boolean setPrice(Material material, double price) {
        File dir = new File(plugin.getDataFolder(), "Sell/Gui's/Multiplier");
        File targetFile = null;

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                // The category that sorts last holds the price reload() uses: look there first.
                Arrays.sort(files, CATEGORY_ORDER.reversed());
                for (File f : files) {
                    if (f.getName().endsWith(".yml")) {
                        FileConfiguration c = YamlConfiguration.loadConfiguration(f);
                        if (c.contains("allowed-types." + material.name())) {
                            targetFile = f;
                            break;
                        }
                    }
                }
            }
        }

        if (targetFile == null) {
            // No file lists the material, so it goes into custom.yml, which is created on first
            // use with a paper icon at slot 26 and a base multiplier of 1.0.
            targetFile = new File(dir, "custom.yml");
            if (!targetFile.exists()) {
                try {
                    targetFile.getParentFile().mkdirs();
                    targetFile.createNewFile();
                    FileConfiguration fc = YamlConfiguration.loadConfiguration(targetFile);
                    fc.set("progress-icon.display-name", "&aCustom Items");
                    fc.set("progress-icon.material", "PAPER");
                    fc.set("progress-icon.amount", 1);
                    fc.set("categories-icon.display-name", "&aCustom Items");
                    fc.set("categories-icon.material", "PAPER");
                    fc.set("categories-icon.amount", 1);
                    fc.set("categories-icon.lore", Collections.singletonList("&fCustom added items"));
                    fc.set("base-multiplier", 1.0);
                    fc.set("inventory-slot", 26);
                    fc.set("progress-title", "Custom Items Progress");
                    fc.save(targetFile);
                } catch (Exception e) {
                    // A failed creation is only printed; the save below then decides the result.
                    e.printStackTrace();
                }
            }
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(targetFile);
        config.set("allowed-types." + material.name() + ".price-per-unit", price);
        try {
            config.save(targetFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Reloading makes the new price visible to getPriceEntry straight away.
        reload();
        return true;
    }

    public PriceEntry getPriceEntry(Material material) {
        return prices.get(material);
    }

    public Map<Material, PriceEntry> getPriceEntries() {
        // Returns the live map, which the next reload clears and refills.
        return prices;
    }

    public double applyMultiplier(UUID uuid, String category, double base) {
        if (!plugin.getConfigManager().getSellConfig().getBoolean("sell-multiplier.enabled", true)) {
            // With multipliers disabled, the category's base multiplier is used unchanged.
            return base;
        }
        double soldTotal = plugin.getSellDatabase().getMultiplierProgress(uuid, category);
        int level = 0;
        // Counts milestones in order and stops at the first one not yet reached. Example:
        // milestones 1000, 5000 and 20000 with 6000 sold give level 2, so a base of 1.0 becomes
        // 1.2.
        for (long milestone : levelPrices) {
            if (soldTotal >= milestone) {
                level++;
            } else {
                break;
            }
        }
        double bonus = level * 0.1;
        return base + bonus;
    }

    public int getLevel(UUID uuid, String category) {
        double soldTotal = plugin.getSellDatabase().getMultiplierProgress(uuid, category);
        int level = 0;
        for (long milestone : levelPrices) {
            if (soldTotal >= milestone) {
                level++;
            } else {
                break;
            }
        }
        return level;
    }

    // Returns the milestone needed for the level after the given one, or -1 when no further level
    // exists. Example: with three milestones, level 3 returns -1.
    public double getLevelPrice(int level) {
        if (level < levelPrices.size()) {
            return levelPrices.get(level);
        }
        return -1;
    }

    // Immutable price record for one material, holding its category, its price per unit and that
    // category's base multiplier.
    public static class PriceEntry {
        private final String category;
        private final double pricePerUnit;
        private final double multiplier;

        public PriceEntry(String category, double pricePerUnit, double multiplier) {
            this.category = category;
            this.pricePerUnit = pricePerUnit;
            this.multiplier = multiplier;
        }

        public String getCategory() {
            return category;
        }

        public double getPricePerUnit() {
            return pricePerUnit;
        }

        public double getMultiplier() {
            return multiplier;
        }
    }
}
