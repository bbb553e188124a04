package ca.eldevel.cobblecast

import com.cobblemon.mod.common.pokemon.Pokemon
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import host.DiscordStandIn
import host.ExampleServer
import host.ExampleServer.withIvs
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.util.concurrent.TimeUnit
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer

/**
 * The host as the example launcher joins it, started once for all tests: the Discord stand-in, the mod loaded from
 * fabric.mod.json with no config file, and the stand-in server with Steve (op level 4) and Alex (op level 0).
 */
object TestHost {
    private val configFile = File("config/cobblecast.json")
    val createdOnStart: String
    val startLog: String
    val server: MinecraftServer
    val steve: class_3222
    val alex: class_3222
    val world: class_3218

    init {
        // With no config folder, loadMods writes every default, and createdOnStart records that
        // file.
        configFile.parentFile.deleteRecursively()
        DiscordStandIn.start()
        ExampleServer.loadMods()
        createdOnStart = configFile.readText()
        val log = ByteArrayOutputStream()
        val err = System.err
        // System.err is captured for startLog and restored even if startup throws.
        System.setErr(PrintStream(log, true))
        try {
            server = ExampleServer.startServer()
        } finally {
            System.setErr(err)
        }
        startLog = log.toString()
        // Players are taken by join order: steve first, alex second.
        steve = server.method_3760().method_14571()[0]
        alex = server.method_3760().method_14571()[1]
        world = steve.method_37908() as class_3218
    }

    /** Writes the default config with the given "section.key" values, reloads it from the console, and clears what was shown. */
    fun configure(vararg values: Pair<String, Any>) {
        // Every call starts from the defaults, so values from an earlier call do not carry over.
        val config = JsonParser.parseString(createdOnStart).asJsonObject
        for ((path, value) in values) {
            // A path needs exactly one dot: with none this throws, and a third part is ignored.
            val (section, key) = path.split('.')
            config.getAsJsonObject(section).add(key, Gson().toJsonTree(value))
        }
        write(config.toString())
        reload()
    }

    fun write(text: String) = configFile.writeText(text)

    fun writtenConfig(): JsonObject = JsonParser.parseString(configFile.readText()).asJsonObject

    fun reload() {
        server.execute(ExampleServer.console, "cobblecast reload")
        // Cleared after reloading so the console's answer is not counted.
        clear()
    }

    fun clear() {
        listOf(steve, alex).forEach { it.messages.clear() }
        ExampleServer.console.messages.clear()
        DiscordStandIn.posts.clear()
        world.entities.clear()
    }

    /**
     * Waits up to ten seconds for one post and gives null if none arrives.
     */
    fun nextPost(): String? = DiscordStandIn.posts.poll(10, TimeUnit.SECONDS)

    fun pokemon(name: String, vararg labels: String, ivs: IntArray = intArrayOf(31, 30, 29, 12, 8, 20)): Pokemon =
        ExampleServer.pokemon(name, 1, "normal", "static", *labels).withIvs(*ivs)
}
