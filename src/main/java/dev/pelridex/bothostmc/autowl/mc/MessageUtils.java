/*
 * Sends config-defined messages, by key, to one player or to every online player, but only to
 * those holding the configured permission. A missing or empty message sends nothing at all.
 */
package dev.pelridex.bothostmc.autowl.mc;

import dev.pelridex.bothostmc.autowl.AutoWhitelist;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class MessageUtils {

    public static void broadcastMessage(String id) {
        String message = AutoWhitelist.getInstance().getYamlConfig().getConfigMessage(id);
        // An unset key yields "", so leaving a message empty in config.yml turns it off.
        if (message.isEmpty()) return;

        String permission = AutoWhitelist.getInstance().getYamlConfig().getPermission();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(permission)) {
                player.sendMessage(message);
            }
        }
    }

    public static void sendMessage(Player player, String id) {
        String message = AutoWhitelist.getInstance().getYamlConfig().getConfigMessage(id);
        if (message.isEmpty()) return;

        String permission = AutoWhitelist.getInstance().getYamlConfig().getPermission();
        // Even a direct reply is dropped if the player lacks the permission.
        if (player.hasPermission(permission)) {
            player.sendMessage(message);
        }
    }
}
