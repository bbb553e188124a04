/*
 * Reacts to Cobblemon's post-release event. When a released Pokémon passes the configured category
 * and IV filters, it may be spawned again beside a randomly chosen player from the players list,
 * announced in chat to every entry of that list, and posted to a Discord webhook.
 * pokemonPostRelease drives the flow: it computes the formatted values once and shares them
 * between the chat message builder and the webhook sender. Every step reads CobbleCast.config with
 * !!, so the config must be loaded before any release is handled.
 */
package ca.eldevel.events

import ca.eldevel.CobbleCast

import club.minnced.discord.webhook.WebhookClient
import club.minnced.discord.webhook.send.WebhookEmbed
import club.minnced.discord.webhook.send.WebhookEmbedBuilder
import club.minnced.discord.webhook.send.WebhookMessageBuilder

import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.storage.ReleasePokemonEvent
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.lang

import java.awt.Color
import java.util.Locale

import kotlin.random.Random

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer

import net.minecraft.class_1937
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_7225

/**
 * Keeps no state between events, so each release is handled from scratch.
 */
object CobbleReleaseEvent {
    /**
     * Call this once at startup; the handler it registers dereferences the config on every
     * release.
     */
    fun releaseInit() {
        CobblemonEvents.POKEMON_RELEASED_EVENT_POST.subscribe(Priority.NORMAL, ::pokemonPostRelease)
    }

    private fun pokemonPostRelease(post: ReleasePokemonEvent.Post) {
        val players = post.player.field_13995.method_3760().method_14571()
        // If players has no entries, the handler returns before any filter runs, so nothing is
        // spawned, sent or posted.
        val player = players.randomOrNull() ?: return
        val world: class_1937 = player.method_37908()
        val pokemonEntity = PokemonEntity(world, post.pokemon, CobblemonEntities.POKEMON)
        val playerPosition = player.method_19538()
        // Each upper bound is exclusive, so x and z fall in [-10, 10) and y in [0, 5) blocks. For
        // example, a player at (100, 64, 200) might get the Pokémon at (93.4, 66.1, 208.9).
        val offsetX = Random.nextDouble(-10.0, 10.0)
        val y = Random.nextDouble(0.0, 5.0)
        val offsetZ = Random.nextDouble(-10.0, 10.0)
        // Produces two decimals plus a percent sign, so IVs totalling 155 give "83.33%".
        // String.format uses the default locale, so the decimal separator may be a comma.
        val ivs = String.format("%.2f", calculateIVPercentage(post.pokemon)) + "%"
        val natures = formatName(post.pokemon.nature.name.method_12832())
        // The ability name is translated first, then any "cobblemon." left in the text is dropped
        // before title-casing.
        val abilities = formatName(lang(post.pokemon.ability.name).string.replace("cobblemon.", ""))
        val nearplayer = player.method_5477().string
        val releasedMessage = createReleaseMessage(post, ivs, natures, abilities, nearplayer)
        // Both checks must pass. A Pokémon whose category is disabled, or which has too few high
        // IVs, triggers none of the three outputs below.
        if (!shouldReleasePokemon(post.pokemon) || !hasHighIVs(post.pokemon)) {
            return
        }
        // Each of the three outputs has its own config switch, so any combination can run for the
        // same release.
        if (CobbleCast.config!!.releaseConfig.spawnReleasePokemon) {
            pokemonEntity.method_23327(
                playerPosition.field_1352 + offsetX,
                playerPosition.field_1351 + y,
                playerPosition.field_1350 + offsetZ
            )
            // The entity joins the randomly chosen player's world, beside that player.
            world.method_8649(pokemonEntity)
        }
        if (CobbleCast.config!!.releaseConfig.toggleReleaseMessage) {
            // The Adventure component is turned into JSON and rebuilt through
            // class_2561.class_2562.method_10877 with the ops taken from post.player, and that
            // single result is passed to every entry of players.
            val jsonMessage = GsonComponentSerializer.gson().serialize(releasedMessage)
            val ops: class_7225.class_7874 = post.player.method_56673()
            players.forEach { serverPlayer ->
                serverPlayer.method_43496(class_2561.class_2562.method_10877(jsonMessage, ops))
            }
        }
        // The webhook gets the randomly chosen player as nearbyPlayer, the same player the Pokémon
        // was placed beside when spawning is on.
        if (CobbleCast.config!!.webHookConfig.discordReleaseHook) {
            sendDiscordWebhook(
                pokemon = post.pokemon,
                player = post.player,
                natures = natures,
                abilities = abilities,
                nearbyPlayer = player
            )}
    }




    /**
     * Sums the six IVs and scales the total against 186. For example, five 31s and one 0 give 155
     * * 100 / 186 = 83.33.
     */
    private fun calculateIVPercentage(pokemon: Pokemon): Double {
        val statsList = listOf(Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED)
        val totalIVs = statsList.sumOf { pokemon.ivs.getOrDefault(it) }
        return totalIVs * 100.0 / 186.0  // 186 is the sum of the maximum IVs (31 * 6)
    }
    /**
     * Splits on underscores and capitalises each word's first letter in the default locale, so
     * "quick_feet" becomes "Quick Feet". Letters after the first keep their case.
     */
    private fun formatName(name: String): String {
        return name.split("_").joinToString(" ") { word ->
            word.replaceFirstChar { it.titlecase(Locale.getDefault()) }
        }
    }
    /**
     * Names and numbers go in as unparsed placeholders, so any tags inside them show as literal
     * text. The three label placeholders are parsed, so formatting written in the lang config
     * applies.
     */
    private fun createReleaseMessage(post: ReleasePokemonEvent.Post, ivs: String, natures: String, abilities: String, nearbyPlayer: String): Component {
        val miniMessage = CobbleCast.miniMessage
        val releaseMessage = CobbleCast.config!!.releaseConfig.releaseMessage
        // Each label is empty when its flag is false, so a template can hold all three tags and
        // only the matching ones show text.
        val isshiny = if (post.pokemon.shiny) CobbleCast.config!!.langConfig.isshiny else ""
        val islegendary = if (post.pokemon.isLegendary) CobbleCast.config!!.langConfig.islegendary else ""
        val isultrabeast = if (post.pokemon.isUltraBeast) CobbleCast.config!!.langConfig.isultrabeast else ""

        // Every IV and EV tag falls back to "0" when the stat has no entry in its map.
        return miniMessage.deserialize(
            releaseMessage,
            Placeholder.unparsed("pokemon", post.pokemon.displayName.string),
            Placeholder.parsed("isshiny", isshiny),
            Placeholder.parsed("islegendary", islegendary),
            Placeholder.parsed("isultrabeast", isultrabeast),
            Placeholder.unparsed("ivs", ivs),
            Placeholder.unparsed("nature", natures),
            Placeholder.unparsed("level", post.pokemon.level.toString()),
            Placeholder.unparsed("ability", abilities),
            Placeholder.unparsed("player", post.player.method_5477().string),
            Placeholder.unparsed("nearbyplayer", nearbyPlayer),
            Placeholder.unparsed("hp_iv", post.pokemon.ivs[Stats.HP]?.toString() ?: "0"),
            Placeholder.unparsed("atk_iv", post.pokemon.ivs[Stats.ATTACK]?.toString() ?: "0"),
            Placeholder.unparsed("def_iv", post.pokemon.ivs[Stats.DEFENCE]?.toString() ?: "0"),
            Placeholder.unparsed("spa_iv", post.pokemon.ivs[Stats.SPECIAL_ATTACK]?.toString() ?: "0"),  // Special Attack IVs
            Placeholder.unparsed("spd_iv", post.pokemon.ivs[Stats.SPECIAL_DEFENCE]?.toString() ?: "0"), // Special Defense IVs
            Placeholder.unparsed("spe_iv", post.pokemon.ivs[Stats.SPEED]?.toString() ?: "0"),
            Placeholder.unparsed("hp_ev", post.pokemon.evs[Stats.HP]?.toString() ?: "0"),
            Placeholder.unparsed("atk_ev", post.pokemon.evs[Stats.ATTACK]?.toString() ?: "0"),
            Placeholder.unparsed("def_ev", post.pokemon.evs[Stats.DEFENCE]?.toString() ?: "0"),
            Placeholder.unparsed("spa_ev", post.pokemon.evs[Stats.SPECIAL_ATTACK]?.toString() ?: "0"),  // Special Attack EVs
            Placeholder.unparsed("spd_ev", post.pokemon.evs[Stats.SPECIAL_DEFENCE]?.toString() ?: "0"), // Special Defense EVs
            Placeholder.unparsed("spe_ev", post.pokemon.evs[Stats.SPEED]?.toString() ?: "0"),

        )
    }

    /**
     * Branches are tried in order and shiny comes first. A shiny legendary is released only if
     * shiny releases are enabled, whatever the legendary setting. A non-shiny Pokémon that is both
     * legendary and an ultra beast passes if either of those settings is enabled.
     */
    private fun shouldReleasePokemon(pokemon: Pokemon): Boolean {
        if ((pokemon.shiny) &&  CobbleCast.config!!.releaseConfig.isReleaseShinyEnable) {
            return true
        } else if (pokemon.isLegendary && !pokemon.shiny && CobbleCast.config!!.releaseConfig.isReleaseLegendaryEnable) {
            return true
        } else if (pokemon.isUltraBeast && !pokemon.shiny && CobbleCast.config!!.releaseConfig.isReleaseUltraBeastEnable) {
            return true
        } else if (!pokemon.shiny && !pokemon.isLegendary && !pokemon.isUltraBeast && CobbleCast.config!!.releaseConfig.isReleaseNormalEnable) {
            return true
        } else {
            // Reached, for example, by a shiny Pokémon with shiny releases disabled, or by a plain
            // one with normal releases disabled.
            return false
        }
    }

    /**
     * Counts the stats at 29 or above and compares that count with hasHighIvsCount. For example,
     * IVs 31, 30, 29, 28, 0, 31 give a count of 4, which passes a setting of 4 but not 5. A
     * setting of 0 lets every Pokémon through.
     */
    private fun hasHighIVs(pokemon: Pokemon): Boolean {
        val highIVThreshold = 29
        val statsList = listOf(Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED)
        val highIVCount = statsList.count { pokemon.ivs.getOrDefault(it) >= highIVThreshold }
        return highIVCount >= CobbleCast.config!!.releaseConfig.hasHighIvsCount
    }



    /**
     * Red spans the full 0..1 range while green and blue are halved to 0..0.5, so the embed colour
     * leans toward red.
     */
    private fun generateRandomColor(): Int {
        val rand = java.util.Random()
        val r = rand.nextFloat()
        val g = rand.nextFloat() / 2
        val b = rand.nextFloat() / 2
        return Color(r, g, b).rgb
    }
    /**
     * The image is chosen by national Pokédex number alone, so every form of a species gets the
     * same picture.
     */
    private fun getThumbnailUrl(pokemon: Pokemon): String {
        // Only a shiny Pokemon gets the shiny artwork link.
        return if (pokemon.shiny) {
            "https://assets.example/sprites/master/sprites/pokemon/other/official-artwork/shiny/${(pokemon.species.nationalPokedexNumber)}.png"
        } else {
            "https://assets.example/sprites/master/sprites/pokemon/${(pokemon.species.nationalPokedexNumber)}.png"
        }
    }

    /**
     * Drops the species prefix, turns underscores into spaces and capitalises lowercase first
     * letters, so "cobblemon.species.mr_mime" becomes "Mr Mime". Empty pieces left by doubled
     * separators stay empty.
     */
    private fun formatPokemonName(pokemon: Pokemon): String {
        return pokemon.species.name
            .replace("cobblemon.species.", "")
            .replace('_', ' ')
            .split(' ')
            .joinToString(" ") { word -> if (word.isEmpty()) word else word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } }
    }

    /**
     * Nature and ability use the same text as the chat message. The IVs field, however, shows the
     * raw Double, such as 83.33333333333333, not the two-decimal string.
     */
    private fun sendDiscordWebhook(pokemon: Pokemon, player: class_3222, natures: String, abilities: String, nearbyPlayer: class_3222) {
        val webhookUrl = CobbleCast.config!!.webHookConfig.releaseURL
        // A new client is built for every release, using the URL read from config at that moment,
        // and closed once its message is queued.
        val webhook = WebhookClient.withUrl(webhookUrl)
        val randColor = generateRandomColor()
        val thumbnailUrl = getThumbnailUrl(pokemon)

        // Falls back to "N/A" only when the name lookup yields null.
        val nearbyPlayerName = nearbyPlayer.method_5477()?.string ?: "N/A"

        val embed = WebhookEmbedBuilder()
            .setColor(randColor)
            .setAuthor(WebhookEmbed.EmbedAuthor(
                "Pokémon Released: " + formatPokemonName(pokemon),
                "",
                "https://assets.example/pokesprite/master/items/ball/${pokemon.caughtBall.name.method_12832()}.png"))
            .addField(WebhookEmbed.EmbedField(false, "Player Name:", player.method_5477().string))
            .addField(WebhookEmbed.EmbedField(false, "Nature:", natures))
            .addField(WebhookEmbed.EmbedField(false, "Ability:", abilities))
            .addField(WebhookEmbed.EmbedField(false, "IVs:", calculateIVPercentage(pokemon).toString()))
            .addField(WebhookEmbed.EmbedField(true, "Hp", pokemon.ivs[Stats.HP]?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "Atk", pokemon.ivs[Stats.ATTACK]?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "Def", pokemon.ivs[Stats.DEFENCE]?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "SpA", pokemon.ivs[Stats.SPECIAL_ATTACK]?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "SpD", pokemon.ivs[Stats.SPECIAL_DEFENCE]?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "Spe", pokemon.ivs[Stats.SPEED]?.toString() ?: "0"))
            .setThumbnailUrl(thumbnailUrl)
            .apply {
                // This field is appended after the six IV fields, so when enabled it is the last
                // field of the embed.
                if (CobbleCast.config!!.releaseConfig.showNearbyPlayer) {
                    addField(WebhookEmbed.EmbedField(false, "Newly Spawned Nearby:", nearbyPlayerName))
                }
            }
            .build()

        // Username and avatar are read from the config at send time and apply to this message
        // only.
        val messageBuilder = WebhookMessageBuilder()
            .setUsername(CobbleCast.config!!.webHookConfig.webhookName)
            .setAvatarUrl(CobbleCast.config!!.webHookConfig.avatarUrl)
            .addEmbeds(embed)

        webhook.send(messageBuilder.build())
        webhook.close()
    }
}
