// Remplacement du serveur Bukkit (stubs/) : accès statique au Server en cours, rien de plus.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Bukkit {

    static Server server;

    public static Collection<Player> getOnlinePlayers() {
        return server.players;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    public static boolean dispatchCommand(CommandSender sender, String command) {
        // The sender is ignored and nothing runs, unlike Bukkit.
        return server.dispatchCommand(command);
    }
}
