/*
 * Handles /link with a license key: senders with donutshop.admin pass the first argument to the
 * LicenseManager, which saves it and rechecks it, and a callback reports whether it was accepted.
 */
package unnamed;

import net.byebye.donutShop.DonutShop;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class LinkCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("donutshop.admin")) {
            sender.sendMessage(ChatUtil.colorize("&cYou do not have permission."));
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage(ChatUtil.colorize("&cUsage: /link <key>"));
            return true;
        }

        LicenseManager licenseManager = DonutShop.getInstance().getLicenseManager();
        sender.sendMessage(ChatUtil.colorize("&7Checking the license key..."));
        // The outcome is sent only from this callback, and onCommand returns true on every path,
        // so Bukkit never prints the command's usage text; arguments after the first are ignored.
        licenseManager.saveKeyAndRecheck(args[0], valid -> {
            if (valid) {
                sender.sendMessage(ChatUtil.colorize("&aLicense activated. DonutShop is unlocked."));
            } else {
                sender.sendMessage(ChatUtil.colorize("&cThe license key was refused."));
                licenseManager.sendLockedMessage(sender);
            }
        });
        return true;
    }
}
