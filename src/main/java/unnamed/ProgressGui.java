/*
 * Builds a 54-slot menu of a player's multiplier levels for one category, each level drawn as an
 * item whose look depends on whether it is complete, in progress or not yet reached. All work
 * happens in the constructor. Every slot is first filled with a blank gray pane, then the category
 * icon, a back button and the level items overwrite their slots. The passed config supplies the
 * title, icon and base multiplier, while the sell config supplies the item templates and level
 * prices.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.byebye.donutShop.DonutShop;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ProgressGui extends BaseMenu {

    public ProgressGui(Player player, String category, FileConfiguration configuration) {
        super(ChatUtil.colorize(configuration.getString("progress-title", "Progress")), 54);

        ItemStack glassPane = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).withDisplayName(" ").build();
        // The panes have no click action, so any slot not overwritten later shows a blank pane.
        for (int i = 0; i < inventory.getSize(); i++) {
            setButton(i, glassPane, null);
        }

        FileConfiguration config = DonutShop.getInstance().getConfigManager().getSellConfig();

        ConfigurationSection categoryIcon = configuration.getConfigurationSection("progress-icon");
        if (categoryIcon != null) {
            ItemStack icon = ItemBuilder.fromSection(categoryIcon).build();
            setButton(4, icon, null);
        }

        ConfigurationSection backButtonSection = config.getConfigurationSection("progress-items.Back-Button");
        if (backButtonSection != null) {
            ItemStack backButton = ItemBuilder.fromSection(backButtonSection).build();
            setButton(45, backButton, (e) -> new MultiplierMenu(player).open(player));
        }

        // Entry i holds the price of level i+1. At most 20 levels are shown, because the slot path
        // has 20 entries.
        List<Long> prices = config.getLongList("level-prices");
        int currentLevel = DonutShop.getInstance().getPriceManager().getLevel(player.getUniqueId(), category);
        double currentSpent = DonutShop.getInstance().getSellDatabase().getMultiplierProgress(player.getUniqueId(), category);
        double baseMultiplier = configuration.getDouble("base-multiplier", 1.0);

        // A snaking path: down column 1, right, up column 3, right, down column 5, right, then up
        // column 7 to the top row, so consecutive levels sit in adjacent slots.
        int[] slots = {10, 19, 28, 37, 38, 39, 30, 21, 12, 13, 14, 23, 32, 41, 42, 43, 34, 25, 16, 7};

        for (int i = 0; i < prices.size() && i < slots.length; i++) {
            long priceForLevel = prices.get(i);
            // Each level adds 0.1 to the base. With base 1.0, the first level shows 1.1 and the
            // fifth shows 1.5.
            double levelMultiplier = baseMultiplier + ((i + 1) * 0.1);
            String statusKey; double progress;

            // Indices below the stored level are complete, the one equal to it is being worked on,
            // and later ones are not started. With level 3, indices 0-2 are COMPLETE and 3 is
            // WORKING.
            if (i < currentLevel) { statusKey = "COMPLETE"; progress = 100.0; }
            else if (i == currentLevel) { statusKey = "WORKING"; progress = (currentSpent / priceForLevel) * 100.0; }
            else { statusKey = "INCOMPLETE"; progress = 0.0; }

            ConfigurationSection itemSection = config.getConfigurationSection("progress-items." + statusKey);
            // A status with no template leaves that level's slot as a glass pane.
            if (itemSection == null) continue;

            StringBuilder progressBar = new StringBuilder("&7[");
            int barLength = 10;
            // Each of the ten segments stands for 10%. 25% gives (int) 2.5 = 2 green and 8 red
            // segments, and 100% or more fills all ten.
            int filledLength = (int) (progress / (100.0 / barLength));
            for (int j = 0; j < barLength; j++) {
                progressBar.append(j < filledLength ? "&a|" : "&c|");
            }
            progressBar.append("&7]");

            ItemStack item = ItemBuilder.fromSection(itemSection).build();

            ItemMeta meta = item.getItemMeta();
            // Placeholders are replaced only in lore, so a template without lore is shown
            // unchanged.
            if (meta != null && meta.hasLore()) {
                List<String> originalLore = meta.getLore();
                List<String> newLore = new ArrayList<>();
                for (String line : originalLore) {
                    String processedLine = line
                            .replace("%multiplier%", String.format("%.1f", levelMultiplier))
                            .replace("%progress-bar%", ChatUtil.colorize(progressBar.toString()))
                            .replace("%progress%", String.format("%.1f", progress))
                            .replace("%current-spent%", ChatUtil.formatNumber(currentSpent))
                            .replace("%needing-spent%", ChatUtil.formatLong(priceForLevel));
                    newLore.add(processedLine);
                }
                meta.setLore(newLore);
                item.setItemMeta(meta);
            }

            setButton(slots[i], item, null);
        }
    }
}
