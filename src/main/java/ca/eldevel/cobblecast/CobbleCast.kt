/*
 * Fabric mod entry point that loads a JSON config from config/cobblecast.json into the shared
 * companion `config`, logs a start-up banner when the server starts, and registers a `/cobblecast
 * reload` command gated by the reload permission. It also hooks the capture, killed, spawn and
 * release event handlers. The companion holds the state that the other code reads: config,
 * permissions, logger, the MiniMessage instance and the chat prefix. Every load writes the config
 * back to disk.
 */
package ca.eldevel.cobblecast

import ca.eldevel.cobblecast.config.CobbleConfig
import ca.eldevel.cobblecast.events.CobbleCaptureEvent
import ca.eldevel.cobblecast.events.CobbleKilledEvent
import ca.eldevel.cobblecast.events.CobbleReleaseEvent
import ca.eldevel.cobblecast.events.CobbleSpawnEvent
import ca.eldevel.cobblecast.util.CobbleCastPermission

import java.io.File
import java.io.FileReader
import java.io.FileWriter

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.kyori.adventure.text.minimessage.MiniMessage
import net.minecraft.class_2168
import net.minecraft.class_2170

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.google.gson.JsonSyntaxException

class CobbleCast : ModInitializer {
    override fun onInitialize() {
        // Runs first, so `config` holds the file's values before any command or event handler is
        // registered.
        loadConfig()
        ServerLifecycleEvents.SERVER_STARTING.register { _ ->
            logger.info(
                "Starting up %n by %authors %v"
                    .replace("%n", NAME)
                    .replace("%authors", AUTHORS)
                    .replace("%v", VERSION)
            )
        }
        // The `requires` predicate runs for each command source; the `!!` throws if a null source
        // reaches it.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247("cobblecast")
                    .requires { source: class_2168? ->
                        CobbleCastPermission.checkPermission(
                            source!!, permissions.reloadPermission
                        )
                    }
                    .then(
                        class_2170.method_9247("reload").executes { context ->
                            reloadConfig()
                            // The safe call skips the reply when there is no source; the returned
                            // 1 is the success count Brigadier expects.
                            context.source
                                ?.sendMessage(miniMessage.deserialize("$MOD_NAME <bold><blue>config Was Reloaded</blue></bold>"))
                            1
                        }
                    )
            )
        }
        CobbleCaptureEvent.capinit()
        CobbleKilledEvent.killinit()
        CobbleSpawnEvent.spawnInit()
        CobbleReleaseEvent.post()
    }

    companion object {
        val miniMessage: MiniMessage = MiniMessage.miniMessage()

        const val VERSION = "2.0.7"
        const val NAME = "CobbleCast"
        const val AUTHORS = "ExampleAuthor"

        val logger: Logger = LoggerFactory.getLogger(NAME)
        var config: CobbleConfig = CobbleConfig()
        /**
         * Read by the command's permission check for `reloadPermission`.
         */
        var permissions: CobbleCastPermission.Companion = CobbleCastPermission.Companion

        /**
         * A MiniMessage prefix placed before the reload reply text.
         */
        var MOD_NAME: String =
            "<white>[</white><gradient:#6699c4:#549ac0>$NAME<white>]</white>"

        fun loadConfig() {
            val cfgFile: File = File("config/cobblecast.json")
            // Creates the config directory so that `saveConfig` can create the file there; this
            // does nothing if the directory already exists.
            cfgFile.parentFile.mkdirs()

            if (cfgFile.exists()) {
                logger.info("CobbleCast: config file exists. Loading it.")

                try {
                    // An empty file parses to null and falls back to the defaults too.
                    FileReader(cfgFile).use { reader ->
                        config = CobbleConfig.GSON.fromJson(reader, CobbleConfig::class.java) ?: CobbleConfig()
                    }
                } catch (e: JsonSyntaxException) {
                    logger.error("Error reading config file. Using default config.")
                    e.printStackTrace()
                    config = CobbleConfig()
                }
            } else {
                logger.info("CobbleCast: config file not found. Creating a new one with default settings.")
                config = CobbleConfig()
            }

            // Writing back after every load replaces a missing or malformed file with the parsed
            // or default config.
            saveConfig()
        }

        /**
         * Failures are logged and swallowed, so the in-memory config stays in use even when the
         * write fails.
         */
        private fun saveConfig() {
            try {
                val cfgFile: File = File("config/cobblecast.json")
                FileWriter(cfgFile).use { writer ->
                    CobbleConfig.GSON.toJson(config, writer)
                    writer.flush()
                }
                logger.info("CobbleCast: config saved successfully.")
            } catch (e: Exception) {
                logger.error("Failed to save the config!")
                e.printStackTrace()
            }
        }

        /**
         * A fresh load replaces the `config` reference, so code that kept the old object still
         * sees the old values.
         */
        fun reloadConfig() {
            logger.info("Reloading config")
            loadConfig()
        }
    }
}
