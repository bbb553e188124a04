/*
 * Listens for Cobblemon Pokemon entity spawns and announces the ones whose category is enabled in
 * the config, through chat and optionally a Discord webhook. For each spawn the handler turns the
 * biome, nature, ability and IV total into display text. It fills the configured MiniMessage
 * template with those values plus each stat's IV and EV, then asks shouldNotify whether to
 * announce. notifyPlayers posts at most one webhook embed through sendDiscordWebhook and sends the
 * chat line to every entry of the world's method_18456 list. CobbleCast.config is read again on
 * every spawn, and nothing runs until spawnInit registers the listener.
 */
package ca.eldevel.events

import ca.eldevel.CobbleCast

import club.minnced.discord.webhook.WebhookClient
import club.minnced.discord.webhook.send.WebhookEmbed
import club.minnced.discord.webhook.send.WebhookEmbedBuilder
import club.minnced.discord.webhook.send.WebhookMessageBuilder

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.entity.SpawnEvent
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.IVs
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.lang

import java.awt.Color
import java.util.Locale
import java.util.Random

import kotlin.jvm.JvmStatic

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_1657
import net.minecraft.class_2561

object CobbleSpawnEvent {

    @JvmStatic
    fun spawnInit() {
        // The cast assumes every entity this event delivers is a PokemonEntity; the message is
        // built once here and shared by every receiver.
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe(Priority.NORMAL) { spawn ->
            val pokemon = (spawn.entity as PokemonEntity).pokemon
            val biomeName = spawn.ctx.biomeName.toString()


            val biomes = formatBiomeName(biomeName)
            val natureInfo = formatInfo(pokemon.nature.name.method_12832())
            // Only the literal "cobblemon." prefix is removed from the text that lang returns; any
            // other prefix stays in place.
            val abilitiesInfo = lang(pokemon.ability.name).string.replace("cobblemon.", "")
            // Sums getOrDefault over every Stats entry and scales by 186, so a total of 93 gives
            // "50.00%".
            val ivs = calculatePercentage(pokemon.ivs, Stats.entries.toTypedArray())

            val messageTemplate = CobbleCast.config?.spawnConfig?.spawnMessage
            // The message stays null when the config or its spawnMessage is missing. Unparsed
            // placeholders go in as plain text, while the parsed ones let the lang strings carry
            // their own MiniMessage tags.
            val message: Component? = messageTemplate?.let {
                CobbleCast.miniMessage.deserialize(
                    it,
                    Placeholder.unparsed("pokemon", pokemon.displayName.string),
                    Placeholder.parsed("isshiny", if (pokemon.shiny) CobbleCast.config!!.langConfig.isshiny else ""),
                    Placeholder.parsed("islegendary", if (pokemon.isLegendary) CobbleCast.config!!.langConfig.islegendary else ""),
                    Placeholder.parsed("isultrabeast", if (pokemon.isUltraBeast) CobbleCast.config!!.langConfig.isultrabeast else ""),
                    Placeholder.unparsed("biome", biomes),
                    Placeholder.unparsed("ivs", ivs),
                    Placeholder.unparsed("nature", natureInfo),
                    Placeholder.unparsed("level", pokemon.level.toString()),
                    Placeholder.unparsed("ability", abilitiesInfo),

                    // IVs
                    Placeholder.unparsed("hp_iv", pokemon.ivs[Stats.HP].toString()),
                    Placeholder.unparsed("atk_iv", pokemon.ivs[Stats.ATTACK].toString()),
                    Placeholder.unparsed("def_iv", pokemon.ivs[Stats.DEFENCE].toString()),
                    Placeholder.unparsed("spa_iv", pokemon.ivs[Stats.SPECIAL_ATTACK].toString()),
                    Placeholder.unparsed("spd_iv", pokemon.ivs[Stats.SPECIAL_DEFENCE].toString()),
                    Placeholder.unparsed("spe_iv", pokemon.ivs[Stats.SPEED].toString()),

                    // EVs
                    Placeholder.unparsed("hp_ev", pokemon.evs[Stats.HP].toString()),
                    Placeholder.unparsed("atk_ev", pokemon.evs[Stats.ATTACK].toString()),
                    Placeholder.unparsed("def_ev", pokemon.evs[Stats.DEFENCE].toString()),
                    Placeholder.unparsed("spa_ev", pokemon.evs[Stats.SPECIAL_ATTACK].toString()),
                    Placeholder.unparsed("spd_ev", pokemon.evs[Stats.SPECIAL_DEFENCE].toString()),
                    Placeholder.unparsed("spe_ev", pokemon.evs[Stats.SPEED].toString()),
                )
            }

            if (shouldNotify(pokemon)) {
                notifyPlayers(spawn, message, pokemon, biomes)
            }
        }
    }

    /**
     * Strips the two known namespaces, then capitalises each word: "minecraft:dark_forest" becomes
     * "Dark Forest". Any other namespace stays, so "other:x" becomes "Other:x".
     */
    private fun formatBiomeName(biomeName: String): String {
        return biomeName.replace("terralith:", "")
            .replace("minecraft:", "")
            .replace("_", " ")
            .split(" ")
            .joinToString(" ") { it.replaceFirstChar { c -> c.titlecase(Locale.getDefault()) } }
    }

    /**
     * Turns underscores into spaces and capitalises each word, so "some_value" becomes "Some
     * Value".
     */
    private fun formatInfo(info: String): String {
        return info.replace("_", " ")
            .split(" ")
            .joinToString(" ") { it.replaceFirstChar { c -> c.titlecase(Locale.getDefault()) } }
    }

    private fun calculatePercentage(stats: IVs, statsArray: Array<Stats>): String {
        val total = statsArray.sumOf { stats.getOrDefault(it) }
        return "%.2f".format((total * 100.0) / 186) + "%"
    }

    private fun shouldNotify(pokemon: Pokemon): Boolean {
        // Only the first matching branch applies. A shiny Pokemon is judged by the shiny flag
        // alone.
        return when {
            pokemon.isLegendary && !pokemon.shiny -> CobbleCast.config?.spawnConfig?.isSpawnLegendaryEnable == true
            pokemon.isUltraBeast && !pokemon.isLegendary && !pokemon.shiny -> CobbleCast.config?.spawnConfig?.isSpawnUltraBeastEnable != false
            pokemon.shiny -> CobbleCast.config?.spawnConfig?.isSpawnShinyEnable != false
            !pokemon.isLegendary && !pokemon.isUltraBeast && !pokemon.shiny -> CobbleCast.config?.spawnConfig?.isSpawnNormalEnable != false
            else -> false
        }
    }

    private fun notifyPlayers(spawn: SpawnEvent<PokemonEntity>, message: Component?, pokemon: Pokemon, biomes: String) {
        // The webhook is posted once per spawn, naming the player closest to it.
        val closestPlayer = spawn.ctx.world.method_18456().minByOrNull { it.method_19538().method_1022(spawn.entity.method_19538()) }
        if (CobbleCast.config?.webHookConfig?.discordSpawnHook == true && closestPlayer != null) {
            sendDiscordWebhook(pokemon, closestPlayer, biomes)
        }
        // The toggle is read for each player, so if it is off the loop sends nothing.
        spawn.ctx.world.method_18456().forEach { player ->
            if (CobbleCast.config?.spawnConfig?.toggleSpawnMessage == true) {
                val wrapperLookup = player.method_56673()
                // The Adventure component crosses to class_2561 as Gson JSON, which method_10877
                // reads together with the player's method_56673 result.
                val jsonMessage = message?.let { GsonComponentSerializer.gson().serialize(it) }
                player.method_43496(
                    class_2561.class_2562.method_10877(jsonMessage, wrapperLookup)
                )
            }
        }
    }

    private fun sendDiscordWebhook(pokemon: Pokemon, player: class_1657, biomes: String) {
        // Requires a non-null config; the caller has only checked it through a safe call.
        val url = CobbleCast.config!!.webHookConfig.spawnURL
        // A new client is built for every post and closed once its message is queued.
        val webhookClient = WebhookClient.withUrl(url)
        val randColor = generateRandomColor()
        val thumbnailUrl = getThumbnailUrl(pokemon)
        val formattedPokemonName = formatPokemonName(pokemon.species.name)

        // Both fields are non-inline, and the author icon and thumbnail are keyed by the species'
        // national Pokedex number.
        val embed = WebhookEmbedBuilder()
            .setColor(randColor)
            .setAuthor(
                WebhookEmbed.EmbedAuthor(
                    "Pokemon Spawned: $formattedPokemonName",
                    "", "https://sprites.example/sprites/pokemon/${pokemon.species.nationalPokedexNumber}.png"
                )
            )
            .addField(WebhookEmbed.EmbedField(false, "Player Near: ", player.method_5477().string))
            .addField(WebhookEmbed.EmbedField(false, "Biomes: ", biomes))
            .setThumbnailUrl(thumbnailUrl)
            .build()

        webhookClient.send(
            WebhookMessageBuilder()
                .setUsername(CobbleCast.config!!.webHookConfig.webhookName)
                .setAvatarUrl(CobbleCast.config!!.webHookConfig.avatarUrl)
                .addEmbeds(embed)
                .build()
        )
        webhookClient.close()
    }

    private fun formatPokemonName(name: String): String {
        // Drops the species key prefix and capitalises each word, so "cobblemon.species.mr_mime"
        // becomes "Mr Mime".
        return name.replace("cobblemon.species.", "")
            .replace('_', ' ')
            .split(' ')
            .joinToString(" ") { it.replaceFirstChar { it.titlecase(Locale.getDefault()) } }
    }

    private fun generateRandomColor(): Int {
        // Red is drawn from the full range, while green and blue are halved into [0, 0.5). Every
        // colour therefore keeps green and blue at or below half intensity, and the result is the
        // packed ARGB int of java.awt.Color.
        val rand = Random()
        val r = rand.nextFloat()
        val g = rand.nextFloat() / 2
        val b = rand.nextFloat() / 2
        return Color(r, g, b).rgb
    }

    private fun getThumbnailUrl(pokemon: Pokemon): String {
        // A shiny Pokemon uses the shiny artwork path; every other one uses the plain sprite.
        return if (!pokemon.shiny) {
            "https://sprites.example/sprites/pokemon/${pokemon.species.nationalPokedexNumber}.png"
        } else {
            "https://sprites.example/sprites/pokemon/other/official-artwork/shiny/${pokemon.species.nationalPokedexNumber}.png"
        }
    }
}
