/*
 * Turns each Pokémon capture event into announcements. captureInit subscribes a handler that
 * formats the nature, ability, ball, species and IV total, and builds a MiniMessage component from
 * the configured template. The handler then picks one category (legendary, ultra beast, shiny or
 * normal) and, if that category is enabled, calls handleCapture. handleCapture can post a webhook
 * embed, broadcast the component, or both, depending on config. Every step reads the shared
 * CobbleCast.config with !!, so it must be loaded before any capture fires.
 */
package ca.eldevel.events

import ca.eldevel.CobbleCast

import club.minnced.discord.webhook.WebhookClient
import club.minnced.discord.webhook.send.WebhookEmbed
import club.minnced.discord.webhook.send.WebhookEmbedBuilder
import club.minnced.discord.webhook.send.WebhookMessageBuilder

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.IVs
import com.cobblemon.mod.common.pokemon.Pokemon

import java.awt.Color
import java.util.Locale
import java.util.Random

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222

object CobbleCaptureEvent {
    fun captureInit() {
        // The handler builds all strings and the component before checking categories. That work
        // is done even when no category is enabled and nothing is sent.
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event ->
            val pokemon = event.pokemon
            val player = event.player
            val naturesInfo = formatPokemonNatureName(pokemon.nature.name.method_12832())
            val abilitiesInfo = formatPokemonAbilityName(pokemon.ability.name)
            val ballInfo = formatPokemonBallName(pokemon.caughtBall.name.method_12832())
            // Stats.entries passes every Stats constant. Each one adds its IV, or the IVs default
            // when unset, to the total.
            val ivs: String = calculatePercentage(pokemon.ivs, Stats.entries.toTypedArray())
            val formattedPokemonName: String = formatPokemonName(pokemon.species.name)
            val captureMessage: Component = createCaptureMessage(
                pokemon,
                player,
                naturesInfo,
                abilitiesInfo,
                ballInfo,
                ivs,
                formattedPokemonName
            )

            // The branches are tested in order, so at most one handleCapture runs per capture. A
            // shiny legendary or ultra beast skips the first two branches and is handled only by
            // the shiny flag. A non-shiny legendary whose flag is off announces nothing, because
            // the normal branch excludes legendaries.
            if (pokemon.isLegendary && CobbleCast.config!!.captureConfig.isLegendaryEnable && !pokemon.shiny) {
                handleCapture(pokemon, player, naturesInfo, abilitiesInfo, ballInfo, captureMessage)
            } else if (pokemon.isUltraBeast && CobbleCast.config!!.captureConfig.isUltraBeastEnable && !pokemon.shiny) {
                handleCapture(pokemon, player, naturesInfo, abilitiesInfo, ballInfo, captureMessage)
            } else if (pokemon.shiny && CobbleCast.config!!.captureConfig.isShinyEnable) {
                handleCapture(pokemon, player, naturesInfo, abilitiesInfo, ballInfo, captureMessage)
            } else if (!pokemon.isUltraBeast && !pokemon.shiny && !pokemon.isLegendary && CobbleCast.config!!.captureConfig.isNormalEnable) {
                handleCapture(pokemon, player, naturesInfo, abilitiesInfo, ballInfo, captureMessage)
            }
        }
    }

    /**
     * Sums one IV per stat in statsArray and scales the sum against a fixed 186. The result is a
     * two-decimal percentage string.
     */
    private fun calculatePercentage(stats: IVs, statsArray: Array<Stats>): String {
        var res = 0

        for (stat in statsArray) {
            res += stats.getOrDefault(stat)
        }
        // Example: a total of 93 gives 93 * 100.0 / 186.0 = 50.0, formatted as "50.00%".
        // String.format uses the default locale, so the decimal separator can differ between
        // servers.
        return String.format("%.2f", res * 100.0 / 186.0) + "%"
    }

    /**
     * Strips the ability prefix, then title-cases each underscore-separated word. Example:
     * "cobblemon.ability.swift_swim" becomes "Swift Swim". Only the first letter of each word
     * changes.
     */
    private fun formatPokemonAbilityName(name: String): String {
        return name.replace("cobblemon.ability.", "")
            .replace('_', ' ')
            .split(' ')
            .joinToString(" ") { word ->
                if (word.isNotEmpty()) {
                    // Locale.ROOT keeps uppercasing independent of the server locale. Empty words
                    // come from doubled underscores and are kept as is, so spacing is preserved.
                    word[0].uppercase(Locale.ROOT) + word.substring(1)
                } else {
                    word
                }
            }
    }

    /**
     * Same title-casing as the ability formatter, but with no prefix to remove. Example: "modest"
     * becomes "Modest".
     */
    private fun formatPokemonNatureName(name: String): String {
        // Replace underscores with spaces and capitalize each word
        val cleanedName = name.replace('_', ' ')
            .split(' ')
            .joinToString(" ") { word ->
                if (word.isNotEmpty()) {
                    word[0].uppercase(Locale.ROOT) + word.substring(1)
                } else {
                    word
                }
            }
        return cleanedName
    }

    /**
     * Gets the ball's path string, not the formatted name. Example: "ultra_ball" becomes "Ultra
     * Ball".
     */
    private fun formatPokemonBallName(name: String): String {
        return name.replace('_', ' ')
            .split(' ')
            .joinToString(" ") { word ->
                if (word.isNotEmpty()) {
                    word[0].uppercase(Locale.ROOT) + word.substring(1)
                } else {
                    word
                }
            }
    }

    /**
     * Removes the species prefix, then title-cases the words. Example: "cobblemon.species.mr_mime"
     * becomes "Mr Mime".
     */
    private fun formatPokemonName(name: String): String {
        return name.replace("cobblemon.species.", "")
            .replace('_', ' ')
            .split(' ')
            .joinToString(" ") { word ->
                if (word.isNotEmpty()) {
                    word[0].uppercase(Locale.ROOT) + word.substring(1)
                } else {
                    word
                }
            }
    }

    /**
     * Fills the configured captureMessage template with capture details, one named placeholder per
     * value. The result is both broadcast in game and passed to handleCapture.
     */
    private fun createCaptureMessage(
        pokemon: Pokemon,
        player: class_3222,
        naturesInfo: String,
        abilitiesInfo: String,
        ballInfo: String,
        ivs: String,
        formattedPokemonName: String
    ): Component {
        val miniMessage = CobbleCast.miniMessage
        // Unparsed placeholders insert their text literally, so tags inside player or Pokémon
        // names are not interpreted. The three trait placeholders are parsed, so the lang config
        // strings can contain MiniMessage tags. They resolve to "" when the trait is absent.
        val captureMessage = CobbleCast.config!!.captureConfig.captureMessage
        // Define placeholders and their corresponding values
        return miniMessage.deserialize(
            captureMessage,
            Placeholder.unparsed("ball", ballInfo),
            Placeholder.parsed("isshiny", if (pokemon.shiny) CobbleCast.config!!.langConfig.isshiny else ""),
            Placeholder.parsed(
                "islegendary",
                if (pokemon.isLegendary) CobbleCast.config!!.langConfig.islegendary else ""
            ),
            Placeholder.parsed(
                "isultrabeast",
                if (pokemon.isUltraBeast) CobbleCast.config!!.langConfig.isultrabeast else ""
            ),
            Placeholder.unparsed("ivs", ivs),
            Placeholder.unparsed("name", pokemon.displayName.string),
            Placeholder.unparsed("nature", naturesInfo),
            Placeholder.unparsed("level", pokemon.level.toString()),
            Placeholder.unparsed("ability", abilitiesInfo),
            Placeholder.unparsed("player", player.method_5477().string),
            Placeholder.unparsed("pokemon", formattedPokemonName),
            Placeholder.unparsed("hp_iv", pokemon.ivs.get(Stats.HP).toString()),
            Placeholder.unparsed("atk_iv", pokemon.ivs.get(Stats.ATTACK).toString()),
            Placeholder.unparsed("def_iv", pokemon.ivs.get(Stats.DEFENCE).toString()),
            Placeholder.unparsed("spa_iv", pokemon.ivs.get(Stats.SPECIAL_ATTACK).toString()),
            Placeholder.unparsed("spd_iv", pokemon.ivs.get(Stats.SPECIAL_DEFENCE).toString()),
            Placeholder.unparsed("spe_iv", pokemon.ivs.get(Stats.SPEED).toString()),
            Placeholder.unparsed("hp_ev", pokemon.evs.get(Stats.HP).toString()),
            Placeholder.unparsed("atk_ev", pokemon.evs.get(Stats.ATTACK).toString()),
            Placeholder.unparsed("def_ev", pokemon.evs.get(Stats.DEFENCE).toString()),
            Placeholder.unparsed("spa_ev", pokemon.evs.get(Stats.SPECIAL_ATTACK).toString()),
            Placeholder.unparsed("spd_ev", pokemon.evs.get(Stats.SPECIAL_DEFENCE).toString()),
            Placeholder.unparsed("spe_ev", pokemon.evs.get(Stats.SPEED).toString())
        )
    }

    /**
     * Runs only after captureInit has chosen an enabled category. The two outputs have separate
     * switches and can both fire.
     */
    private fun handleCapture(
        pokemon: Pokemon,
        player: class_3222,
        naturesInfo: String,
        abilitiesInfo: String,
        ballInfo: String,
        captureMessage: Component
    ) {
        // The webhook is sent before the broadcast. If sending throws, the in-game message for
        // this capture is not reached.
        if (CobbleCast.config!!.webHookConfig.discordCapHook) {
            sendDiscordWebhook(pokemon, player, naturesInfo, abilitiesInfo, ballInfo)
        }
        if (CobbleCast.config!!.captureConfig.toggleCapMessage) {
            // Iterates the list returned by method_14571 and delivers the same message to every p
            // in it.
            for (p in player.field_13995.method_3760().method_14571()) {
                // The world lookup sits inside the loop, so it repeats for each recipient. The !!
                // throws if method_3847 returns null for field_25179.
                val serverWorld: class_3218 = player.field_13995.method_3847(class_3218.field_25179)!!
                val wrapperLookup = serverWorld.method_30349()
                // captureMessage is serialized to JSON with the Gson serializer. That JSON and
                // wrapperLookup go to class_2561.class_2562.method_10877, and its result is sent
                // with method_43496.
                p.method_43496(
                    class_2561.class_2562.method_10877(
                        GsonComponentSerializer.gson().serialize(captureMessage),
                        wrapperLookup
                    )
                )
            }
        }
    }

    /**
     * Posts an embed summarising the capture to the configured capture webhook URL. The username
     * and avatar come from webHookConfig.
     */
    private fun sendDiscordWebhook(
        pokemon: Pokemon,
        player: class_3222,
        natures: String,
        abilities: String,
        ballInfo: String
    ) {
        // A new client is built per capture from the configured URL and closed once its message
        // is queued.
        val webhook = WebhookClient.withUrl(CobbleCast.config!!.webHookConfig.capURL)
        val randColor = generateRandomColor()
        val ivs: IVs = pokemon.ivs
        val thumbnailUrl = getThumbnailUrl(pokemon)
        // The first five fields are full width. The six per-stat IV fields are inline so they can
        // sit side by side. The author icon path is built from the raw ball name, not the
        // formatted ballInfo.
        val builder = WebhookEmbedBuilder()
            .setColor(randColor)
            .setAuthor(
                WebhookEmbed.EmbedAuthor(
                    "Pokémon Captured: " + formatPokemonName(pokemon.species.name),
                    "",
                    "https://assets.example/pokesprite/master/items/ball/" + pokemon.caughtBall.name.method_12832() + ".png"
                )
            )
            .addField(WebhookEmbed.EmbedField(false, "Player Name:", player.method_5477().string))
            .addField(WebhookEmbed.EmbedField(false, "Nature:", natures))
            .addField(WebhookEmbed.EmbedField(false, "Ability:", abilities))
            .addField(WebhookEmbed.EmbedField(false, "Ball Used:", ballInfo))
            .addField(
                WebhookEmbed.EmbedField(
                    false, "IVs:", "(" + calculatePercentage(
                        ivs,
                        Stats.entries.toTypedArray()
                    ) + ")"
                )
            )
            .addField(WebhookEmbed.EmbedField(true, "Hp", pokemon.ivs.get(Stats.HP).toString()))
            .addField(WebhookEmbed.EmbedField(true, "Atk", pokemon.ivs.get(Stats.ATTACK).toString()))
            .addField(WebhookEmbed.EmbedField(true, "Def", pokemon.ivs.get(Stats.DEFENCE).toString()))
            .addField(
                WebhookEmbed.EmbedField(
                    true, "SpA", pokemon.ivs.get(Stats.SPECIAL_ATTACK).toString()
                )
            )
            .addField(
                WebhookEmbed.EmbedField(
                    true, "SpD",
                    pokemon.ivs.get(Stats.SPECIAL_DEFENCE).toString()
                )
            )
            .addField(
                WebhookEmbed.EmbedField(
                    true, "Spe",
                    pokemon.ivs.get(Stats.SPEED).toString()
                )
            )
            .setThumbnailUrl(thumbnailUrl)
        val embed = builder.build()
        val messageBuilder = WebhookMessageBuilder()
            .setUsername(CobbleCast.config!!.webHookConfig.webhookName)
            .setAvatarUrl(CobbleCast.config!!.webHookConfig.avatarUrl)
            .addEmbeds(embed)
        // The embed colour is random per message.
        webhook.send(messageBuilder.build())
        webhook.close()
    }

    /**
     * Returns a packed RGB int leaning towards red, with green and blue capped at half intensity.
     * Example: r=0.8, g=0.2, b=0.4 gives channels 204, 51 and 102. Color.rgb also sets the alpha
     * byte to 255. A new Random is created on every call.
     */
    private fun generateRandomColor(): Int {
        val rand = Random()
        // Generating base color with Red component intensity
        val r = rand.nextFloat() // Full range for red
        val g = rand.nextFloat() / 2 // Half range for green to mix with red
        val b = rand.nextFloat() / 2 // Half range for blue to mix with red

        // Create a Color object with the generated RGB values
        val mixedColor = Color(r, g, b)

        // Return the RGB value as an integer
        return mixedColor.rgb
    }

    /**
     * A shiny capture gets the shiny artwork link; every other capture gets the plain sprite.
     */
    private fun getThumbnailUrl(pokemon: Pokemon): String {
        // Both branches append the species national Pokédex number to a fixed path.
        return if (!pokemon.shiny) {
            // URL for a Pokémon that is not shiny
            "https://assets.example/sprites/master/sprites/pokemon/" + pokemon.species.nationalPokedexNumber + ".png"
        } else {
            // URL for shiny Pokémon
            "https://assets.example/sprites/master/sprites/pokemon/other/official-artwork/shiny/" + pokemon.species.nationalPokedexNumber + ".png"
        }
    }
}
