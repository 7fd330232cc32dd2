/*
 * Exposes the keys of a snapshot state map as a mutable set. Lookups and removals go straight to
 * the backing map, adding keys is rejected, and iteration walks the entries of the persistent map
 * from map.b(). retainAll rebuilds the map from the current record and retries its write until it
 * is applied.
 */
package unnamed

class SnapshotStateMapKeySet(map: androidx.compose.runtime.snapshots.b) :
    SnapshotMapSetBase(map) {
    /**
     * Never returns normally: either SnapshotMapSupport.unsupported() throws or the following
     * NullPointerException does, and addAll behaves the same way.
     */
    override fun add(element: Any?): Boolean {
        SnapshotMapSupport.unsupported()
        throw NullPointerException()
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        SnapshotMapSupport.unsupported()
        throw NullPointerException()
    }

    override operator fun contains(element: Any?): Boolean = map.containsKey(element)

    override fun containsAll(elements: Collection<Any?>): Boolean {
        return elements.all { element -> map.containsKey(element) }
    }

    override operator fun iterator(): MutableIterator<Any?> = SnapshotMapIterator(
        map,
        map.b().persistentMap.entries.iterator(),
        1,
    )

    override fun remove(element: Any?): Boolean = map.remove(element) != null

    override fun removeAll(elements: Collection<Any?>): Boolean {
        var removed = false
        for (element in elements) {
            // The remove call comes before the || so every element is removed even after an
            // earlier one succeeded; the result is true if any removal found a key.
            removed = map.remove(element) != null || removed
        }
        return removed
    }

    override fun retainAll(elements: Collection<Any?>): Boolean {
        val set = kotlin.collections.i.U(elements)
        val map = this.map
        var changed = false
        var applied: Boolean
        // Each pass reads the record's persistent map and modification count under
        // SnapshotMapSupport.sync, builds a copy without the keys missing from set, and writes it
        // back; changed keeps any removal seen in an earlier pass.
        do {
            val oldMap: PersistentEntryMap
            val modification: Int
            synchronized(SnapshotMapSupport.sync) {
                val record = SnapshotOperations.current(map.f) as StateMapRecord
                oldMap = record.persistentMap
                modification = record.modification
            }
            val builder = oldMap.builder()
            val iterator = map.g_2.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next() as Map.Entry<*, *>
                if (!set.contains(entry.key)) {
                    builder.remove(entry.key)
                    changed = true
                }
            }
            val newMap = builder.build()
            // Nothing was removed in this pass, so no write or notification happens.
            if (newMap == oldMap) {
                return changed
            }
            val firstRecord = map.f
            val snapshot: StateSnapshot
            synchronized(SnapshotOperations.lock) {
                snapshot = SnapshotOperations.currentSnapshot()
                // A false result repeats the loop with a freshly read record.
                applied = androidx.compose.runtime.snapshots.b.a(
                    SnapshotOperations.writableRecord(
                        firstRecord,
                        map,
                        snapshot,
                    ) as StateMapRecord,
                    modification,
                    newMap,
                )
            }
            // Called outside the lock after each write attempt, whether or not it was applied.
            SnapshotOperations.notifyWrite(snapshot, map)
        } while (!applied)
        return changed
    }
}
