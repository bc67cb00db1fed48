// Remplacement du serveur Bukkit (stubs/) : marque une classe qui reçoit des événements.
package org.bukkit.event;

public interface Listener {
}
