/*
 * Announces Pokémon spawns through two listeners registered by spawnInit, with the affectCommands
 * setting choosing which one acts. With it on, Architectury's entity-add event handles every
 * Pokémon entity added to a world; with it off, Cobblemon's spawn event does. Both paths gather
 * the same details: the name of a player found near the entity, nature and ability text, biome
 * name, IV percentage over all Stats and the entity's position. They build the text with
 * SpawnMessage and pass it, with the world and those details, to SpawnMessage.notifyPlayers.
 */
package ca.eldevel.cobblecast.events

import ca.eldevel.cobblecast.CobbleCast
import ca.eldevel.cobblecast.util.PokeUtils
import ca.eldevel.cobblecast.util.contexts.SpawnMessage
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import dev.architectury.event.EventResult
import dev.architectury.event.events.common.EntityEvent
import net.minecraft.class_243

object CobbleSpawnEvent {

    @JvmStatic
    fun spawnInit() {
        // Fires for every entity added to a world, so non-Pokémon entities fall straight through
        // to pass.
        EntityEvent.ADD.register { entity, world ->
            if(!CobbleCast.config.spawnConfig.affectCommands) {
                return@register EventResult.pass()
            }
            if (entity is PokemonEntity) {
                // Retrieve necessary details
                val pokemon = entity.pokemon
                val nearestPlayer = world?.method_18460(entity, 100.0)
                // With no player found, the message names "Unknown" instead.
                val playerName = nearestPlayer?.method_5477()?.string ?: "Unknown"
                val (natures, abilities) = PokeUtils.formatNatureAndAbilities(pokemon)
                val biomes = PokeUtils.formatBiomeName(world!!.method_23753(entity.method_24515()).method_40230().get().method_29177().toString())
                val ivsPercentage = PokeUtils.calculatePercentage(pokemon.ivs, Stats.entries.toTypedArray())
                val spawnPosition = class_243(entity.method_19538().field_1352, entity.method_19538().field_1351, entity.method_19538().field_1350)

                val spawnMessage = SpawnMessage.createSpawnMessage(
                    pokemon, natures, playerName, abilities, ivsPercentage, biomes, spawnPosition
                )


                // Notify players
                SpawnMessage.notifyPlayers(spawnMessage, world, pokemon, biomes, spawnPosition)

            }
            // Pass is returned on every path, so this listener never blocks or alters the entity
            // being added.
            EventResult.pass()
        }
        // A natural spawn also reaches the ADD listener above, which announces it when
        // affectCommands is on, so it is announced here only when that is off.
        CobblemonEvents.POKEMON_ENTITY_SPAWN.subscribe { spawnEvent ->
            if (CobbleCast.config.spawnConfig.affectCommands) return@subscribe
            val entity = spawnEvent.entity as PokemonEntity
            val pokemon = entity.pokemon
            // Uses the same 100.0 limit as the entity-add branch, looked up from the entity's own
            // world and coordinates.
            val nearestPlayer = entity.method_37908().method_8604(entity.method_19538().field_1352, entity.method_19538().field_1351, entity.method_19538().field_1350, 100.0, null)
            val playerName = nearestPlayer?.method_5477()?.string ?: "Unknown"
            val (natures, abilities) = PokeUtils.formatNatureAndAbilities(pokemon)
            val biomes = PokeUtils.formatBiomeName(entity.method_37908().method_23753(entity.method_24515()).method_40230().get().method_29177().toString())
            val ivsPercentage = PokeUtils.calculatePercentage(pokemon.ivs, Stats.entries.toTypedArray())
            val spawnPosition = class_243(entity.method_19538().field_1352, entity.method_19538().field_1351, entity.method_19538().field_1350)

            val spawnMessage = SpawnMessage.createSpawnMessage(
                pokemon, natures, playerName, abilities, ivsPercentage, biomes, spawnPosition
            )

            // Notify players
            SpawnMessage.notifyPlayers(spawnMessage, entity.method_37908(), pokemon, biomes, spawnPosition)
        }
    }
}
