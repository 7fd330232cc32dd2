/*
 * Serves as a serializers module built from prebuilt lookup maps. getPolymorphic picks a
 * serializer for a value by its base class and exact runtime class, and c picks a deserializer by
 * base class and serial name. When the map has no entry, each falls back to a per-base-class
 * default provider. Method a checks the maps against a PolymorphismChecker and throws
 * IllegalArgumentException through require when a registered subclass serializer does not fit that
 * checker's settings. The maps are vals and nothing in the class changes them after construction.
 */
package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.modules.SerializersModule
import kotlin.reflect.KClass

class CollectedSerializersModule(
    val contextualProviders: Map<KClass<*>, ContextualEntry>,
    val polymorphicSerializers: Map<KClass<*>, Map<KClass<Any>, KSerializer<Any>>>,
    val polymorphicDefaultSerializers: Map<KClass<Any>, Function1<*, *>>,
    val polymorphicNamedSerializers: Map<KClass<Any>, Map<String?, KSerializer<Any>>>,
    val polymorphicDefaultDeserializers: Map<KClass<*>, Function1<*, *>>
) : SerializersModule() {
    /**
     * Only validates and returns nothing. A contextual entry of any type other than
     * ArglessContextualEntry or ParameterizedContextualEntry throws NoWhenBranchMatchedException,
     * and the two default-provider loops only perform unchecked casts.
     */
    override fun a(validator: PolymorphismChecker) {
        contextualProviders.forEach { (_, provider) ->
            when (provider) {
                is ArglessContextualEntry -> Unit
                is ParameterizedContextualEntry -> Unit
                else -> throw NoWhenBranchMatchedException()
            }
        }
        polymorphicSerializers.forEach { (_, subClasses) ->
            subClasses.forEach { (subClass, serializer) ->
                val concreteClass = serializer.descriptor.kind
                // Checked for every subclass of every base class, whatever the checker's settings.
                require(concreteClass !is PolymorphicSerialKind && concreteClass != SerialKinds.CONTEXTUAL) {
                    "Serializer for ${subClass.simpleName} can't be registered as a subclass for polymorphic serialization " +
                            "because its kind $concreteClass is not concrete. To work with multiple hierarchies, " +
                            "register it as a base class."
                }
                // Lists, maps, primitives and enums are rejected only when the checker uses a
                // class discriminator; they pass whenever usesClassDiscriminator is false.
                require(
                    !validator.usesClassDiscriminator ||
                            concreteClass != StructureKinds.LIST &&
                            concreteClass != StructureKinds.MAP &&
                            concreteClass !is PrimitiveSerialKind &&
                            concreteClass !is EnumSerialKind
                ) {
                    "Serializer for ${subClass.simpleName} of kind $concreteClass cannot be serialized polymorphically with class discriminator."
                }
                if (validator.usesClassDiscriminator) {
                    val elementsCount = serializer.descriptor.elementsCount
                    // Every element name of the subclass descriptor is compared with the
                    // discriminator. For example, a property named 'type' fails here when the
                    // discriminator is also 'type', before anything is encoded.
                    for (i in 0 until elementsCount) {
                        val name = serializer.descriptor.getElementName(i)
                        require(name != validator.discriminator) {
                            "Polymorphic serializer for $subClass has property '$name' that conflicts with JSON class discriminator. " +
                                    "You can either change class discriminator in JsonConfiguration, " +
                                    "rename property with @SerialName annotation or fall back to array polymorphism"
                        }
                    }
                }
            }
        }
        polymorphicDefaultSerializers.forEach { (_, provider) ->
            @Suppress("UNCHECKED_CAST")
            provider as (Any?) -> Any?
        }
        polymorphicDefaultDeserializers.forEach { (_, defaultDeserializerProvider) ->
            @Suppress("UNCHECKED_CAST")
            defaultDeserializerProvider as (Any?) -> Any?
        }
    }

    override fun <T : Any> getContextual(kClass: KClass<T>, typeArgumentsSerializers: List<KSerializer<*>>): KSerializer<T>? {
        val provider = contextualProviders[kClass]
        return null
    }

    override fun <T : Any> getPolymorphic(baseClass: KClass<in T>, value: T): SerializationStrategy<T>? {
        // A value that is not an instance of baseClass gets neither a registered serializer nor a
        // default, even if a default provider exists.
        if (!baseClass.isInstance(value)) return null
        // Lookup uses the exact runtime class. With Dog registered under Animal, a Puppy subclass
        // of Dog misses this map and goes on to the default provider.
        val serializer = when (val classMap = polymorphicSerializers[baseClass]) {
            null -> null
            else -> classMap[value::class]
        }
        @Suppress("UNCHECKED_CAST")
        if (serializer != null) return serializer as SerializationStrategy<T>
        // The default provider receives the value itself, and a missing provider yields null.
        val defaultSerializerProvider = polymorphicDefaultSerializers[baseClass]
        @Suppress("UNCHECKED_CAST")
        return (defaultSerializerProvider as? (T) -> SerializationStrategy<T>?)?.invoke(value)
    }

    override fun <T : Any> c(className: String?, baseClass: KClass<T>): DeserializationStrategy<out T>? {
        // className may be null and is used as the key unchanged, so a null key in the named map
        // can match it.
        val serializer = when (val classMap = polymorphicNamedSerializers[baseClass]) {
            null -> null
            else -> classMap[className]
        }?.let {
            @Suppress("UNCHECKED_CAST")
            it as DeserializationStrategy<T>?
        }
        if (serializer != null) return serializer
        // When no named serializer is found, the default provider is called with the same
        // className, which may be null.
        val defaultDeserializerProvider = polymorphicDefaultDeserializers[baseClass]
        @Suppress("UNCHECKED_CAST")
        return (defaultDeserializerProvider as? (String?) -> DeserializationStrategy<T>?)?.invoke(className)
    }
}
