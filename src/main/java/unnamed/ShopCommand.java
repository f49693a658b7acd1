/*
 * Runs the shop command. After the same lock gate used by the shard command, it checks that
 * Modules.shop.enabled in the main plugin config is not false. It then either reloads
 * configuration and prices for admins or opens the shop menu for a player.
 */
package unnamed;

import net.byebye.donutShop.DonutShop;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ShopCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (DonutShop.getInstance().getLicenseManager().notifyIfLocked(sender)) {
            return true;
        }

        // The module counts as enabled when the key is missing.
        if (!DonutShop.getInstance().getConfig().getBoolean("Modules.shop.enabled", true)) {
            sender.sendMessage(ChatUtil.colorize(DonutShop.getInstance().getConfig().getString("Messages.module-disabled", "&cEste módulo está desativado no momento.")));
            return true;
        }

        // reload is the only argument acted on; a player who passes any other arguments gets the
        // menu, as with no arguments.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("donutshop.admin")) {
                sender.sendMessage(ChatUtil.colorize("&cYou do not have permission."));
                return true;
            }
            DonutShop.getInstance().getConfigManager().reload();
            // Unlike the shard reload, this also reloads prices, and the AFK manager is
            // null-checked before it is reloaded.
            DonutShop.getInstance().getPriceManager().reload(); // Reload prices
            if (DonutShop.getInstance().getAfkManager() != null) {
                DonutShop.getInstance().getAfkManager().reload();
            }
            sender.sendMessage(ChatUtil.colorize(DonutShop.getInstance().getConfigManager().getShopConfig().getString("messages.command-reload", "&aConfiguration reloaded.")));
            return true;
        }

        // Non-player senders that are not reloading stop here.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command is for players only.");
            return true;
        }

        new ShopMenu().open(player);
        return true;
    }
}
