/*
 * Sets the sell price of the material held in the player's main hand. The gates run in order:
 * license lock, sell module switch, player-only, the admin permission, and then a price argument
 * that parses. The previous price is read before saving so it can be reported beside the new one.
 */
package unnamed;

import net.byebye.donutShop.DonutShop;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SetPriceCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if(DonutShop.getInstance().getLicenseManager().notifyIfLocked(sender)) {
            return true;
        }

        if (!DonutShop.getInstance().getConfig().getBoolean("Modules.sell.enabled", true)) {
            sender.sendMessage(ChatUtil.colorize(DonutShop.getInstance().getConfig().getString("Messages.module-disabled", "&cEste módulo está desativado no momento.")));
            return true;
        }

        if(!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }

        // The permission check comes after the player check, so the console gets the player-only
        // message instead.
        if(!player.hasPermission("donutshop.admin")) {
            player.sendMessage(ChatUtil.colorize("&cYou do not have permission."));
            return true;
        }

        if(args.length < 1) {
            player.sendMessage(ChatUtil.colorize("&cUsage: /sellprice <price>"));
            return true;
        }

        double price;

        try {
            // Only args[0] is read, and any extra arguments are ignored.
            price = Double.parseDouble(args[0]);
        }catch (NumberFormatException e) {
            player.sendMessage(ChatUtil.colorize("&cInvalid price. Please enter a valid number."));
            return true;
        }

        ItemStack item = player.getInventory().getItemInMainHand();

        // An empty hand has no material to price, so the command stops here.
        if(item == null || item.getType() == Material.AIR) {
            player.sendMessage(ChatUtil.colorize("&cYou must be holding an item in your hand."));
            return true;
        }

        Material material = item.getType();
        SellMultiplierManager.PriceEntry oldEntry = DonutShop.getInstance().getPriceManager().getPriceEntry(material);
        // Uses -1 when the material had no price entry before.
        double oldPrice = oldEntry != null ? oldEntry.getPricePerUnit() : -1;

        // A false return from setPrice stops the command before any success message is sent.
        if (!DonutShop.getInstance().getPriceManager().setPrice(material, price)) {
            player.sendMessage(ChatUtil.colorize("&cCould not save the price; see the server log."));
            return true;
        }

        player.sendMessage(ChatUtil.colorize(
                "&aPrice for &f" + ChatUtil.toTitleCase(material.name()) + " &aupdated successfully!"
        ));

        // The old price line is shown only when it is above zero, so both the -1 default and a
        // previous price of 0 are left out.
        if(oldPrice > 0) {
            player.sendMessage(ChatUtil.colorize(
                    "&7Old Price: &c$" + ChatUtil.formatNumber(oldPrice)
            ));
        }

        player.sendMessage(ChatUtil.colorize(
                "&7New Price: &a$" + ChatUtil.formatNumber(price)
        ));

        return true;
    }
}
