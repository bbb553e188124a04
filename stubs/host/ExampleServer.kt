// The example launcher: it does the Fabric server's part with the stand-ins in stubs/. It loads the mods named in
// fabric.mod.json as Fabric Loader does, starts a stand-in server with two players, plays once each the game events
// that the mod announces, then runs each line of standard input as a console command until the input ends.
package host

import com.cobblemon.mod.common.CobblemonEntities
import com.cobblemon.mod.common.api.abilities.Ability
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent
import com.cobblemon.mod.common.api.events.entity.SpawnEvent
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent
import com.cobblemon.mod.common.api.events.storage.ReleasePokemonEvent
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies
import com.cobblemon.mod.common.api.pokemon.stats.Stats
import com.cobblemon.mod.common.api.spawning.context.SpawningContext
import com.cobblemon.mod.common.api.types.ElementalType
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity
import com.cobblemon.mod.common.pokemon.FormData
import com.cobblemon.mod.common.pokemon.Nature
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.pokemon.Species
import com.google.gson.JsonParser
import net.fabricmc.api.ModInitializer
import net.minecraft.class_1937
import net.minecraft.class_2168
import net.minecraft.class_2960
import net.minecraft.class_3218
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import kotlin.system.exitProcess

object ExampleServer {
    val console = class_2168("Server", 4, null)

    @JvmStatic
    fun main(args: Array<String>) {
        DiscordStandIn.start()
        loadMods()
        val server = startServer()
        val (steve, alex) = server.method_3760().method_14571()
        spawn(steve.method_37908() as class_3218, pokemon("Pikachu", 25, "electric", "static").apply { shiny = true }, 6.0, 8.0)
        capture(steve, pokemon("Mewtwo", 150, "psychic", "pressure", "legendary").withIvs(31, 25, 18, 31, 22, 30))
        faint(steve, pokemon("Rattata", 19, "normal", "guts"))
        release(alex, pokemon("Eevee", 133, "normal", "adaptability").withIvs(31, 30, 29, 12, 8, 20))
        generateSequence(::readLine).forEach { server.execute(console, it) }
        DiscordStandIn.awaitQuiet()
        exitProcess(0)
    }

    fun loadMods() {
        val modJson = ExampleServer::class.java.getResourceAsStream("/fabric.mod.json")!!.reader().use { JsonParser.parseReader(it) }
        modJson.asJsonObject.getAsJsonObject("entrypoints").getAsJsonArray("main").forEach {
            (Class.forName(it.asString).getDeclaredConstructor().newInstance() as ModInitializer).onInitialize()
        }
    }

    /** An overworld of plains with Steve (op level 4) near the origin and Alex (op level 0) some blocks away. */
    fun startServer(): MinecraftServer {
        val server = MinecraftServer()
        val overworld = server.addWorld(class_1937.field_25179, class_2960("minecraft", "plains"))
        server.join(class_3222(overworld, "Steve", 4).apply { method_23327(2.0, 64.0, 3.0) })
        server.join(class_3222(overworld, "Alex", 0).apply { method_23327(40.0, 64.0, -30.0) })
        server.start()
        return server
    }

    fun pokemon(name: String, number: Int, type: String, ability: String, vararg labels: String): Pokemon {
        val species = PokemonSpecies.register(Species(name, number, FormData("Normal", labels.toSet(), ElementalType(type))))
        return Pokemon(species, Ability(ability)).apply {
            level = 30
            nature = Nature(class_2960("cobblemon", "timid"))
        }
    }

    /** Sets the IVs in the order of Stats: HP, attack, defence, special attack, special defence, speed. */
    fun Pokemon.withIvs(vararg values: Int) = apply { values.forEachIndexed { index, iv -> ivs[Stats.entries[index]] = iv } }

    /** The player catches the Pokémon, which becomes theirs. */
    fun capture(player: class_3222, pokemon: Pokemon) =
        CobblemonEvents.POKEMON_CAPTURED.emit(PokemonCapturedEvent(pokemon.apply { owner = player }, player))

    /** The Pokémon faints in a battle of the player's. */
    fun faint(player: class_3222, pokemon: Pokemon) =
        CobblemonEvents.BATTLE_FAINTED.emit(BattleFaintedEvent(PokemonBattle(listOf(player)), BattlePokemon(pokemon)))

    /** The player releases a Pokémon of theirs. */
    fun release(player: class_3222, pokemon: Pokemon) =
        CobblemonEvents.POKEMON_RELEASED_EVENT_POST.emit(ReleasePokemonEvent.Post(player, pokemon.apply { owner = player }))

    /** Cobblemon's spawner raises its spawn event, then adds the Pokémon's entity to the world. */
    fun spawn(world: class_3218, pokemon: Pokemon, x: Double, z: Double): PokemonEntity {
        val entity = PokemonEntity(world, pokemon, CobblemonEntities.POKEMON).apply { method_23327(x, 64.0, z) }
        val biome = world.method_23753(entity.method_24515()).method_40230().get().method_29177()
        CobblemonEvents.POKEMON_ENTITY_SPAWN.emit(SpawnEvent(entity, SpawningContext(biome, world)))
        world.method_8649(entity)
        return entity
    }
}
