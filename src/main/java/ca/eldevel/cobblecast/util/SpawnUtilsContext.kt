/*
 * Shared helpers for spawn announcements: notifyPlayers throttles repeats per dimension and
 * display name, finds the player nearest the spawn, and, gated by config and shouldNotify, sends a
 * webhook and a chat message to that player. The other functions title-case raw identifiers,
 * compute IV percentages, pick embed colours and resolve a sprite URL, probing it over HTTP before
 * falling back to a dex-number image. The species and form fields are the only state that
 * hasLabels and isParadox read.
 */
package ca.eldevel.cobblecast.util

import ca.eldevel.cobblecast.CobbleCast
import ca.eldevel.cobblecast.discord.DiscordInfo
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.IVs
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import java.awt.Color
import java.net.HttpURLConnection
import java.net.URI
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Random
import kotlin.jvm.JvmStatic
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_1937
import net.minecraft.class_243
import net.minecraft.class_2561
import net.minecraft.class_3218

object SpawnUtilsContext {
    /**
     * Maps each dimension-and-name key to its last send time in epoch milliseconds; nothing here
     * removes entries.
     */
    private val messageCooldowns: MutableMap<String, Long> = LinkedHashMap()
    var species: Species = PokemonSpecies.random()
    /**
     * Taken from the species picked at random when the object initialises.
     */
    var  form: FormData = species.standardForm
    fun notifyPlayers(spawnMessage: Component?, world: class_1937, pokemon: Pokemon, biomes: String, spawnPos: class_243) {
        val players = world.method_18456()
        val key = world.method_8597().toString() + "-" + pokemon.displayName

        if (spawnMessage == null) {
            CobbleCast.logger.error("Spawn message is null for Pokemon: ${pokemon.displayName}")
            return
        }

        val currentTime = System.currentTimeMillis()
        // A missing key defaults to 0, so the first message for a key is not throttled. Example:
        // sent at 10000 ms, a repeat at 13000 is dropped, but one at 15000 goes out because 5000
        // is not under 5000.
        val lastSentTime =  messageCooldowns[key] ?: 0L
        if (currentTime - lastSentTime < 5000) return

        // The timestamp is stored before any player is found, so a spawn with no players still
        // starts the cooldown.
        messageCooldowns[key] = currentTime

        // An empty player list gives null, and nothing is sent.
        val closestPlayer = players.minByOrNull { it.method_19538().method_1022(spawnPos) }

        closestPlayer?.let {
            if (CobbleCast.config.webHookConfig.discordSpawnHook && shouldNotify(pokemon)) {
                DiscordInfo.sendSpawnDiscordWebhook(pokemon, closestPlayer, biomes)
            }
            if (CobbleCast.config.spawnConfig.toggleSpawnMessage && shouldNotify(pokemon)) {
                val server = closestPlayer.method_5682()
                // Both !! throw if the server or level is absent; the level's registry lookup is
                // used to turn the serialized JSON into the game's own text type.
                val level: class_3218 = server!!.method_3847(class_3218.field_25179)!!
                val gson = GsonComponentSerializer.gson().serialize(spawnMessage)
                val wrapperLookup = level.method_30349()
                it.method_43496(class_2561.class_2562.method_10877(gson, wrapperLookup))
            }
        }
    }

    /**
     * Each yielded rule pairs one category with its config toggle, and any true rule passes. A
     * wild shiny legendary can pass only through the shiny or paradox rule, never the legendary
     * one.
     */
    fun shouldNotify(pokemon: Pokemon): Boolean {
        val spawnConfig = CobbleCast.config.spawnConfig
        return sequence {
            yield(pokemon.isWild && pokemon.isLegendary && !pokemon.shiny && spawnConfig.isSpawnLegendaryEnable)
            yield(pokemon.isWild && pokemon.isUltraBeast && !pokemon.isLegendary && !pokemon.shiny && spawnConfig.isSpawnUltraBeastEnable)
            yield(pokemon.isWild && pokemon.shiny && spawnConfig.isSpawnShinyEnable)
            yield(pokemon.isWild && pokemon.hasLabels("paradox") && spawnConfig.isSpawnParadoxEnable)
            yield(pokemon.isWild && !pokemon.isLegendary && !pokemon.isUltraBeast && !pokemon.shiny && !pokemon.hasLabels("paradox") && spawnConfig.isSpawnNormalEnable)
        }.any { it }
    }

    /**
     * Example: "minecraft:dark_forest" becomes "Dark Forest"; only the two listed namespaces are
     * stripped.
     */
    fun formatBiomeName(biomeName: String): String {
        return biomeName
            .replace("terralith:", "")
            .replace("minecraft:", "")
            .replace("_", " ")
            .split(" ")
            .joinToString(" ") { it.replaceFirstChar { char -> char.titlecase(Locale.getDefault()) } }
    }

    fun formatInfo(info: String): String {
        return info
            .replace("_", " ")
            .split(" ")
            .joinToString(" ") { it.replaceFirstChar { char -> char.titlecase(Locale.getDefault()) } }
    }

    /**
     * Always divides by 186 whatever the array length. Example: IVs summing to 93 give "50.00%",
     * with the decimal separator following the default locale.
     */
    fun calculatePercentage(stats: IVs, statsArray: Array<Stats>): String {
        val totalIVs = statsArray.sumOf { stats.getOrDefault(it) }
        val maxPossibleIVs = 31 * 6 // Each IV has a max of 31, and there are 6 IVs
        val percentage = totalIVs * 100.0 / maxPossibleIVs
        return String.format("%.2f", percentage) + "%"
    }

    fun formatPokemonName(name: String): String {
        return name
            .replace("cobblemon.species.", "")
            .replace('_', ' ')
            .split(' ')
            .joinToString(" ") { it.replaceFirstChar { char -> char.titlecase(Locale.getDefault()) } }
    }

    /**
     * Red spans the full range while green and blue stay below 0.5, so colours lean red.
     */
    fun generateRandomColor(): Int {
        val rand = Random()
        val r = rand.nextFloat()
        val g = rand.nextFloat() / 2.0f
        val b = rand.nextFloat() / 2.0f
        return Color(r, g, b).rgb // Return the RGB value
    }

    /**
     * Blocks the caller on a HEAD request, with up to 5 s to connect and 5 s to read, before
     * choosing the animated sprite or the fallback image.
     */
    fun getThumbnailUrl(pokemon: Pokemon): String {
        var url = "https://play.pokemonshowdown.com/sprites/%folder%/%pokemon%.gif"

        val formName = pokemon.form.name.trim().lowercase(Locale.getDefault())
        val pokemonId = pokemon.species.showdownId().trim().lowercase(Locale.getDefault())

        url = url.replace("%folder%", if (pokemon.shiny) "ani-shiny" else "ani")
        url = url.replace("%pokemon%", if (formName.isNotEmpty() && !formName.equals("normal", true)) {
            "$pokemonId-" + getForm(pokemon)
        } else {
            pokemonId
        })

        return if (isUrlAccessible(url)) {
            url
        } else {
            "https://sprite-host.example/sprites/master/sprites/pokemon/${pokemon.species.nationalPokedexNumber}.png"
        }
    }

    private fun isUrlAccessible(url: String): Boolean {
        return try {
            val connection = URI(url).toURL().openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.connect()
            // Only status 200 counts; any exception, including a timeout, gives false.
            connection.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Uses the last aspect only when it is male or female and the form is not Normal; otherwise
     * returns the trimmed, lowercased form name. Example: form "Hisui" with last aspect "female"
     * gives "female", and with any other aspect gives "hisui".
     */
    private fun getForm(pokemon: Pokemon): String {
        val aspects = pokemon.aspects.toList()
        val form = if (aspects.isNotEmpty()) {
            aspects.last().trim { it <= ' ' }.lowercase(Locale.getDefault())
        } else {
            ""
        }

        return if (pokemon.form.name.equals("Normal", true) || (!form.equals("male", true) && !form.equals("female", true))) {
            pokemon.form.name.trim { it <= ' ' }.lowercase(Locale.getDefault())
        } else {
            form
        }
    }

    @JvmStatic
    fun hasLabels(vararg labels: String): Boolean {
        return labels.all { label -> form.labels.any { it.equals(label, ignoreCase = true) } }
    }

    fun isParadox(): Boolean {
        return hasLabels("paradox")
    }
}
