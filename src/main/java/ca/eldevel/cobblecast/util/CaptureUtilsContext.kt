/*
 * Turns a captured Pokémon into two announcements: a MiniMessage chat component broadcast to every
 * online player, and a Discord webhook embed. A caller first formats names with the format
 * helpers, then builds the component with createCaptureMessage, and then passes it to
 * handleCapture. handleCapture checks two config toggles and sends to Discord, chat, both or
 * neither. All settings are read from CobbleCast.config on each call.
 */
package ca.eldevel.cobblecast.util

import ca.eldevel.cobblecast.CobbleCast

import club.minnced.discord.webhook.WebhookClient
import club.minnced.discord.webhook.send.WebhookEmbed
import club.minnced.discord.webhook.send.WebhookEmbedBuilder
import club.minnced.discord.webhook.send.WebhookMessage
import club.minnced.discord.webhook.send.WebhookMessageBuilder

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.IVs
import com.cobblemon.mod.common.pokemon.Pokemon

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222

object CaptureUtilsContext {

    /**
     * Sums the IVs of every stat in statsArray, with stats missing from the IVs counting as 0, and
     * divides by 186. For example, a total of 93 gives "50.00%". String.format uses the default
     * locale, so the decimal separator can differ between servers.
     */
    fun calculatePercentage(stats: IVs, statsArray: Array<Stats>): String {
        val total = statsArray.sumOf { stats.getOrDefault(it) }
        return "${String.format("%.2f", total * 100.0 / 186)}%"
    }


    /**
     * Strips the "cobblemon.ability." prefix, turns underscores into spaces and upper-cases the
     * first letter of each word. For example, "cobblemon.ability.swift_swim" becomes "Swift Swim".
     */
    fun formatPokemonAbilityName(name: String): String {
        val abilitytoFormat = name.replace("cobblemon.ability.", "").replace('_', ' ')
        return abilitytoFormat.split(' ').joinToString(" ") { word ->
            if (word.isNotEmpty()) {
                // Only the first character is changed; the rest of the word keeps its case, so
                // "sWIFT" stays "SWIFT" after the first letter.
                word[0].toString().uppercase() + word.substring(1)
            } else {
                // Empty pieces come from doubled or edge separators and are kept, so the original
                // spacing survives the join.
                word
            }
        }
    }

    /**
     * Same word-capitalising rule as the ability formatter but with no prefix to strip:
     * "quiet_nature" becomes "Quiet Nature", and "" returns "".
     */
    fun formatPokemonNatureName(name: String): String {
        val natureToFormat = name.replace('_', ' ')
        return natureToFormat.split(' ').joinToString(" ") { word ->
            if (word.isNotEmpty()) {
                word[0].toString().uppercase() + word.substring(1)
            } else {
                word
            }
        }
    }

    /**
     * Capitalises each underscore-separated word of a ball name, so "ultra_ball" becomes "Ultra
     * Ball"; any namespace prefix is left in place.
     */
    fun formatPokemonBallName(name: String): String {
        val ballToFormat = name.replace('_', ' ')
        return ballToFormat.split(' ').joinToString(" ") { word ->
            if (word.isNotEmpty()) {
                word[0].toString().uppercase() + word.substring(1)
            } else {
                word
            }
        }
    }

    /**
     * Removes the "cobblemon.species." prefix before capitalising, so "cobblemon.species.mr_mime"
     * becomes "Mr Mime".
     */
    fun formatPokemonName(name: String): String {
        val pokemonToFormat = name.replace("cobblemon.species.", "").replace('_', ' ')
        return pokemonToFormat.split(' ').joinToString(" ") { word ->
            if (word.isNotEmpty()) {
                word[0].toString().uppercase() + word.substring(1)
            } else {
                word
            }
        }
    }

    /**
     * Fills the configured capture template with placeholders. Player-influenced values use
     * unparsed placeholders, so any tags they contain are shown as literal text. The shiny,
     * legendary, ultra beast and paradox flags use parsed placeholders, so their language strings
     * may hold MiniMessage formatting. When a flag is false it resolves to an empty string, and
     * the template line collapses.
     */
    fun createCaptureMessage(
        pokemon: Pokemon,
        player: class_3222,
        naturesInfo: String,
        abilitiesInfo: String,
        ballInfo: String,
        ivs: String,
        formattedPokemonName: String
    ): Component {
        val miniMessage = CobbleCast.miniMessage
        val config = CobbleCast.config
        // The template must use the exact placeholder keys below; unknown tags are left to
        // MiniMessage's own handling.
        val captureMessage = config.captureConfig.captureMessage


        // Placeholders based on Pokémon properties
        // Extended placeholders with specific IV and EV values and formatted names
        val placeholders: Array<TagResolver> = arrayOf(
            Placeholder.unparsed("ball", ballInfo),
            Placeholder.parsed("isshiny", if (pokemon.shiny) CobbleCast.config.langConfig.isshiny else ""),
            Placeholder.parsed("islegendary", if (pokemon.isLegendary()) CobbleCast.config.langConfig.islegendary else ""),
            Placeholder.parsed("isultrabeast", if (pokemon.isUltraBeast()) CobbleCast.config.langConfig.isultrabeast else ""),
            Placeholder.parsed("paradox", if (pokemon.hasLabels("paradox")) CobbleCast.config.langConfig.isparadox else ""),
            Placeholder.unparsed("ivs", ivs),
            Placeholder.unparsed("name", pokemon.getDisplayName().string),
            Placeholder.unparsed("nature", naturesInfo),
            Placeholder.unparsed("level", pokemon.level.toString()),
            Placeholder.unparsed("ability", abilitiesInfo),
            Placeholder.unparsed("player", player.method_5477().string),
            Placeholder.unparsed("pokemon", formattedPokemonName),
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
            Placeholder.unparsed("spe_ev", pokemon.evs[Stats.SPEED].toString()))
        // Create the capture message with placeholders
        return miniMessage.deserialize(captureMessage, *placeholders)
    }

    /**
     * Runs the webhook send before the chat broadcast. If the webhook throws, players receive no
     * chat message for this capture.
     */
    fun handleCapture(
        pokemon: Pokemon,
        player: class_3222,
        naturesInfo: String,
        abilitiesInfo: String,
        ballInfo: String,
        captureMessage: Component
    ) {
        val config = CobbleCast.config
        if (config.webHookConfig.discordCapHook) {
            sendDiscordWebhook(pokemon, player, naturesInfo, abilitiesInfo, ballInfo)
        }
        if (config.captureConfig.toggleCapMessage) {
            // Sends to each player returned by method_3760().method_14571(), including the
            // capturer.
            player.field_13995.method_3760().method_14571().forEach { serverPlayer ->
                // Overworld registries are needed to turn the serialized component back into a game text
                val playerRegistryManager = (player.field_13995!!.method_3847(class_3218.field_25179) as class_3218).method_30349()
                // The Adventure component is serialized to JSON with Gson and parsed back into a
                // game text, because the game's send method does not accept Adventure components
                // directly.
                serverPlayer.method_43496(class_2561.class_2562.method_10877(GsonComponentSerializer.gson().serialize(captureMessage), playerRegistryManager))

            }
        }
    }



    /**
     * Builds one embed per capture and posts it to capURL. Natures, abilities and ballInfo are
     * expected to be preformatted by the caller.
     */
    fun sendDiscordWebhook(
        pokemon: Pokemon,
        player: class_3222,
        natures: String,
        abilities: String,
        ballInfo: String
    ) {
        val config = CobbleCast.config
        // A new client is built for each capture and closed once its message is queued.
        val webhook = WebhookClient.withUrl(config.webHookConfig.capURL)
        // A fresh random colour is picked for every embed, so repeated captures are not
        // colour-coded by species or rarity.
        val randomColor = SpawnUtilsContext.generateRandomColor()

        val thumbnailUrl = SpawnUtilsContext.getThumbnailUrl(pokemon)

        // The author icon path is the caught ball's identifier from method_12832 with ".png"
        // appended. Fields flagged false take a full row each, while the six IV fields flagged
        // true sit side by side.
        val embed = WebhookEmbedBuilder()
            .setColor(randomColor)
            .setAuthor(WebhookEmbed.EmbedAuthor("Pokémon Captured: ${formatPokemonName(pokemon.species.name)}",
                "",
                "https://assets.example/pokesprite/master/items/ball/${pokemon.caughtBall.name.method_12832()}.png"))
            .addField(WebhookEmbed.EmbedField(false, "Player Name:", "${player.method_5477().string}"))
            .addField(WebhookEmbed.EmbedField(false, "Nature:", natures))
            .addField(WebhookEmbed.EmbedField(false, "Ability:", abilities))
            .addField(WebhookEmbed.EmbedField(false, "Ball Used:", ballInfo))
            .addField(WebhookEmbed.EmbedField(false, "IVs:", "(${calculatePercentage(pokemon.ivs, Stats.entries.toTypedArray())})"))
            .addField(WebhookEmbed.EmbedField(true, "Hp", pokemon.ivs[Stats.HP].toString()))
            .addField(WebhookEmbed.EmbedField(true, "Atk", pokemon.ivs[Stats.ATTACK].toString()))
            .addField(WebhookEmbed.EmbedField(true, "Def", pokemon.ivs[Stats.DEFENCE].toString()))
            .addField(WebhookEmbed.EmbedField(true, "SpA", pokemon.ivs[Stats.SPECIAL_ATTACK].toString()))
            .addField(WebhookEmbed.EmbedField(true, "SpD", pokemon.ivs[Stats.SPECIAL_DEFENCE].toString()))
            .addField(WebhookEmbed.EmbedField(true, "Spe", pokemon.ivs[Stats.SPEED].toString()))
            .setThumbnailUrl(thumbnailUrl)
            .build()

        // The username and avatar override the webhook's defaults only for this message.
        val message: WebhookMessage = WebhookMessageBuilder()
            .setUsername(config.webHookConfig.webhookName)
            .setAvatarUrl(config.webHookConfig.avatarUrl)
            .addEmbeds(embed)
            .build()
        webhook.send(message)
        // Closing right after send releases the client built at the top. Each call therefore pays
        // the cost of creating a client, and no client is shared between captures.
        webhook.close()
    }
}
