/*
 * Generates random packed RGB colors that lean red, since green and blue are halved.
 */
package ca.eldevel.cobblecast.util

import java.awt.Color
import java.util.Random

object ColorUtils {
    fun generateRandomColor(): Int {
        val rand = Random()
        val r = rand.nextFloat()
        val g = rand.nextFloat() / 2
        val b = rand.nextFloat() / 2

        return Color(r, g, b).rgb
    }
}
