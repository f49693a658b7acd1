package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.byebye.donutShop.DonutShop;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class LicenseManager {
    private static final String validationUrl = decodeText();

    // Template values from the default config; they count as no key at all,
    // so the shop stays locked and the check is never sent.
    private static final Set<String> PLACEHOLDER_KEYS = Set.of(
            "PUT DONUTUTILS LICENSE HERE", "PUT YOUR LICENSE KEY HERE", "PUT DONUTSHOP LICENSE HERE");

    public enum LicenseStatus { UNCHECKED, VALID, REJECTED }

    // Written from the async HTTP thread, read from the main thread — volatile.
    private volatile LicenseStatus status = LicenseStatus.UNCHECKED;
    private volatile long validatedAt = 0L;
    private volatile String statusMessage = "The license has not been checked yet.";

    public LicenseStatus getStatus() {
        return status;
    }

    private static String decodeText() {
        byte[] keyBytes = "DonutShop".getBytes(StandardCharsets.ISO_8859_1);
        byte[] encoded = {};
        byte[] out = new byte[encoded.length];
        for(int i = 0; i < encoded.length; i++) {
            out[i] = (byte) (encoded[i] ^ keyBytes[i % keyBytes.length]);
        }
        return new String(out, StandardCharsets.ISO_8859_1);
    }

    private static String readConfiguredKey() {
        String raw = DonutShop.getInstance().getConfig().getString("license-key", "");
        return raw == null ? "" : raw.trim();
    }

    private static boolean isBlankOrPlaceholder(String key) {
        return key.isEmpty() || PLACEHOLDER_KEYS.contains(key.toUpperCase());
    }

    private long graceMillis() {
        return Math.max(0, DonutShop.getInstance().getConfig().getLong("license.offline-grace-hours", 24)) * 60L * 60L * 1000L;
    }

    /**
     * Whether the shop is currently locked.
     * A missing or placeholder key locks it, a VALID status unlocks it and a REJECTED
     * status locks it. While unchecked the shop stays open, unless an earlier successful
     * validation is older than the offline grace period.
     */
    public boolean isLocked() {
        String key = readConfiguredKey();
        if(isBlankOrPlaceholder(key)) {
            return true;
        }

        if(status == LicenseStatus.VALID) {
            return false;
        }

        if (status == LicenseStatus.REJECTED) {
            return true;
        }

        // Still UNCHECKED: open, unless the last successful validation has aged out of the grace window.
        return validatedAt != 0L && System.currentTimeMillis() - validatedAt > graceMillis();
    }

    /**
     * Licence gate for command/GUI entry points. Sends the locked notice to the sender
     * when the shop is locked and reports whether it is.
     */
    public boolean notifyIfLocked(CommandSender sender) {
        if(!isLocked()) {
            return false;
        }

        sendLockedMessage(sender);
        return true;
    }

    /**
     * Validates the configured license key against the licensing server and stores the result.
     */
    public void checkLicense(boolean notifyConsoleOnFailure) {
        checkLicense(notifyConsoleOnFailure, null);
    }

    /**
     * Validates the configured license key asynchronously, then runs the callback on the main thread.
     * A missing key is rejected at once and the callback runs right away.
     */
    public void checkLicense(boolean notifyConsoleOnFailure, Consumer<LicenseStatus> callback) {
        String key = readConfiguredKey();

        if (isBlankOrPlaceholder(key)) {
            markRejected("No license key is set in config.yml.", notifyConsoleOnFailure);
            if (callback != null) {
                callback.accept(LicenseStatus.REJECTED);
            }
            return;
        }

        Bukkit.getScheduler().runTaskAsynchronously(DonutShop.getInstance(), () -> {
            LicenseStatus result;
            try {
                URL url = new URL(DonutShop.getInstance().getConfig().getString("license.url", validationUrl) + "?key=" + URLEncoder.encode(key, StandardCharsets.UTF_8));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                int responseCode = connection.getResponseCode();

                if (responseCode == 200) {
                    StringBuilder response = new StringBuilder();
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            response.append(line);
                        }
                    }

                    if (response.toString().contains("\"active\":true")) {
                        status = LicenseStatus.VALID;
                        validatedAt = System.currentTimeMillis();
                        statusMessage = null;
                        result = LicenseStatus.VALID;
                        DonutShop.getInstance().getLogger().info("License validated successfully.");
                    } else {
                        markRejected("The licensing server rejected this key. Make sure you are in the Discord server.", notifyConsoleOnFailure);
                        result = LicenseStatus.REJECTED;
                    }
                } else {
                    // The server answered with an error: distinct from "rejected" — keep the
                    // current status.
                    result = markUnreachable("licensing server returned HTTP " + responseCode);
                }

                connection.disconnect();
            } catch (Exception e) {
                result = markUnreachable(e.getClass().getSimpleName() + ": " + e.getMessage());
            }

            if (callback != null) {
                LicenseStatus finalResult = result;
                Bukkit.getScheduler().runTask(DonutShop.getInstance(), () -> callback.accept(finalResult));
            }
        });
    }

    private void markRejected(String message, boolean notifyConsole) {
        status = LicenseStatus.REJECTED;
        statusMessage = message;
        if (notifyConsole) {
            logLockedBanner(message);
        }
    }

    private LicenseStatus markUnreachable(String reason) {
        statusMessage = "Could not reach the licensing server (" + reason + ").";
        if (status == LicenseStatus.VALID) {
            // Already licensed: keep running on the last successful validation.
            long hoursOld = (System.currentTimeMillis() - validatedAt) / (60L * 60L * 1000L);
            DonutShop.getInstance().getLogger().warning(statusMessage
                    + " Keeping the last successful validation (" + hoursOld + "h old); grace window is "
                    + graceMillis() / (60L * 60L * 1000L) + "");
            return LicenseStatus.VALID;
        }
        DonutShop.getInstance().getLogger().severe(statusMessage);
        return status;
    }

    private void logLockedBanner(String message) {
        Logger logger = DonutShop.getInstance().getLogger();
        logger.severe("========================================");
        logger.severe("            DONUTSHOP LOCKED            ");
        logger.severe(message);
        logger.severe("The license is completely FREE.");
        logger.severe("");
        logger.severe("Then run: /link <your-key>");
        logger.severe("========================================");
    }

    /**
     * Saves a new license key, re-runs the check on it, and reports whether it is valid.
     */
    public void saveKeyAndRecheck(String key, Consumer<Boolean> callback) {
        DonutShop donutShop = DonutShop.getInstance();
        donutShop.getConfig().set("license-key", key.trim());
        donutShop.saveConfig();

        status = LicenseStatus.UNCHECKED;
        checkLicense(false, result -> callback.accept(result == LicenseStatus.VALID));
    }

    public void sendLockedMessage(CommandSender sender) {
        String reason = statusMessage == null ? "This plugin requires a license." : statusMessage;
        List<String> lore = List.of(
                "",
                "&e&l            DONUTSHOP LOCKED            ",
                "" + reason,
                "&fThe license is completely &a&lFREE&f!",
                "",
                "&fThen run &a/link <your-key>&f to activate it.",
                ""
        );

        for (String line : lore) {
            sender.sendMessage(ChatUtil.colorize(line));
        }
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public long getValidatedAt() {
        return validatedAt;
    }
}
