/*
 * Runs an AFK area for players: a configured location, a countdown that teleports a player there
 * and can be cancelled, and a repeating timer that pays currency to each online player standing
 * within a radius of it. The constructor registers the instance as an event listener, writes any
 * missing AFK keys into the main config and starts the reward timer. Teleport state lives in two
 * maps keyed by player UUID. startAfkTeleport fills them, and cancelAfkTeleport clears them; the
 * countdown task, the move handler and the damage handler all call it. Messages and sounds come
 * from messages.yml and sounds.yml, with built-in fallbacks.
 */
package unnamed;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.byebye.donutShop.DonutShop;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class AfkManager implements Listener {

    final DonutShop plugin;
    /**
     * Countdown task for each player whose teleport is in progress. A key being present is what
     * the move and damage handlers test, and it also stops a second countdown from starting.
     */
    private final Map<UUID, BukkitTask> pendingTeleports = new HashMap<>();
    /**
     * Where each pending player stood when the countdown began. Movement is measured against this
     * fixed point, not against the previous position.
     */
    private final Map<UUID, Location> teleportOrigins = new HashMap<>();
    /**
     * Current reward timer, kept so restartRewardTimer can cancel it before scheduling a new one
     * and never leave two running.
     */
    private BukkitTask rewardTask;

    public AfkManager(DonutShop plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Defaults are written before the timer starts, so a fresh config already holds the
        // interval the timer reads.
        addMissingDefaults();
        restartRewardTimer();
    }

    /**
     * Ensures the AFK defaults exist in Shards/config.yml. Only adds keys
     * that are missing - existing values are left untouched.
     */
    private void addMissingDefaults() {
        // Without a loaded main config there is nothing to write into, so the method does nothing.
        if (!plugin.getConfigManager().hasMainConfig()) return;
        FileConfiguration cfg = plugin.getConfigManager().getMainConfig();
        boolean changed = false;

        if (!cfg.contains("AFK.shards-per-interval")) {
            cfg.set("AFK.shards-per-interval", 10);
            // Each key gets its YAML comment only when it is first created. The empty strings in
            // the later lists put a blank line above each entry in the saved file.
            cfg.setComments("AFK.shards-per-interval", List.of(
                    "How many shards each player inside the radius receives per interval."));
            changed = true;
        }
        if (!cfg.contains("AFK.interval-seconds")) {
            cfg.set("AFK.interval-seconds", 60);
            cfg.setComments("AFK.interval-seconds", List.of(
                    "",
                    "How often the reward is paid, in seconds. 60 = once per minute."));
            changed = true;
        }
        if (!cfg.contains("AFK.radius")) {
            cfg.set("AFK.radius", 10.0);
            cfg.setComments("AFK.radius", List.of(
                    "",
                    "Reward radius in blocks, measured from the point set with /shard setafk.",
                    "Players must also be in the same world."));
            changed = true;
        }
        if (!cfg.contains("AFK.countdown-seconds")) {
            cfg.set("AFK.countdown-seconds", 5);
            cfg.setComments("AFK.countdown-seconds", List.of(
                    "",
                    "Seconds the player must stand still before /shard afk teleports them."));
            changed = true;
        }

        // Saves only when at least one key was added, so an existing file is not rewritten on
        // every start.
        if (!changed) return;

        try {
            cfg.save(new File(plugin.getDataFolder(), "Shards/config.yml"));
            plugin.getLogger().info("Added the missing AFK section to Shards/config.yml with default values.");
        } catch (Exception e) {
            plugin.getLogger().warning("Could not write AFK defaults into Shards/config.yml: " + e.getMessage()
                    + " - the built-in defaults still apply.");
        }
    }

    /**
     * Rebuilds the AFK point from the six AFK.location keys on each call, narrowing yaw and pitch
     * to float. Returns null when the config is missing, no world was ever saved, or the saved
     * world is not loaded. Every caller treats null as no AFK area.
     */
    public Location getAfkLocation() {
        FileConfiguration cfg = plugin.getConfigManager().getMainConfig(); if (cfg == null || !cfg.contains("AFK.location.world")) return null;
        String worldName = cfg.getString("AFK.location.world"); double x = cfg.getDouble("AFK.location.x"); double y = cfg.getDouble("AFK.location.y"); double z = cfg.getDouble("AFK.location.z"); float yaw = (float) cfg.getDouble("AFK.location.yaw"); float pitch = (float) cfg.getDouble("AFK.location.pitch");
        if (worldName == null || Bukkit.getWorld(worldName) == null) return null;
        return new Location(Bukkit.getWorld(worldName), x, y, z, yaw, pitch);
    }

    /**
     * Writes the world name, coordinates, yaw and pitch under AFK.location and saves the file at
     * once. Returns false when there is no main config or the save throws; in the second case the
     * in-memory values have already been changed.
     */
    public boolean setAfkLocation(Location loc) {
        FileConfiguration cfg = plugin.getConfigManager().getMainConfig(); if (cfg == null) return false;
        cfg.set("AFK.location.world", loc.getWorld().getName()); cfg.set("AFK.location.x", loc.getX()); cfg.set("AFK.location.y", loc.getY()); cfg.set("AFK.location.z", loc.getZ()); cfg.set("AFK.location.yaw", loc.getYaw()); cfg.set("AFK.location.pitch", loc.getPitch());
        try { cfg.save(new File(plugin.getDataFolder(), "Shards/config.yml")); } catch (Exception e) { e.printStackTrace(); return false; }
        return true;
    }

    /**
     * A player who already has a countdown running, or who asks when no AFK point exists, only
     * gets a message and nothing is scheduled.
     */
    public void startAfkTeleport(Player player) {
        UUID uuid = player.getUniqueId();
        if (pendingTeleports.containsKey(uuid)) { sendConfigMessage(player, "afk-already-teleporting", "&cYou are already being teleported."); return; }
        Location afkLoc = getAfkLocation();
        if (afkLoc == null) { sendConfigMessage(player, "afk-not-set", "&cAFK location has not been set yet."); return; }
        // Negative values are clamped to 0, which teleports on the first run. The value is read
        // once here, so config changes do not affect a countdown that is already running.
        int countdown = Math.max(0, plugin.getConfigManager().getMainConfig().getInt("AFK.countdown-seconds", 5));
        // A clone is stored so the origin stays fixed for the comparison in onPlayerMove.
        teleportOrigins.put(uuid, player.getLocation().clone());
        // Runs with no initial delay and then every 20 ticks (one second). With countdown 5 it
        // shows 5, 4, 3, 2, 1 on the first five runs and teleports on the sixth, five seconds
        // after the start.
        BukkitTask task = new BukkitRunnable() {
            int timeLeft = countdown;
            public void run() {
                // A player who logged off is dropped without a message; cancelAfkTeleport also
                // stops this task and clears both maps.
                if (!player.isOnline()) { cancelAfkTeleport(uuid, false); return; }
                // After teleporting, cancelAfkTeleport is called with notify false only to stop
                // this timer and clear state, without the cancellation message.
                if (timeLeft <= 0) { player.teleport(afkLoc); sendConfigMessage(player, "afk-teleported", "&7You have been teleported to the &dAFK Area&7."); playConfigSound(player, "afk-teleport", "ENTITY_ENDERMAN_TELEPORT"); cancelAfkTeleport(uuid, false); return; }
                // The template is looked up on every run, and %time% shows the seconds left before
                // the decrement.
                String countdownMsg = "&7Teleporting to &dAFK &7in &b%time% &7seconds..."; FileConfiguration msgCfg = plugin.getConfigManager().getShardConfig("messages.yml"); if (msgCfg != null) countdownMsg = msgCfg.getString("afk-countdown", countdownMsg); player.sendMessage(ChatUtil.colorize(countdownMsg.replace("%time%", String.valueOf(timeLeft)))); playConfigSound(player, "afk-countdown", "ENTITY_EXPERIENCE_ORB_PICKUP"); timeLeft--;
            }
        }.runTaskTimer(plugin, 0L, 20L);
        // Stored only after scheduling; until this put, the move and damage handlers do not see
        // the player as pending.
        pendingTeleports.put(uuid, task);
    }

    /**
     * Stops and forgets the player's countdown and origin; both removals do nothing when nothing
     * is pending. With notify set, an online player is told the teleport was cancelled.
     */
    public void cancelAfkTeleport(UUID uuid, boolean notify) {
        BukkitTask task = pendingTeleports.remove(uuid); if (task != null) task.cancel(); teleportOrigins.remove(uuid);
        if (notify) { Player player = Bukkit.getPlayer(uuid); if (player != null) sendConfigMessage(player, "afk-cancelled", "&cTeleportation cancelled due to movement."); }
    }

    @EventHandler public void onPlayerMove(PlayerMoveEvent event) {
        // Only exact X, Y and Z are compared with the origin. Turning the head never cancels, but
        // any change of position, however small, does.
        UUID uuid = event.getPlayer().getUniqueId(); if (!pendingTeleports.containsKey(uuid)) return; Location start = teleportOrigins.get(uuid); Location to = event.getTo(); if (start != null && to != null && (start.getX() != to.getX() || start.getY() != to.getY() || start.getZ() != to.getZ())) cancelAfkTeleport(uuid, true);
    }

    @EventHandler public void onPlayerDamage(EntityDamageEvent event) {
        // Any damage to a player with a pending countdown cancels it and sends the message,
        // whatever the cause; the damage itself still happens.
        if (event.getEntity() instanceof Player player) { UUID uuid = player.getUniqueId(); if (pendingTeleports.containsKey(uuid)) cancelAfkTeleport(uuid, true); }
    }

    public void restartRewardTimer() {
        if (rewardTask != null) rewardTask.cancel();

        // The interval is read only here, so a new AFK.interval-seconds needs a timer restart.
        // Radius and amount are reread at every payout.
        int interval = plugin.getConfigManager().getMainConfig().getInt("AFK.interval-seconds", 60);

        // Fall back to 60 seconds when the configured interval is not positive.
        if (interval <= 0) {
            plugin.getLogger().warning("AFK.interval-seconds is " + interval
                    + "; it must be at least 1. Using 60.");
            interval = 60;
        }

        // Both the first delay and the period are interval * 20 ticks. With the default 60 that is
        // 1200 ticks, so the first payout comes one full interval after start.
        rewardTask = new BukkitRunnable() {
            @Override
            public void run() {
                // No payout is made while the license manager reports locked.
                if (plugin.getLicenseManager().isLocked()) return;
                Location afkLoc = getAfkLocation();
                // Also stops here when the AFK world is not loaded.
                if (afkLoc == null) return;

                FileConfiguration cfg = plugin.getConfigManager().getMainConfig();
                double radius = cfg.getDouble("AFK.radius", 10.0);
                int amountToGive = cfg.getInt("AFK.shards-per-interval", 10);
                String currency = cfg.getString("Currency", "Shard");

                // Nothing is paid out without a positive amount and radius.
                if (amountToGive <= 0 || radius <= 0.0) return;

                // Compared with distanceSquared, so no square root is taken per player. Radius 10
                // gives 100, so a player 9 blocks away (81) is paid and one 11 away (121) is not.
                double radiusSq = radius * radius;

                // Templates are fetched once per payout and shared by all players in the loop. A
                // value of NONE, in any case, turns that channel off.
                FileConfiguration msgCfg = plugin.getConfigManager().getShardConfig("messages.yml");
                String chatMsg = null;
                String actionBarMsg = null;
                if (msgCfg != null) {
                    chatMsg = msgCfg.getString("shard-received-chat");
                    actionBarMsg = msgCfg.getString("shard-received-action-bar");
                }

                for (Player player : Bukkit.getOnlinePlayers()) {
                    // The world check comes first, because distanceSquared throws for locations in
                    // different worlds.
                    if (player.getWorld().equals(afkLoc.getWorld()) && player.getLocation().distanceSquared(afkLoc) <= radiusSq) {
                        // The sound and messages follow only when addBalance reports success, so a
                        // player who was not credited gets no notice.
                        if (plugin.getShopManager().addBalance(player, amountToGive, true)) {
                            playConfigSound(player, "shard-given", "ENTITY_EXPERIENCE_ORB_PICKUP");

                            if (chatMsg != null && !chatMsg.equalsIgnoreCase("NONE")) {
                                String fmt = chatMsg.replace("%amount%", String.valueOf(amountToGive)).replace("%currency%", currency);
                                player.sendMessage(ChatUtil.colorize(fmt));
                            }
                            if (actionBarMsg != null && !actionBarMsg.equalsIgnoreCase("NONE")) {
                                String fmt = actionBarMsg.replace("%amount%", String.valueOf(amountToGive)).replace("%currency%", currency);
                                try {
                                    // Any exception from the action bar send is swallowed, so it
                                    // cannot stop payouts to the remaining players.
                                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(ChatUtil.colorize(fmt)));
                                } catch (Exception ignored) {}
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, interval * 20L, interval * 20L);
    }

    /**
     * Restarting picks up a changed interval, and the old task is cancelled first.
     */
    public void reload() {
        restartRewardTimer();
    }

    /**
     * Falls back to the given text when messages.yml is absent or lacks the key. %currency% is
     * replaced only when messages.yml exists, using Currency from the main config (default Shard).
     */
    void sendConfigMessage(Player player, String key, String fallback) { FileConfiguration messages = plugin.getConfigManager().getShardConfig("messages.yml"); String message = fallback; if (messages != null) message = messages.getString(key, fallback).replace("%currency%", plugin.getConfigManager().getMainConfig().getString("Currency", "Shard")); player.sendMessage(ChatUtil.colorize(message)); }

    /**
     * Name, volume and pitch come from key.sound, key.volume and key.pitch in sounds.yml. They
     * default to the given sound at volume and pitch 1.0, and SoundLookup resolves the name.
     */
    void playConfigSound(Player player, String key, String fallback) { FileConfiguration sounds = plugin.getConfigManager().getShardConfig("sounds.yml"); String soundName = sounds.getString(key + ".sound", fallback); float volume = (float) sounds.getDouble(key + ".volume", 1.0); float pitch = (float) sounds.getDouble(key + ".pitch", 1.0); SoundLookup.playSound(player, soundName, volume, pitch); }
}
