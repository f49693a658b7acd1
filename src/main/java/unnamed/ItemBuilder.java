/*
 * Builds an ItemStack in steps: the ItemMeta is fetched once when the builder is made, each
 * with-method edits that meta and returns the builder for chaining, and build() writes the meta
 * back onto the stack. Display name and lore text pass through ChatUtil.colorize, and fromSection
 * fills a builder from config keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this(material, 1);
    }

    public ItemBuilder(Material material, int amount) {
        this.item = new ItemStack(material, amount);
        // getItemMeta hands back a separate meta object, so none of the with-method edits reach
        // the item until build() is called.
        this.meta = item.getItemMeta();
    }

    public ItemBuilder withDisplayName(String name) {
        meta.setDisplayName(ChatUtil.colorize(name));
        return this;
    }

    public ItemBuilder withLore(List<String> lore) {
        List<String> colored = new ArrayList<>();
        for (String line : lore) {
            colored.add(ChatUtil.colorize(line));
        }
        meta.setLore(colored);
        return this;
    }

    public ItemBuilder withOwner(OfflinePlayer owner) {
        // Only head items carry SkullMeta, so for any other material the owner is silently
        // ignored.
        if (meta instanceof SkullMeta skull) {
            skull.setOwningPlayer(owner);
        }
        return this;
    }

    public ItemStack build() {
        // Every call returns the same ItemStack instance, so editing the builder and building
        // again also changes stacks returned earlier.
        item.setItemMeta(meta);
        return item;
    }

    /** Builds from a section's {@code material}, {@code amount}, {@code display-name} and {@code lore}. */
    public static ItemBuilder fromSection(ConfigurationSection section) {
        // A missing material key reads as STONE, while a name matchMaterial does not know, such as
        // a typo like "DIAMON", gives a BARRIER icon instead of failing.
        Material material = Material.matchMaterial(section.getString("material", "STONE"));
        ItemBuilder builder = new ItemBuilder(material != null ? material : Material.BARRIER, section.getInt("amount", 1));
        if (section.contains("display-name")) {
            builder.withDisplayName(section.getString("display-name"));
        }
        if (section.contains("lore")) {
            builder.withLore(section.getStringList("lore"));
        }
        return builder;
    }
}
