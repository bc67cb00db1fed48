// Remplacement du serveur Bukkit (stubs/) : un joueur connecté ; seuls les opérateurs ont les permissions.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Player {

    private final String name;
    private final boolean op;
    public final List<String> messages = new CopyOnWriteArrayList<>();

    public Player(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        // Ignores the permission name, which Bukkit checks.
        return op;
    }

    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
        messages.add(message);
    }
}
