/*
 * Sets up the mod when the game loads it: a JSON config is read from or created at
 * config/cobblecast.json, an admin command is registered to reload that config, and four event
 * handlers are hooked. The config lives in the shared companion field config. onInitialize loads
 * it before anything else is registered, so the command and the handlers can read it. Each load
 * writes the config back to disk.
 */
package ca.eldevel

import ca.eldevel.events.CobbleCaptureEvent
import ca.eldevel.events.CobbleKilledEvent
import ca.eldevel.events.CobbleReleaseEvent
import ca.eldevel.events.CobbleSpawnEvent
import ca.eldevel.util.CobbleConfig

import eu.pb4.placeholders.api.ParserContext
import eu.pb4.placeholders.api.Placeholders
import eu.pb4.placeholders.api.node.TextNode
import eu.pb4.placeholders.api.parsers.NodeParser
import eu.pb4.placeholders.api.parsers.TagParser
import eu.pb4.placeholders.impl.textparser.MergedParser

import java.io.File
import java.io.FileReader
import java.io.FileWriter

import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents
import net.kyori.adventure.text.minimessage.MiniMessage
import net.minecraft.class_2170

import org.slf4j.Logger
import org.slf4j.LoggerFactory
import com.google.gson.JsonSyntaxException

class CobbleCast : ModInitializer {

    override fun onInitialize() {
        loadConfig()
        ServerLifecycleEvents.SERVER_STARTING.register {
            // The placeholders are swapped by plain string replacement, so the line reads
            // "Starting up CobbleCast by EldeVel 2.0.2".
            logger.info(
                "Starting up %n by %authors %v".replace("%n", NAME)
                    .replace("%authors", AUTHORS).replace("%v", VERSION)
            )
        }
        // This text is built once, when the mod starts. Later changes to MOD_NAME do not reach the
        // reload reply.
        val messageText = "$MOD_NAME <b>Config Was Reloaded</b>"
        val parserContext = ParserContext.of()
        // This registers the literal "cc" with a "reload" child. Only sources that pass
        // method_9259(4) can run it.
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(
                class_2170.method_9247("cc")
                    .requires { serverCommandSource -> serverCommandSource.method_9259(4) }
                    .then(
                        class_2170.method_9247("reload").executes { context ->
                            reloadConfig()
                            val source = context.source
                            // The safe call sends the reply only when a source is present. The
                            // reload has already run either way.
                            source?.method_45068(
                                RELOAD_MESSAGE.parseText(
                                    TextNode.of(messageText),
                                    parserContext
                                )
                            )
                            // Returning 1 tells the dispatcher that the command succeeded.
                            return@executes 1
                        }
                    )
            )
        }
        CobbleCaptureEvent.captureInit()
        CobbleKilledEvent.killInit()
        CobbleSpawnEvent.spawnInit()
        CobbleReleaseEvent.releaseInit()
    }

    companion object {

        const val VERSION = "2.0.2"

        private const val MODID = "CobbleCast"
        const val NAME: String = MODID
        const val AUTHORS: String = "EldeVel"

        val miniMessage: MiniMessage = MiniMessage.miniMessage()
        val logger: Logger = LoggerFactory.getLogger(NAME)
        /**
         * Merges the default placeholder parser with the quick-text tag parser, so MOD_NAME's
         * color and gradient tags become styled text.
         */
        val RELOAD_MESSAGE: MergedParser =
            MergedParser(arrayOf<NodeParser>(Placeholders.DEFAULT_PLACEHOLDER_PARSER, TagParser.QUICK_TEXT_WITH_STF))
        /**
         * Null until loadConfig runs. Every branch of loadConfig that finishes normally sets it to
         * a non-null value.
         */
        var config: CobbleConfig? = null
        var MOD_NAME = "<white>[</white><gradient:#6699c4:#549ac0>CobbleCast<white>]</white>"

        fun loadConfig() {
            val configFile = File("config/cobblecast.json")
            // Creates the config directory, so the FileWriter in saveConfig can create the file on
            // first run.
            configFile.parentFile.mkdirs()
            if (configFile.exists()) {
                logger.info("CobbleCast: Config file exists. Loading it.")
                try {
                    FileReader(configFile).use { fileReader ->
                        config = CobbleConfig.GSON.fromJson(fileReader, CobbleConfig::class.java)
                    }
                    // Gson returns null for an empty file, so the defaults are used in that case.
                    if (config == null) {
                        logger.warn("Loaded config is null. Resetting to default config.")
                        config = CobbleConfig()
                    }
                } catch (e: JsonSyntaxException) {
                    logger.error("Error reading config file. Using default config.")
                    e.printStackTrace()
                    config = CobbleConfig()
                }
            } else {
                logger.info("CobbleCast: Config file not found. Creating a new one with default settings.")
                config = CobbleConfig()
            }

            // The file is rewritten after every load: a new file is filled with defaults, and an
            // existing one is written back in Gson's output format.
            saveConfig()
        }

        private fun saveConfig() {
            try {
                val configFile = File("config/cobblecast.json")
                FileWriter(configFile).use { fileWriter ->
                    CobbleConfig.GSON.toJson(config, fileWriter)
                    fileWriter.flush()
                }
                logger.info("CobbleCast: Config saved successfully.")
            } catch (e: Exception) {
                logger.error("Failed to save the config!")
                e.printStackTrace()
            }
        }

        /**
         * A reload is a full loadConfig run, including the rewrite of the file.
         */
        fun reloadConfig() {
            logger.info("Reloading config")
            loadConfig()
        }
    }
}
