/*
 * Announces battle faints once killinit registers the listener at normal priority: each faint is
 * traced to the fainted battler's originalPokemon, whose IV and nature/ability text feed
 * KillMessage.
 */
package ca.eldevel.cobblecast.events

import ca.eldevel.cobblecast.util.PokeUtils
import ca.eldevel.cobblecast.util.contexts.KillMessage
import com.cobblemon.mod.common.api.Priority
import com.cobblemon.mod.common.api.events.CobblemonEvents

object CobbleKilledEvent {
    fun killinit() {
        CobblemonEvents.BATTLE_FAINTED.subscribe(Priority.NORMAL) { e ->
            val pokemon = e.killed.originalPokemon
            // Unlike the other handlers, IVs come from calculateIVsPercentage on the Pokemon
            // itself.
            val ivs = PokeUtils.calculateIVsPercentage(pokemon)
            val (natures, abilities) = PokeUtils.formatNatureAndAbilities(pokemon)
            val killMessage = KillMessage.createKillMessage(e, pokemon, ivs, natures, abilities)
            KillMessage.handleKillMessage(pokemon, e, killMessage)
        }
    }
}
