/*
 * Builds a chest menu with one icon per category file in Sell/Gui's/Multiplier, showing the
 * player's current sell multiplier and progress toward the next level. The constructor lists the
 * folder and passes each .yml file to addCategoryIcon. That method reads the file's slot and icon,
 * gets the multiplier and level from the price manager and the progress from the sell database,
 * and fills the lore placeholders. It then binds a click that opens ProgressGui for that category.
 * Files without a slot or an icon section get no icon.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.byebye.donutShop.DonutShop;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

@SuppressWarnings("deprecation")
public class MultiplierMenu extends BaseMenu {

    public MultiplierMenu(Player player) {
        super(ChatUtil.colorize(DonutShop.getInstance().getConfigManager().getSellConfig()
                        .getString("Multiplier-Menu.Title", "Sell Categories")),
                DonutShop.getInstance().getConfigManager().getSellConfig()
                        .getInt("Multiplier-Menu.Size", 27));

        File dir = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Multiplier");
        // A missing folder leaves the menu empty rather than failing.
        if (!dir.exists() || !dir.isDirectory()) return;

        File[] files = dir.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (!file.getName().endsWith(".yml")) continue;
            addCategoryIcon(player, file);
        }
    }

    private void addCategoryIcon(Player player, File file) {
        FileConfiguration fileConfig = YamlConfiguration.loadConfiguration(file);
        String fileName = file.getName().replace(".yml", "");

        int slot = fileConfig.getInt("inventory-slot", -1);
        // -1 marks a file with no inventory-slot; such categories get no icon.
        if (slot == -1) return;

        ConfigurationSection section = fileConfig.getConfigurationSection("categories-icon");
        if (section == null) return;

        double base = fileConfig.getDouble("base-multiplier", 1.0);
        double multiplier = DonutShop.getInstance().getPriceManager()
                .applyMultiplier(player.getUniqueId(), fileName, base);

        int level = DonutShop.getInstance().getPriceManager()
                .getLevel(player.getUniqueId(), fileName);
        double sold = DonutShop.getInstance().getSellDatabase()
                .getMultiplierProgress(player.getUniqueId(), fileName);
        double nextLevelPrice = DonutShop.getInstance().getPriceManager().getLevelPrice(level);
        // Past the last level getLevelPrice returns -1, so the bar is shown full at 100%.
        double progress = 100.0;
        if (nextLevelPrice > 0) {
            // Example: 250 sold toward a 1000 milestone gives 25.0%.
            progress = (sold / nextLevelPrice) * 100;
        }

        StringBuilder bar = new StringBuilder("&7[");
        // Truncates to whole tenths, so 25.0% fills 2 of the 10 marks green and leaves 8 red.
        int filled = (int) (progress / 10.0);
        for (int i = 0; i < 10; i++) {
            if (i < filled) bar.append("&a|");
            else bar.append("&c|");
        }
        bar.append("&7]");

        ItemStack item = ItemBuilder.fromSection(section).build();
        ItemMeta meta = item.getItemMeta();
        // Placeholders are filled only in lore; an icon without lore is shown exactly as built.
        if (meta != null && meta.hasLore()) {
            List<String> lore = new ArrayList<>();
            for (String line : meta.getLore()) {
                lore.add(line.replace("%multiplier%", String.format("%.1f", multiplier))
                        .replace("%progress-bar%", ChatUtil.colorize(bar.toString()))
                        .replace("%progress%", String.format("%.1f", progress)));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        // The click passes the category name and its loaded file config on to ProgressGui.
        setButton(slot, item, e -> new ProgressGui(player, fileName, fileConfig).open(player));
    }
}
