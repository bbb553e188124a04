/*
 * Builds and posts Discord webhook embeds for Pokémon capture, spawn, kill and release events.
 * Each public send method creates a WebhookClient from its own configured URL and colors the embed
 * by the Pokémon's primary type through genTypeColor and hexToRGB. It then picks a sprite through
 * getThumbnailUrl, adds the event's fields, applies the shared username and avatar from
 * CobbleCast.config, sends, and closes the client. getThumbnailUrl probes the animated sprite URL
 * with a blocking HEAD request before falling back, so every send does network I/O on the calling
 * thread before its message is queued. The object keeps no state of its own and reads all settings
 * from config on each call.
 */
package ca.eldevel.cobblecast.discord

import ca.eldevel.cobblecast.CobbleCast
import ca.eldevel.cobblecast.util.PokeUtils

import club.minnced.discord.webhook.WebhookClient
import club.minnced.discord.webhook.send.WebhookEmbed
import club.minnced.discord.webhook.send.WebhookEmbedBuilder
import club.minnced.discord.webhook.send.WebhookMessageBuilder

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon

import java.awt.Color
import java.net.HttpURLConnection
import java.net.URI
import java.util.Locale

import net.minecraft.class_1657
import net.minecraft.class_3222

object DiscordInfo {

    /**
     * Returns an animated sprite URL when a HEAD probe answers 200, and otherwise a static image
     * addressed by national Pokédex number. For a shiny species named " Pikachu", the name becomes
     * "pikachu" and the probe targets the ani-shiny folder with pikachu.gif. Only leading and
     * trailing whitespace is trimmed, so names with inner spaces or punctuation are used as they
     * stand, and the probe decides whether the fallback is taken.
     */
    fun getThumbnailUrl(pokemon: Pokemon): String {
        var url = "https://play.pokemonshowdown.com/sprites/%folder%/%pokemon%.gif"
        val pokemonName = pokemon.species.name.trim().lowercase(Locale.getDefault())

        url = url.replace("%folder%", if (pokemon.shiny) "ani-shiny" else "ani")
        url = url.replace("%pokemon%", pokemonName)

        return if (isUrlAccessible(url)) {
            url
        } else {
            "https://raw.githubusercontent.com/EldeVel/sprites/master/sprites/pokemon/${pokemon.species.nationalPokedexNumber}.png"
        }
    }

    /**
     * Only a 200 response counts as reachable. Any other status, and any exception from parsing
     * the URL, connecting or timing out, yields false. HEAD avoids downloading the image body, and
     * the 5000 ms connect and read limits bound how long the calling thread can wait on each
     * probe.
     */
    private fun isUrlAccessible(url: String): Boolean {
        return try {
            val connection = URI(url).toURL().openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.connect()
            connection.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            false
        }
    }

    private fun getForm(pokemon: Pokemon): String {
        val aspects: List<String> = pokemon.aspects.stream().toList()
        val form = when (aspects.isNotEmpty()) {
            true -> aspects.last().trim().lowercase(Locale.getDefault())
            false -> ""
        }
        if (pokemon.form.name.equals("Normal", true) || (!form.equals("male", true) && !form.equals("female", true))) {
            return pokemon.form.name.trim().lowercase(Locale.getDefault())
        }
        return form
    }

    /**
     * Parses a hex color with or without a leading '#' and returns it as an opaque ARGB int via
     * Color. For "#102030", hexVal is 0x102030, giving r=0x10, g=0x20 and b=0x30, and
     * Color(...).rgb sets the alpha byte to 0xFF. A string that is not valid hex throws
     * NumberFormatException from toInt.
     */
    private fun hexToRGB(hex: String): Int {
        val cleanHex = if (hex.startsWith("#")) hex.substring(1) else hex
        val hexVal = cleanHex.toInt(16)
        val r = (hexVal shr 16) and 0xFF
        val g = (hexVal shr 8) and 0xFF
        val b = hexVal and 0xFF
        return Color(r, g, b).rgb
    }

    /**
     * Matches the primary type name exactly and case-sensitively against the listed lowercase
     * names. Any other name falls through to the else color, so an unlisted type still gets a
     * color rather than failing.
     */
    private fun genTypeColor(pokemon: Pokemon): Int {
        return when (pokemon.primaryType.name) {
            "dragon" -> hexToRGB("5060E1")
            "flying" -> hexToRGB("81B9EF")
            "ground" -> hexToRGB("915121")
            "poison" -> hexToRGB("9141CB")
            "fighting" -> hexToRGB("FF8000")
            "psychic" -> hexToRGB("EF4179")
            "electric" -> hexToRGB("FAC000")
            "bug" -> hexToRGB("91A119")
            "ice" -> hexToRGB("3DCEF3")
            "dark" -> hexToRGB("624D4E")
            "fire" -> hexToRGB("E62829")
            "rock" -> hexToRGB("AFA981")
            "fairy" -> hexToRGB("EF70EF")
            "ghost" -> hexToRGB("704170")
            "grass" -> hexToRGB("3FA129")
            "steel" -> hexToRGB("60A1B8")
            "water" -> hexToRGB("2980EF")
            else -> hexToRGB("9FA19F")
        }
    }

    /**
     * Posts to the capture URL and shows the nature, ability and ball text exactly as the caller
     * passes them. The IV summary wraps the result of PokeUtils.calculatePercentage over every
     * Stats entry in parentheses. Six inline fields follow, each holding one raw IV, and Discord
     * lays inline fields out side by side.
     */
    fun sendCaptureDiscordWebhook(
        pokemon: Pokemon,
        player: class_3222,
        natures: String,
        abilities: String,
        ballInfo: String
    ) {
        // The client is built per message from the configured capture URL and closed once the
        // message is queued; closing lets the queued message go out before its thread ends.
        val webhook: WebhookClient = WebhookClient.withUrl(CobbleCast.config.webHookConfig.capURL)
        val typeColor: Int = genTypeColor(pokemon)
        val thumbnailUrl = getThumbnailUrl(pokemon)
        // getThumbnailUrl is called again here for the author icon, so one message can trigger two
        // HEAD probes of the same URL. The two calls can resolve differently if the probe result
        // changes between them.
        val embed = WebhookEmbedBuilder()
            .setColor(typeColor)
            .setAuthor(WebhookEmbed.EmbedAuthor("Pokémon Captured: " + PokeUtils.formatPokemonName(pokemon.species.name), "", getThumbnailUrl(pokemon)))
            .addField(WebhookEmbed.EmbedField(false, "Player Name:", player.method_5477().string))
            .addField(WebhookEmbed.EmbedField(false, "Nature:", natures))
            .addField(WebhookEmbed.EmbedField(false, "Ability:", abilities))
            .addField(WebhookEmbed.EmbedField(false, "Ball Used:", ballInfo))
            .addField(WebhookEmbed.EmbedField(false, "IVs:", "(${PokeUtils.calculatePercentage(pokemon.ivs, Stats.entries.toTypedArray())})"))
            .addField(WebhookEmbed.EmbedField(true, "Hp", pokemon.ivs.get(Stats.HP).toString()))
            .addField(WebhookEmbed.EmbedField(true, "Atk", pokemon.ivs.get(Stats.ATTACK).toString()))
            .addField(WebhookEmbed.EmbedField(true, "Def", pokemon.ivs.get(Stats.DEFENCE).toString()))
            .addField(WebhookEmbed.EmbedField(true, "SpA", pokemon.ivs.get(Stats.SPECIAL_ATTACK).toString()))
            .addField(WebhookEmbed.EmbedField(true, "SpD", pokemon.ivs.get(Stats.SPECIAL_DEFENCE).toString()))
            .addField(WebhookEmbed.EmbedField(true, "Spe", pokemon.ivs.get(Stats.SPEED).toString()))
            .setThumbnailUrl(thumbnailUrl)
            .build()

        // Username and avatar come from the shared webhook config, so every event type posts under
        // the same identity whatever URL it targets.
        val messageBuilder: WebhookMessageBuilder = WebhookMessageBuilder()
            .setUsername(CobbleCast.config.webHookConfig.webhookName)
            .setAvatarUrl(CobbleCast.config.webHookConfig.avatarUrl)
            .addEmbeds(embed)
        webhook.send(messageBuilder.build())
        webhook.close()
    }

    /**
     * Posts to the spawn URL, taking player as class_1657 here rather than class_3222 as the other
     * senders do. The title gains a "Shiny" prefix only when pokemon.shiny is true, and the biomes
     * string is shown as passed.
     */
    fun sendSpawnDiscordWebhook(pokemon: Pokemon, player: class_1657, biomes: String) {
        val webhook: WebhookClient = WebhookClient.withUrl(CobbleCast.config.webHookConfig.spawnURL)
        val typeColor: Int = genTypeColor(pokemon)
        val thumbnailUrl = getThumbnailUrl(pokemon)
        val formattedPokemonName = PokeUtils.formatPokemonName(pokemon.species.name)
        val message = if (pokemon.shiny) "Shiny Pokémon Spawned: $formattedPokemonName" else "Pokémon Spawned: $formattedPokemonName"
        val embed = WebhookEmbedBuilder()
            .setColor(typeColor)
            .setAuthor(WebhookEmbed.EmbedAuthor(message, "", getThumbnailUrl(pokemon)))
            .addField(WebhookEmbed.EmbedField(false, "Player Near: ", player.method_5477().string))
            .addField(WebhookEmbed.EmbedField(false, "Biomes: ", biomes))
            .setThumbnailUrl(thumbnailUrl)
            .build()

        val messageBuilder: WebhookMessageBuilder = WebhookMessageBuilder()
            .setUsername(CobbleCast.config.webHookConfig.webhookName)
            .setAvatarUrl(CobbleCast.config.webHookConfig.avatarUrl)
            .addEmbeds(embed)
        webhook.send(messageBuilder.build())
        webhook.close()
    }

    /**
     * Returns before any network work when discordKillHook is off, so neither the client nor the
     * thumbnail probe runs. The author entry gets an empty icon URL, unlike the other senders,
     * which leaves the sprite shown only as the thumbnail.
     */
    fun sendKilledDiscordWebhook(pokemon: Pokemon, player: class_3222) {
        if (!CobbleCast.config.webHookConfig.discordKillHook) return
        val webhook: WebhookClient = WebhookClient.withUrl(CobbleCast.config.webHookConfig.killURL)
        val typeColor: Int = genTypeColor(pokemon)
        val thumbnailUrl = getThumbnailUrl(pokemon)
        val formattedPokemonName = PokeUtils.formatPokemonName(pokemon.species.name)
        val embed = WebhookEmbedBuilder()
            .setColor(typeColor)
            .setAuthor(WebhookEmbed.EmbedAuthor("Pokemon Killed: $formattedPokemonName", "", ""))
            .addField(WebhookEmbed.EmbedField(false, "Player: ", player.method_5477().string))
            .setThumbnailUrl(thumbnailUrl)
            .build()

        val messageBuilder: WebhookMessageBuilder = WebhookMessageBuilder()
            .setUsername(CobbleCast.config.webHookConfig.webhookName)
            .setAvatarUrl(CobbleCast.config.webHookConfig.avatarUrl)
            .addEmbeds(embed)
        webhook.send(messageBuilder.build())
        webhook.close()
    }


    /**
     * Posts to the release URL with the same stat layout as captures. The IV summary comes from
     * calculateIVsPercentage without parentheses, and each raw IV falls back to "0" when get
     * returns null.
     */
    fun sendReleaseDiscordWebhook(
        pokemon: Pokemon,
        player: class_3222,
        natures: String,
        abilities: String,
        nearbyPlayer: class_3222
    ) {
        val webhookUrl = CobbleCast.config.webHookConfig.releaseURL
        val webhook: WebhookClient = WebhookClient.withUrl(webhookUrl)
        val typeColor: Int = genTypeColor(pokemon)
        val thumbnailUrl = getThumbnailUrl(pokemon)

        // Falls back to "N/A" when the nearby player's name is missing
        val nearbyPlayerName = nearbyPlayer.method_5477()?.string ?: "N/A"

        // The builder is kept unbuilt so the optional nearby-player field can be appended after
        // the IV fields and thumbnail, before build() is called.
        val embedBuilder = WebhookEmbedBuilder()
            .setColor(typeColor)
            .setAuthor(WebhookEmbed.EmbedAuthor("Pokémon Released: " + PokeUtils.formatPokemonName(pokemon.species.name), "", getThumbnailUrl(pokemon)))
            .addField(WebhookEmbed.EmbedField(false, "Player Name:", player.method_5477().string))
            .addField(WebhookEmbed.EmbedField(false, "Nature:", natures))
            .addField(WebhookEmbed.EmbedField(false, "Ability:", abilities))
            .addField(WebhookEmbed.EmbedField(false, "IVs:", PokeUtils.calculateIVsPercentage(pokemon).toString()))
            .addField(WebhookEmbed.EmbedField(true, "Hp", pokemon.ivs.get(Stats.HP)?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "Atk", pokemon.ivs.get(Stats.ATTACK)?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "Def", pokemon.ivs.get(Stats.DEFENCE)?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "SpA", pokemon.ivs.get(Stats.SPECIAL_ATTACK)?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "SpD", pokemon.ivs.get(Stats.SPECIAL_DEFENCE)?.toString() ?: "0"))
            .addField(WebhookEmbed.EmbedField(true, "Spe", pokemon.ivs.get(Stats.SPEED)?.toString() ?: "0"))
            .setThumbnailUrl(thumbnailUrl)

        // Add the nearby player field
        if (CobbleCast.config.releaseConfig.showNearbyPlayer) {
            // Added only when showNearbyPlayer is set, and it lands last in the embed.
            // nearbyPlayerName is computed whether or not this field is used.
            embedBuilder.addField(WebhookEmbed.EmbedField(false, "Newly Spawned Nearby:", nearbyPlayerName))
        }

        val embed = embedBuilder.build()
        val messageBuilder: WebhookMessageBuilder = WebhookMessageBuilder()
            .setUsername(CobbleCast.config.webHookConfig.webhookName)
            .setAvatarUrl(CobbleCast.config.webHookConfig.avatarUrl)
            .addEmbeds(embed)
        webhook.send(messageBuilder.build())
        webhook.close()
    }
}
