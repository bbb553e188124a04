/*
 * Listens for Pokemon fainting in battle and, when the fainted Pokemon passes the configured
 * filters, sends a formatted chat message to the battle's players and can post a Discord embed.
 * killInit registers the handler, and every other function here is a private helper called from
 * it. For each faint, the handler works out the IV percentage, nature and ability text, fills them
 * into placeholders in the configured template, and then lets shouldSendMessage decide whether
 * either output is sent. CobbleCast.config is read with !! at each use, so it must be loaded
 * before any faint event fires.
 */
package ca.eldevel.events

import ca.eldevel.CobbleCast

import club.minnced.discord.webhook.WebhookClient
import club.minnced.discord.webhook.send.WebhookEmbed
import club.minnced.discord.webhook.send.WebhookEmbedBuilder
import club.minnced.discord.webhook.send.WebhookMessageBuilder

import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleEvent
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.lang

import java.awt.Color
import java.util.Locale
import java.util.Random

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222

object CobbleKilledEvent {
    /**
     * Registers the faint handler at normal priority; nothing in this object runs until this has
     * been called.
     */
    fun killInit() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL) { event ->
            val pokemon = event.killed.originalPokemon
            // These values and the message are built for every faint, including faints that
            // shouldSendMessage then rejects.
            val ivs = calculateIVsPercentage(pokemon)
            val (natures, abilities) = formatNatureAndAbilities(pokemon)
            val killMessage = buildKillMessage(event, pokemon, ivs, natures, abilities)
            // The webhook is posted once per faint when the kill hook is on, naming the same player
            // as the message; the chat message goes to each player in the battle.
            if (shouldSendMessage(pokemon)) {
                sendDiscordWebhook(pokemon, event.battle.players[0])
                event.battle.players.forEach { player ->
                    if (CobbleCast.config!!.faintedConfig.toggleFaintedMessage) {
                        // Registry access comes from the player's server and is needed to parse
                        // the JSON text back into the game's own text type.
                        val registryAccess = (player.field_13995.method_3847(class_3218.field_25179) as class_3218).method_30349()
                        // The Adventure component becomes native game text by serialising it to
                        // Gson JSON and parsing that JSON again.
                        player.method_43496(
                            class_2561.class_2562.method_10877(
                                GsonComponentSerializer.gson().serialize(killMessage),
                                registryAccess))
                    }
                }
            }
        }
    }

    /**
     * Adds up the IVs across Stats.entries and divides by 186, which is six stats at 31 each. For
     * example, a sum of 93 gives "50.00%" and all 31s gives "100.00%". String.format uses the
     * default locale, so the decimal separator may be a comma.
     */
    private fun calculateIVsPercentage(pokemon: Pokemon): String {
        val ivsSum = Stats.entries.fold(0) { sum, stat -> sum + pokemon.ivs.getOrDefault(stat) }.toDouble()
        return String.format("%.2f%%", ivsSum * 100 / 186)
    }

    private fun formatNatureAndAbilities(pokemon: Pokemon): Pair<String, String> {
        // Format nature - remove underscores and capitalize first letter
        val natureName = pokemon.nature.name.method_12832()

        // Underscores become spaces before capitalising, so "a_b" becomes "A B".
        val natures = formatCapitalized(natureName.replace("_", " "))

        val abilityName = lang(pokemon.ability.name).string

        // Removes every occurrence of "cobblemon." from the translated ability text before
        // capitalising it.
        val abilities = formatCapitalized(abilityName.replace("cobblemon.", ""))

        return Pair(natures, abilities)
    }

    // Helper function to ensure consistent capitalization
    private fun formatCapitalized(text: String): String {
        // Only a lowercase first letter is changed, using the default locale, and the rest of the
        // word is kept as it is. Empty pieces from repeated spaces are kept, so the spacing
        // survives; for example, "speed boost" becomes "Speed Boost".
        return text.split(" ").joinToString(" ") { word ->
            if (word.isNotEmpty()) {
                word[0].let { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } +
                        word.substring(1)
            } else {
                word
            }
        }
    }

    private fun buildKillMessage(
        event: BattleEvent,
        pokemon: Pokemon,
        ivs: String,
        natures: String,
        abilities: String
    ): Component {

        val miniMessage = CobbleCast.miniMessage
        val faintedMessage = CobbleCast.config!!.faintedConfig.faintedMessage

        // Parsed placeholders let the configured lang strings carry MiniMessage tags, while
        // unparsed ones insert names and numbers as plain text so they cannot add tags. A flag
        // that is false inserts an empty string.
        val placeholderResolver = arrayOf<TagResolver>(
            Placeholder.unparsed("pokemon", pokemon.displayName.string),
            Placeholder.parsed("isshiny", if(pokemon.shiny) CobbleCast.config!!.langConfig.isshiny else ""),
            Placeholder.parsed("islegendary", if(pokemon.isLegendary()) CobbleCast.config!!.langConfig.islegendary else ""),
            Placeholder.parsed("isultrabeast",if(pokemon.isUltraBeast()) CobbleCast.config!!.langConfig.isultrabeast else ""),
            Placeholder.unparsed("ivs", ivs),
            Placeholder.unparsed("nature", natures),
            Placeholder.unparsed("level", pokemon.level.toString()),
            Placeholder.unparsed("ability", abilities),
            Placeholder.unparsed("player", event.battle.players[0].method_5477().string),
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
        // Each placeholder tag in the configured faintedMessage template is replaced by the
        // matching resolver above.
        return miniMessage.deserialize(
            faintedMessage,
            *placeholderResolver
        )
    }

    private fun shouldSendMessage(pokemon: Pokemon): Boolean {
        // The four cases are ORed, so a Pokemon matching more than one still yields a single
        // message. Player-owned Pokemon never qualify. The ultra beast case does not check isWild,
        // and the normal case takes any wild Pokemon that is not legendary.
        return (CobbleCast.config!!.faintedConfig.isFaintedLegendaryEnable &&
                !pokemon.isPlayerOwned() && pokemon.isLegendary() && pokemon.isWild() && !pokemon.shiny) ||
                (CobbleCast.config!!.faintedConfig.isFaintedUltraBeastEnable &&
                        !pokemon.isPlayerOwned() && pokemon.isUltraBeast() && !pokemon.shiny) ||
                (CobbleCast.config!!.faintedConfig.isFaintedShinyEnable &&
                        !pokemon.isPlayerOwned() && pokemon.shiny && pokemon.isWild()) ||
                (CobbleCast.config!!.faintedConfig.isFaintedNormalEnable &&
                        !pokemon.isPlayerOwned() && !pokemon.isLegendary() && pokemon.isWild())
    }

    private fun sendDiscordWebhook(pokemon: Pokemon, player: class_3222) {
        // When enabled, each call builds a new client from killURL and closes it after send.
        if (CobbleCast.config!!.webHookConfig.discordKillHook) {
            val webhook = WebhookClient.withUrl(CobbleCast.config!!.webHookConfig.killURL)
            // The embed gets a random colour, a sprite thumbnail chosen by shininess, and a
            // cleaned-up species name in the author line.
            val randColor = generateRandomColor()
            val thumbnailUrl = getThumbnailUrl(pokemon)
            val formattedPokemonName = formatPokemonName(pokemon)

            val embed = WebhookEmbedBuilder()
                .setColor(randColor)
                .setAuthor(WebhookEmbed.EmbedAuthor("Pokemon Killed: $formattedPokemonName", "", ""))
                .addField(WebhookEmbed.EmbedField(false, "Player: ", player.method_5477().string))
                .setThumbnailUrl(thumbnailUrl)
                .build()


            val message = WebhookMessageBuilder()
                .setUsername(CobbleCast.config!!.webHookConfig.webhookName)
                .setAvatarUrl(CobbleCast.config!!.webHookConfig.avatarUrl)
                .addEmbeds(embed)
                .build()

            webhook.send(message)
            webhook.close()
        }
    }

    /**
     * Red uses the full 0 to 1 range and green and blue only 0 to 0.5, so colours lean towards
     * red. For example, r=0.8, g=0.2, b=0.1 rounds to (204, 51, 26), and rgb returns that value
     * with full alpha.
     */
    private fun generateRandomColor(): Int {
        val rand = Random()
        val r = rand.nextFloat()
        val g = rand.nextFloat() / 2
        val b = rand.nextFloat() / 2
        return Color(r, g, b).rgb
    }

    private fun getThumbnailUrl(pokemon: Pokemon): String {
        // A shiny Pokemon gets the shiny official artwork; all others get the default sprite.
        return if (!pokemon.shiny) {
            "https://sprites.example/sprites/pokemon/${pokemon.species.nationalPokedexNumber}.png"
        } else {
            "https://sprites.example/sprites/pokemon/other/official-artwork/shiny/${pokemon.species.nationalPokedexNumber}.png"
        }
    }

    /**
     * Applies the same capitalising rule as formatCapitalized after removing the species key
     * prefix. For example, "cobblemon.species.mr_mime" becomes "Mr Mime" and "pikachu" becomes
     * "Pikachu".
     */
    private fun formatPokemonName(pokemon: Pokemon): String {
        return pokemon.species.name
            .replace("cobblemon.species.", "")
            .replace('_', ' ')
            .split(" ")
            .joinToString(" ") { word ->
                if (word.isNotEmpty()) {
                    word[0].let { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } +
                            word.substring(1)
                } else {
                    word
                }
            }
    }
}
