/*
 * Builds a capture announcement from the configured MiniMessage template and decides whether to
 * broadcast it. createCaptureMessage fills the template with the Pokémon's category flags, stats
 * and caller-formatted strings. captureHandler uses category and config toggles to decide whether
 * messageHandler runs. messageHandler may fire the Discord webhook and may send the finished
 * component to every entry in the collection it walks. The component is built before the handler
 * is called and passed in unchanged, so the handlers never re-read the template.
 */
package ca.eldevel.cobblecast.util.contexts

import ca.eldevel.cobblecast.CobbleCast
import ca.eldevel.cobblecast.discord.DiscordInfo

import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.Pokemon

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import net.minecraft.class_2561
import net.minecraft.class_3218
import net.minecraft.class_3222

object CaptureMessage {

    /**
     * The caller supplies the IV summary, nature, ability, ball and formatted Pokémon name already
     * as text. Only the level and the per-stat IV and EV numbers are read straight from the
     * Pokémon; for example, an HP IV of 31 makes <hp_iv> render as 31.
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
        val mm = CobbleCast.miniMessage
        val captureMessage = CobbleCast.config.captureConfig.captureMessage


        // Category tags use parsed placeholders so the language strings can carry their own
        // MiniMessage styling, and a category the Pokémon lacks yields an empty string so its tag
        // vanishes. Every other value is unparsed, so angle brackets inside a player or Pokémon
        // name show literally instead of being read as tags.
        return mm.deserialize(
            captureMessage,
            Placeholder.unparsed("ball", ballInfo),
            Placeholder.parsed("isshiny", if (pokemon.shiny) CobbleCast.config.langConfig.isshiny else ""),
            Placeholder.parsed("islegendary", if (pokemon.isLegendary()) CobbleCast.config.langConfig.islegendary else ""),
            Placeholder.parsed("ismythical", if (pokemon.isMythical()) CobbleCast.config.langConfig.ismythical else ""),
            Placeholder.parsed("isultrabeast", if (pokemon.isUltraBeast()) CobbleCast.config.langConfig.isultrabeast else ""),
            Placeholder.parsed("paradox", if (pokemon.hasLabels("paradox")) CobbleCast.config.langConfig.isparadox else ""),
            Placeholder.unparsed("ivs", ivs),
            Placeholder.unparsed("name", pokemon.getDisplayName().string),
            Placeholder.unparsed("nature", naturesInfo),
            Placeholder.unparsed("level", "${pokemon.level}"),
            Placeholder.unparsed("ability", abilitiesInfo),
            Placeholder.unparsed("player", player.method_5477().string),
            Placeholder.unparsed("pokemon", formattedPokemonName),
            Placeholder.unparsed("hp_iv", "${pokemon.ivs[Stats.HP]}"),
            Placeholder.unparsed("atk_iv", "${pokemon.ivs[Stats.ATTACK]}"),
            Placeholder.unparsed("def_iv", "${pokemon.ivs[Stats.DEFENCE]}"),
            Placeholder.unparsed("spa_iv", "${pokemon.ivs[Stats.SPECIAL_ATTACK]}"),
            Placeholder.unparsed("spd_iv", "${pokemon.ivs[Stats.SPECIAL_DEFENCE]}"),
            Placeholder.unparsed("spe_iv", "${pokemon.ivs[Stats.SPEED]}"),
            Placeholder.unparsed("hp_ev", "${pokemon.evs[Stats.HP]}"),
            Placeholder.unparsed("atk_ev", "${pokemon.evs[Stats.ATTACK]}"),
            Placeholder.unparsed("def_ev", "${pokemon.evs[Stats.DEFENCE]}"),
            Placeholder.unparsed("spa_ev", "${pokemon.evs[Stats.SPECIAL_ATTACK]}"),
            Placeholder.unparsed("spd_ev", "${pokemon.evs[Stats.SPECIAL_DEFENCE]}"),
            Placeholder.unparsed("spe_ev", "${pokemon.evs[Stats.SPEED]}")
        )
    }


    /**
     * Delivers an already-built capture component. The webhook and the chat broadcast have
     * separate toggles, so either, both or neither may happen.
     */
    private fun messageHandler(
        pokemon: Pokemon,
        player: class_3222,
        natures: String,
        abilities: String,
        ballInfo:String,
        captureMessage: Component,
    ) {
        // Registry lookup of the overworld, needed to turn the serialized component back into game text
        val registryManager = (player.field_13995!!.method_3847(class_3218.field_25179) as class_3218).method_30349()

        if (CobbleCast.config.webHookConfig.discordCapHook) {
            DiscordInfo.sendCaptureDiscordWebhook(pokemon, player, natures, abilities,ballInfo)
        }

        if (CobbleCast.config.captureConfig.toggleCapMessage) {
            // Inside the loop the component is serialized to JSON and rebuilt with the overworld
            // registries once for each recipient. This step runs only when toggleCapMessage is on.
            for (onlinePlayers in player.field_13995.method_3760().method_14571()) {
                onlinePlayers.method_43496(
                    class_2561.class_2562.method_10877(
                        GsonComponentSerializer.gson().serialize(captureMessage),
                        registryManager
                    )
                )
            }
        }
    }



    /**
     * Branch order decides which toggle governs a Pokémon that belongs to several categories. The
     * legendary and ultra beast branches skip shinies, so a shiny legendary is announced only when
     * isShinyEnable is on. A shiny mythical hits the shiny branch first, and with shiny disabled
     * it still reaches the mythical branch, since that branch has no shiny check.
     */
    fun captureHandler(
        pokemon: Pokemon,
        player: class_3222,
        natures: String,
        abilities: String,
        ballInfo:String,
        captureMessage: Component,
    ) {
        if (pokemon.isLegendary() && CobbleCast.config.captureConfig.isLegendaryEnable  && !pokemon.shiny) {
            messageHandler(pokemon, player, natures, abilities, ballInfo,captureMessage)
        } else if (pokemon.isUltraBeast() && CobbleCast.config.captureConfig.isUltraBeastEnable && !pokemon.shiny) {
            messageHandler(pokemon, player, natures, abilities, ballInfo,captureMessage)
        }
       else if (pokemon.shiny && CobbleCast.config.captureConfig.isShinyEnable) {
            messageHandler(pokemon, player, natures, abilities, ballInfo,captureMessage)
        }
        else if (pokemon.isMythical() && CobbleCast.config.captureConfig.isMythicalEnable) {
            messageHandler(pokemon, player, natures, abilities, ballInfo,captureMessage)
        }
        else if (pokemon.hasLabels("paradox") && CobbleCast.config.captureConfig.isParadoxEnable) {
            messageHandler(pokemon, player, natures, abilities, ballInfo,captureMessage)

        }
        else if (!pokemon.isUltraBeast() && !pokemon.shiny && !pokemon.isLegendary() && !pokemon.isMythical() && !pokemon.hasLabels("paradox") && CobbleCast.config.captureConfig.isNormalEnable) {
            // Reached only by Pokémon in none of the categories. A non-shiny legendary in no other
            // category whose legendary toggle is off fails every branch and is not announced.
            messageHandler(pokemon, player, natures, abilities,ballInfo, captureMessage)
        }

    }
}
