/*
 * Turns each Cobblemon capture into an announcement once capinit has registered the listener.
 * PokeUtils formats the nature, ability, ball and species text and an IV percentage.
 * CaptureMessage builds the message from these, and its handler then receives the message along
 * with those parts.
 */
package ca.eldevel.cobblecast.events

import ca.eldevel.cobblecast.util.PokeUtils
import ca.eldevel.cobblecast.util.contexts.CaptureMessage
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.pokemon.stats.Stats

object CobbleCaptureEvent {

    fun capinit() {
        CobblemonEvents.POKEMON_CAPTURED.subscribe { event ->
            val pokemon = event.pokemon
            val player = event.player
            val (natures, abilities) = PokeUtils.formatNatureAndAbilities(pokemon)
            val ballName = PokeUtils.formatPokemonBallName(pokemon.caughtBall.name.method_12832())
            // The percentage is taken over every entry of Stats, passed as an array.
            val ivsPercentage = PokeUtils.calculatePercentage(pokemon.ivs, Stats.entries.toTypedArray())
            val pokeName = PokeUtils.formatPokemonName(pokemon.species.name)

            val captureMessage = CaptureMessage.createCaptureMessage(
                pokemon, player, natures, abilities, ballName, ivsPercentage, pokeName
            )

            CaptureMessage.captureHandler(
                pokemon, player, natures, abilities, ballName, captureMessage
            )
        }
    }

}
