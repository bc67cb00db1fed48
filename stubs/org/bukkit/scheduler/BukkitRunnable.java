// Remplacement du serveur Bukkit (stubs/) : tâche répétée par la boucle de ticks du Server.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private long countdown;
    private long period;
    private volatile boolean cancelled;

    /**
     * A second call schedules again; Bukkit throws IllegalStateException.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.countdown = delay;
        this.period = period;
        plugin.getServer().schedule(this);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Appelée à chaque tick : vrai quand la tâche doit tourner. */
    public boolean isDue() {
        if (--countdown > 0) return false;
        countdown = period;
        return true;
    }
}
