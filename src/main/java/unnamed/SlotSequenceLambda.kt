/*
 * Lazily yields items from a slot table's parallel arrays, choosing which ones by the kind byte
 * given at construction. invoke picks the source object and the item builder, either key/value
 * entries, keys only or values only. emitGroups then walks the control words, where each byte
 * marks one slot, and yields the built item for every slot whose byte has a clear high bit.
 * Because the class is a suspend lambda over SequenceScope, each yield pauses until the consuming
 * sequence asks for the next item.
 */
package unnamed

import kotlin.sequences.SequenceScope

class SlotSequenceLambda(
    private val target: Any,
    private val kind: Byte
) : suspend (SequenceScope<Any?>) -> Unit {
    override suspend fun invoke(collector: SequenceScope<Any?>) {
        // Any kind other than 0, 1 or 2, including negative bytes, falls to the SlotHolder values
        // branch.
        when (kind.toInt()) {
            0 -> {
                val table = target as SlotTable
                emitGroups(collector, table.groups.controlWords) { base ->
                    val g = table.groups
                    // The table's groups are re-read for each slot rather than captured once, and
                    // the trailing 1 is passed through unchanged.
                    SlotEntry(g.keys[base], g.values[base], 1)
                }
            }
            1 -> {
                val g = (target as SlotTable).groups
                val keys = g.keys
                emitGroups(collector, g.controlWords) { base -> keys[base] }
            }
            2 -> {
                val g = (target as SlotOwner).storage
                val keys = g.keys
                emitGroups(collector, g.controlWords) { base -> keys[base] }
            }
            else -> {
                val g = (target as SlotHolder).group as SlotMap
                val values = g.values
                emitGroups(collector, g.controlWords) { base -> values[base] }
            }
        }
    }

    private suspend fun emitGroups(
        collector: SequenceScope<Any?>,
        controlWords: LongArray,
        item: (Int) -> Any?
    ) {
        // The last control word is at size - 2, so arrays with fewer than two words yield nothing.
        val lastIndex = controlWords.size - 2
        if (lastIndex < 0) return
        var i = 0
        while (true) {
            var word = controlWords[i]
            // only scan words that may hold live slots
            if (((word.inv() shl 7) and word and MASK) != MASK) {
                // Only seven bytes of the final word are checked.
                val stop = if (i == lastIndex) 7 else 8
                for (j in 0 until stop) {
                    // a clear high bit in the low byte marks a live slot
                    if ((word and 0xFFL).toInt() < 128) {
                        // The slot index is word index times eight plus byte position: word 2,
                        // byte 3 gives slot 19.
                        collector.yield(item((i shl 3) + j))
                    }
                    word = word shr 8
                }
                // stop is 7 only on the final word, so the scan ends there.
                if (stop != 8) return
            }
            if (i == lastIndex) return
            i++
        }
    }

    private companion object {
        const val MASK: Long = -9187201950435737472L
    }
}
