// Stand-in for Cobblemon's lang(): the text for translation key "cobblemon.<subKey>". No translations are loaded
// here, so the text is the key itself.
package com.cobblemon.mod.common.util

import net.minecraft.class_2561

fun lang(subKey: String): class_2561 = class_2561("cobblemon.$subKey")
