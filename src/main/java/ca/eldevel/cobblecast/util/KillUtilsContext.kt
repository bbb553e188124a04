/*
 * Builds the notices sent when a Pokemon faints in battle: a chat component rendered from the
 * configured MiniMessage template, and an optional Discord webhook embed. buildKillMessage takes
 * the IV percentage and the formatted nature and ability strings as arguments, so those helpers
 * run before it. The webhook path works on its own: it gathers a random color, a sprite URL and a
 * cleaned name itself. Every flag and text is read from CobbleCast.config at call time, so config
 * changes apply on the next call.
 */
package ca.eldevel.cobblecast.util

import ca.eldevel.cobblecast.CobbleCast

import club.minnced.discord.webhook.WebhookClient
import club.minnced.discord.webhook.send.WebhookEmbed
import club.minnced.discord.webhook.send.WebhookEmbedBuilder
import club.minnced.discord.webhook.send.WebhookMessageBuilder

import com.cobblemon.mod.common.api.events.battles.BattleEvent
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.lang

import java.awt.Color
import java.util.Locale
import java.util.Random

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.minecraft.class_3222

object KillUtilsContext {
    /**
     * Sums the IV of every Stats entry, using getOrDefault for any that are absent, and divides by
     * 186, the six-stat maximum of 31 each. A sum of 93 gives "50.00%". The format uses the
     * default locale, so the decimal separator may differ.
     */
    fun calculateIVsPercentage(pokemon: Pokemon): String {
        val ivSum = Stats.entries.sumOf { pokemon.ivs.getOrDefault(it) }
        return "%.2f%%".format(ivSum * 100.0 / (31 * 6))
    }

    /**
     * Returns the nature first and the ability second. The nature has underscores turned into
     * spaces, and the translated ability loses any "cobblemon." text before each word is
     * capitalized.
     */
    fun formatNatureAndAbilities(pokemon: Pokemon): Pair<String, String> {
        val natures = formatCapitalized(pokemon.nature.name.method_12832().replace("_", " "))
        val abilities = formatCapitalized(lang(pokemon.ability.name).string.replace("cobblemon.", ""))
        return natures to abilities
    }

    /**
     * Splits on single spaces and uppercases only the first character of each word, leaving the
     * rest as is. So "hardy" becomes "Hardy", and a double space survives as an empty word.
     */
    fun formatCapitalized(text: String): String {
        return text.split(' ').joinToString(" ") { word ->
            word.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }
        }
    }

    /**
     * The shiny, legendary and ultra beast flags are parsed placeholders, so their configured text
     * may carry MiniMessage tags; each becomes empty when its flag is false. Everything taken from
     * the Pokemon or player is unparsed, so tags in a name are shown literally. The player tag
     * uses the battle's first player.
     */
    fun buildKillMessage(e: BattleEvent, pokemon: Pokemon, ivs: String, natures: String, abilities: String): Component {
        val miniMessage = CobbleCast.miniMessage
        val faintedMessage = CobbleCast.config.faintedConfig.faintedMessage
        val isshiny = if (pokemon.shiny) CobbleCast.config.langConfig.isshiny else ""
        val islegendary = if (pokemon.isLegendary) CobbleCast.config.langConfig.islegendary else ""
        val isultrabeast = if (pokemon.isUltraBeast) CobbleCast.config.langConfig.isultrabeast else ""

        return miniMessage.deserialize(
            faintedMessage,
            Placeholder.unparsed("pokemon", pokemon.displayName.string),
            Placeholder.parsed("isshiny", isshiny),
            Placeholder.parsed("islegendary", islegendary),
            Placeholder.parsed("isultrabeast", isultrabeast),
            Placeholder.unparsed("ivs", ivs),
            Placeholder.unparsed("nature", natures),
            Placeholder.unparsed("level", pokemon.level.toString()),
            Placeholder.unparsed("ability", abilities),
            Placeholder.unparsed("player", e.battle.players[0].method_5477().string),
            Placeholder.unparsed("hp_iv", pokemon.ivs[Stats.HP].toString()),
            Placeholder.unparsed("atk_iv", pokemon.ivs[Stats.ATTACK].toString()),
            Placeholder.unparsed("def_iv", pokemon.ivs[Stats.DEFENCE].toString()),
            Placeholder.unparsed("spa_iv", pokemon.ivs[Stats.SPECIAL_ATTACK].toString()),
            Placeholder.unparsed("spd_iv", pokemon.ivs[Stats.SPECIAL_DEFENCE].toString()),
            Placeholder.unparsed("spe_iv", pokemon.ivs[Stats.SPEED].toString()),
            Placeholder.unparsed("hp_ev", pokemon.evs[Stats.HP].toString()),
            Placeholder.unparsed("atk_ev", pokemon.evs[Stats.ATTACK].toString()),
            Placeholder.unparsed("def_ev", pokemon.evs[Stats.DEFENCE].toString()),
            Placeholder.unparsed("spa_ev", pokemon.evs[Stats.SPECIAL_ATTACK].toString()),
            Placeholder.unparsed("spd_ev", pokemon.evs[Stats.SPECIAL_DEFENCE].toString()),
            Placeholder.unparsed("spe_ev", pokemon.evs[Stats.SPEED].toString())
        )
    }

    /**
     * Passes if any enabled category matches a Pokemon that is not player-owned. A wild shiny
     * legendary fails the legendary clause and qualifies only through the shiny one. The ultra
     * beast clause does not require the Pokemon to be wild.
     */
    fun shouldSendMessage(pokemon: Pokemon): Boolean {
        return (CobbleCast.config.faintedConfig.isFaintedLegendaryEnable && !pokemon.isPlayerOwned && pokemon.isLegendary && pokemon.isWild && !pokemon.shiny) ||
            (CobbleCast.config.faintedConfig.isFaintedUltraBeastEnable && !pokemon.isPlayerOwned && pokemon.isUltraBeast && !pokemon.shiny) ||
            (CobbleCast.config.faintedConfig.isFaintedShinyEnable && !pokemon.isPlayerOwned && pokemon.shiny && pokemon.isWild) ||
            (CobbleCast.config.faintedConfig.isFaintedNormalEnable && !pokemon.isPlayerOwned && !pokemon.isLegendary && pokemon.isWild)
    }

    /**
     * Does nothing unless the kill hook is enabled. Otherwise it creates a client for each call
     * and closes it right after sending.
     */
    fun sendDiscordWebhook(pokemon: Pokemon, player: class_3222) {
        if (CobbleCast.config.webHookConfig.discordKillHook) {
            val webhook = WebhookClient.withUrl(CobbleCast.config.webHookConfig.killURL)
            val randColor = generateRandomColor()
            val thumbnailUrl = getThumbnailUrl(pokemon)
            val formattedPokemonName = formatPokemonName(pokemon)

            val embed = WebhookEmbedBuilder()
                .setColor(randColor)
                .setAuthor(WebhookEmbed.EmbedAuthor("Pokemon Killed: $formattedPokemonName", "", ""))
                .addField(WebhookEmbed.EmbedField(false, "Player: ", player.method_5477().string))
                .setThumbnailUrl(thumbnailUrl)
                .build()

            val messageBuilder = WebhookMessageBuilder()
                .setUsername(CobbleCast.config.webHookConfig.webhookName)
                .setAvatarUrl(CobbleCast.config.webHookConfig.avatarUrl)
                .addEmbeds(embed)

            webhook.send(messageBuilder.build())
            webhook.close()
        }
    }

    /**
     * Red spans the full 0 to 1 range, while green and blue are halved to stay below 0.5, so
     * colors lean red. For example, r 0.8, g 0.3, b 0.1 gives a warm orange-red. The rgb value
     * includes an opaque alpha byte.
     */
    fun generateRandomColor(): Int {
        val rand = Random()
        val r = rand.nextFloat()
        val g = rand.nextFloat() / 2
        val b = rand.nextFloat() / 2
        return Color(r, g, b).rgb
    }

    fun getThumbnailUrl(pokemon: Pokemon): String {
        // A shiny Pokemon gets the shiny artwork URL; every other one gets the default sprite.
        return if (!pokemon.shiny) {
            "https://sprites.example/sprites/master/sprites/pokemon/${pokemon.species.nationalPokedexNumber}.png"
        } else {
            "https://sprites.example/sprites/master/sprites/pokemon/other/official-artwork/shiny/${pokemon.species.nationalPokedexNumber}.png"
        }
    }

    /**
     * Strips the "cobblemon.species." prefix, turns underscores into spaces and capitalizes each
     * word, so "tapu_koko" becomes "Tapu Koko".
     */
    fun formatPokemonName(pokemon: Pokemon): String {
        return pokemon.species.name.replace("cobblemon.species.", "").replace('_', ' ')
            .split(' ').joinToString(" ") { word ->
                word.replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }
            }
    }
}
