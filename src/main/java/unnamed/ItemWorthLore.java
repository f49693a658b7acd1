/*
 * Removes an item's worth line by re-reading the WorthLore template from Sell/Gui's/Worth.yml on
 * every call. The colorized text before %unit_price% becomes a prefix, and each lore line starting
 * with it is dropped.
 */
package unnamed;

import java.io.File;
import java.util.List;

import net.byebye.donutShop.DonutShop;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ItemWorthLore {

    private ItemWorthLore() {
    }

    /** Strips the worth line that WorthGui's {@code WorthLore} template makes from an item's lore. */
    public static void removeWorthLore(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return;

        File file = new File(DonutShop.getInstance().getDataFolder(), "Sell/Gui's/Worth.yml");
        String template = YamlConfiguration.loadConfiguration(file)
                .getString("WorthLore", "&fDefault worth: &#00f986$%unit_price%");
        // The -1 limit keeps a leading empty piece, so a template that opens with %unit_price%
        // yields an empty prefix rather than the text after it.
        String prefix = ChatUtil.colorize(template.split("%unit_price%", -1)[0]);

        List<String> lore = meta.getLore();
        // An empty prefix would match every line, so it removes nothing; the meta is written back
        // only when at least one line was actually removed.
        if (prefix.isEmpty() || !lore.removeIf(line -> line.startsWith(prefix))) return;
        meta.setLore(lore);
        item.setItemMeta(meta);
    }
}
