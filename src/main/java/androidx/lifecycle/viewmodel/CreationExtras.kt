/*
 * Defines a base type for key-addressed values whose equality, hash and text depend only on the
 * shared extras map.
 */
package androidx.lifecycle.viewmodel

import unnamed.Key

abstract class CreationExtras {
    @JvmField
    val extras: LinkedHashMap<Key<*>, Any?> = LinkedHashMap()

    abstract operator fun <T : Any> get(key: Key<T>): T?

    object Empty : CreationExtras() {
        // Ignores the map and always returns null.
        override fun <T : Any> get(key: Key<T>): T? = null
    }

    final override fun equals(other: Any?): Boolean =
        other is CreationExtras && extras == other.extras

    final override fun hashCode(): Int = extras.hashCode()

    final override fun toString(): String = "CreationExtras(extras=$extras)"
}
