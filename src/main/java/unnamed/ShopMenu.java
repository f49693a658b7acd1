package unnamed;

import net.byebye.donutShop.DonutShop;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * The shop's category menu, as Shop/config.yml describes it: each entry of {@code categories}
 * has a slot, an icon and the category file that a click opens.
 */
public class ShopMenu extends BaseMenu {

    public ShopMenu() {
        this(DonutShop.getInstance().getConfigManager().getShopConfig());
    }

    protected ShopMenu(FileConfiguration config) {
        super(ChatUtil.colorize(config.getString("title", "Shop")), config.getInt("size", 27));

        ConfigurationSection categories = config.getConfigurationSection("categories");
        if (categories == null) return;

        for (String key : categories.getKeys(false)) {
            ConfigurationSection category = categories.getConfigurationSection(key);
            if (category == null) continue;
            String file = category.getString("file", key + ".yml");
            setButton(category.getInt("slot"), ItemBuilder.fromSection(category).build(),
                    event -> new CategoryShop(file).open((Player) event.getWhoClicked()));
        }
    }
}
