// Remplacement du serveur Bukkit (stubs/) : celui qui lance une commande (ici, la console).
package org.bukkit.command;

/**
 * No methods, unlike Bukkit's CommandSender.
 */
public interface CommandSender {
}
