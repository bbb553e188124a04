/*
 * Formats Pokémon data for display and decides whether a Pokémon may be released. IV percentages
 * divide a stat sum by the 186 maximum. The name formatters strip known prefixes, turn underscores
 * into spaces and capitalize each word. shouldReleasePokemon and hasHighIVs read
 * CobbleCast.config.releaseConfig, so that config must be loaded before they are called.
 */
package ca.eldevel.cobblecast.util

import ca.eldevel.cobblecast.CobbleCast
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.pokemon.IVs
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.lang
import java.util.Locale

object PokeUtils {

    // 186 is the highest possible IV total (six stats at 31 each)
    fun calculatePercentage(stats: IVs, statsArray: Array<Stats>): String {
        val total = statsArray.sumOf { stats.getOrDefault(it) }
        // For example, a total of 93 gives "50.00%" and an empty array gives "0.00%". The format
        // uses the default locale, so the decimal separator may be a comma.
        return "%.2f".format(total * 100.0 / 186.0) + "%"
    }

    fun formatNatureAndAbilities(pokemon: Pokemon): Pair<String, String> {
        val natures = formatCapitalized(pokemon.nature.name.method_12832().replace("_", " "))

        // The ability name is translated through lang first, and "cobblemon." is then removed from
        // the translated text.
        val abilities = formatCapitalized(lang(pokemon.ability.name).string.replace("cobblemon.", ""))

        return Pair(natures, abilities)
    }

    fun calculateIVsPercentage(pokemon: Pokemon): String {
        val ivSum = Stats.entries.toTypedArray().sumOf { pokemon.ivs.getOrDefault(it) }
        return "%.2f%%".format(ivSum * 100.0 / 186.0)
    }

    fun formatPokemonBallName(name: String): String = name
            .replace('_', ' ')
            .split(' ')
            .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }


    fun formatPokemonName(name: String): String = name
        .replace("cobblemon.species.", "")
        .replace('_', ' ')
        .split(' ')
        .joinToString(" ") { word -> word.replaceFirstChar { it.uppercase() } }

    fun formatBiomeName(biomeName: String): String = biomeName
        .replace("terralith:", "")
        .replace("minecraft:", "")
        .replace("_", " ")
        .split(" ")
        .joinToString(" ") { it.replaceFirstChar { c -> c.titlecase(Locale.getDefault()) } }

    /**
     * Words that do not start with a lowercase letter are kept unchanged, and consecutive spaces
     * survive as empty words.
     */
    private fun formatCapitalized(text: String): String = text
            .split(' ')
            .joinToString(" ") { word ->
                word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
            }


    fun shouldReleasePokemon(pokemon: Pokemon): Boolean {
        // The first matching branch wins, so a shiny Pokémon is released whenever shiny release is
        // on. When it is off, a shiny paradox or mythical Pokémon can still be released through
        // its own flag, but a shiny legendary or ultra beast cannot.
        return when {
            pokemon.shiny && CobbleCast.config.releaseConfig.isReleaseShinyEnable -> true
            pokemon.hasLabels("paradox") && CobbleCast.config.releaseConfig.isReleaseParadoxEnable -> true
            pokemon.isMythical && CobbleCast.config.releaseConfig.isReleaseMythicalEnable -> true
            pokemon.isLegendary && !pokemon.shiny && CobbleCast.config.releaseConfig.isReleaseLegendaryEnable -> true
            pokemon.isUltraBeast && !pokemon.shiny && CobbleCast.config.releaseConfig.isReleaseUltraBeastEnable -> true
            // "Normal" means none of the five categories checked above applies.
            !pokemon.hasLabels("paradox") && !pokemon.isMythical && !pokemon.shiny && !pokemon.isLegendary && !pokemon.isUltraBeast && CobbleCast.config.releaseConfig.isReleaseNormalEnable -> true
            else -> false
        }
    }


    fun hasHighIVs(pokemon: Pokemon): Boolean {
        val highIVThreshold = 29
        val statsList = listOf(
            Stats.HP,
            Stats.ATTACK,
            Stats.DEFENCE,
            Stats.SPECIAL_ATTACK,
            Stats.SPECIAL_DEFENCE,
            Stats.SPEED
        )
        // For example, IVs of 31, 30, 29, 28, 10 and 0 count 3 stats, so the result is true when
        // hasHighIvsCount is 3 or less. A count of zero or below always passes.
        val highIVCount = statsList.count { pokemon.ivs.getOrDefault(it) >= highIVThreshold }
        return highIVCount >= CobbleCast.config.releaseConfig.hasHighIvsCount
    }
}
