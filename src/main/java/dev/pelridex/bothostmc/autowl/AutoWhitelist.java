/*
 * Runs the plugin's lifecycle and its polling loop. On enable it stores the singleton, creates a
 * single-thread executor, registers the command listener and loads the config, then starts a
 * daemon loop. Every 5 seconds the loop submits a task to that executor, and the task sends a
 * whitelist request when a game code is set. The code is set by the setup command after a 200
 * reply and cleared by the stop command or by a 401/403/404 reply. On disable the loop is
 * interrupted first, then the executor is given up to 3 seconds to finish.
 */
package dev.pelridex.bothostmc.autowl;

import dev.pelridex.bothostmc.autowl.config.YamlConfiguration;
import dev.pelridex.bothostmc.autowl.mc.CommandListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class AutoWhitelist extends JavaPlugin {

    /**
     * Set in onEnable and read by every other class through getInstance to reach the config and
     * the code, so it is null before enable.
     */
    private static AutoWhitelist instance;
    /**
     * Single worker, so periodic requests and setup requests run one at a time in submission
     * order.
     */
    private static ExecutorService httpThread;
    /**
     * Kept so onDisable can interrupt the loop; it is assigned through setRequestThread.
     */
    private static Thread requestThread;

    /**
     * Null or empty means the loop sends nothing; written by the command handler and by HTTPClient
     * on the executor thread.
     */
    private String code;
    private YamlConfiguration config;

    @Override
    public void onEnable() {
        // Must come before registration and the loop, since both reach the plugin through
        // getInstance.
        instance = this;
        httpThread = Executors.newSingleThreadExecutor();

        getServer().getPluginManager().registerEvents(new CommandListener(), this);

        config = new YamlConfiguration(this);

        startAutoWhitelistLoop();
    }

    @Override
    public void onDisable() {
        if (requestThread != null && requestThread.isAlive()) {
            // The interrupt wakes Thread.sleep, whose InterruptedException breaks the loop.
            requestThread.interrupt();
        }

        httpThread.shutdown();
        try {
            // Attendre que la couche HTTP se termine avant d'interrompre le service
            if (!httpThread.awaitTermination(3, TimeUnit.SECONDS)) {
                // Reached when a request is still running after the 3-second wait; shutdownNow
                // interrupts it and drops queued tasks.
                httpThread.shutdownNow();
            }
        } catch (InterruptedException e) {
            httpThread.shutdownNow();
        }
    }

    public static void startAutoWhitelistLoop() {
        // This local shadows the static field; it is handed over through setRequestThread once
        // started.
        Thread requestThread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    // The loop only submits and does not wait, so the 5-second pause is measured
                    // from submission, not from the end of the request.
                    httpThread.execute(() -> {
                        // The code is read when the task runs, so a stop issued after submission
                        // is still honoured.
                        String code = getInstance().getCode();
                        if (code != null && !code.isEmpty()) {
                            // setup=false lets a 401, 403 or 404 reply clear the code and
                            // broadcast why polling stopped.
                            HTTPClient.sendAutoWhitelistRequest(code, false);
                        }
                    });

                    // Pause de 5 secondes, entre chaque tentative.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // Le Thread a été interrompu. Procéder à l'arrêt du Thread.
                    break;
                } catch (Exception e) {
                    // Other exceptions, such as RejectedExecutionException once the executor is
                    // shut down, are printed and the loop keeps going.
                    e.printStackTrace();
                }
            }
        }, "AutoWL-Request-Thread");

        // Daemon, so this thread alone does not keep the JVM running.
        requestThread.setDaemon(true);
        requestThread.start();
        getInstance().setRequestThread(requestThread);
    }

    public static AutoWhitelist getInstance() {
        return instance;
    }

    public ExecutorService getHTTPThread() {
        return httpThread;
    }
    public Thread getRequestThread() {
        return requestThread;
    }
    public void setRequestThread(Thread thread) {
        requestThread = thread;
    }

    /** @return Code de la partie (Si activé, sinon null) */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public YamlConfiguration getYamlConfig() {
        return config;
    }
}
