/*
 * A single no-argument function whose behaviour depends on kind. Each kind casts target to the
 * type that branch expects, then either changes it or returns a value built from it. Branches that
 * only have an effect fall through to the closing Unit return. A kind with no matching branch,
 * including negatives and anything above 28, treats target as a TimestampHolder. A target of the
 * wrong type for its kind fails with ClassCastException.
 */
package unnamed

import android.content.Context
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.serialization.descriptors.SerialDescriptor

class SwitchingThunk(val target: Any?, val kind: Byte) : () -> Any? {
    override fun invoke(): Any? {
        when (kind.toInt()) {
            0 -> {
                val holder = target as ToggleStateHolder
                val state = holder.toggleState
                // Flips the stored Boolean, so true becomes false.
                state.value = !(state.value as Boolean)
            }

            1 -> {
                val node = target as InvalidatableNode
                androidx.compose.ui.node.h.a(node)
            }

            2 -> {
                val provider = target as LazyValueProvider
                return provider.provide()
            }

            3 -> {
                // Gives an iterator over the array's elements in index order.
                return (target as Array<*>).iterator()
            }

            // Kinds 4 and 5 return target unchanged, only cast to the expected type.
            4 -> return target as androidx.compose.ui.text.b
            5 -> return target as androidx.compose.ui.geometry.c
            6 -> {
                val holder = target as ActionHolder
                val action = holder.onAction
                if (action != null) {
                    action.invoke()
                }
                // Returns true whether or not an action was set.
                return true
            }

            // The function's result is discarded, and the branch yields Unit.
            7 -> (target as () -> Any?).invoke()
            8 -> {
                val owner = target as FloatTarget
                return FloatTargetValue(owner, 0f)
            }

            9 -> return (target as DeferredSource).resolve()
            // Reads the third element, so a list shorter than three throws
            // IndexOutOfBoundsException.
            10 -> return (target as List<*>).get(2) as Int
            11 -> {
                val resource = target as ClosableResource
                resource.close()
            }

            12 -> {
                val source = target as kotlinx.coroutines.j<*>
                return ValueWrappers.wrap(source.s())
            }

            13 -> {
                val host = target as InputMethodHost
                // "input_method" is the service name that Context.INPUT_METHOD_SERVICE also holds.
                return (host.hostView as View).getContext()
                    .getSystemService("input_method") as InputMethodManager
            }

            14 -> {
                val item = target as androidx.compose.foundation.lazy.layout.b
                // Only items that hold a node get it invalidated; otherwise nothing happens.
                val node: LazyItemNode? = item.j
                if (node != null) {
                    androidx.compose.ui.node.h.a(node)
                }
            }

            15 -> {
                val host = target as InputConnectionHost
                // The false argument builds a connection that is not a full editor.
                return BaseInputConnection(host.view, false)
            }

            16 -> {
                val holder = target as StateHolder
                val state = holder.currentState()
                // a failed state yields no value
                return (if (state !is FailedState) state else null) as StateValue?
            }

            17 -> {
                val entry = target as androidx.navigation.e
                val impl = entry.m
                // Two conditions must hold: the entry is on the back stack and its lifecycle is
                // not DESTROYED. The null after each error call is returned only if that call
                // comes back.
                return if (impl.isAddedToBackStack) {
                    if (impl.lifecycleRegistry.c != androidx.lifecycle.o.b.DESTROYED) {
                        // The SavedStateViewModel comes from the entry's viewModelOwner through
                        // its default factory, and its handle is returned.
                        return ((androidx.lifecycle.l0.a(
                            impl.viewModelOwner,
                            impl.defaultFactory.value as androidx.lifecycle.m0.a,
                            4
                        ).a(SavedStateViewModel::class) as SavedStateViewModel).handle)
                    } else {
                        Errors.throwIllegalState("You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed.")
                        null
                    }
                } else {
                    Errors.throwIllegalState("You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state).")
                    null
                }
            }

            18 -> {
                return TextValue(target as String)
            }

            19 -> return ContextHelpers.fromContext(target as Context)
            20 -> {
                val serializer = target as SingletonSerializer<*>
                // Builds an object-kind descriptor named "kotlin.Unit" with no element
                // descriptors.
                return DescriptorBuilders.build(
                    "kotlin.Unit",
                    StructureKinds.objectKind,
                    emptyArray<SerialDescriptor>(),
                    SwitchingFunction(serializer, 19.toByte())
                )
            }

            21 -> {
                val serializer = target as OpenPolymorphicSerializer
                val descriptor: BuiltDescriptor = DescriptorBuilders.build(
                    "kotlinx.serialization.Polymorphic",
                    PolymorphicKinds.openKind,
                    emptyArray<SerialDescriptor>(),
                    SwitchingFunction(serializer, 23.toByte())
                )
                // Ties the open polymorphic descriptor to the serializer's base class.
                return ClassBoundDescriptor(descriptor, serializer.baseClass)
            }

            22 -> {
                val recomposer = target as FrameRecomposer
                // The awaiter is taken and the state checked under stateLock. Throwing inside
                // synchronized still releases the lock.
                val awaiter = synchronized((recomposer.stateLock)) {
                    val frameAwaiter = recomposer.takeFrameAwaiter()
                    // States ordered at or before ShuttingDown count as shut down, so the frame
                    // awaiter is never resumed.
                    if ((recomposer.state.value as RecomposerState).compareTo(RecomposerState.ShuttingDown) <= 0) {
                        val cause = recomposer.closeCause
                        val cancellationException = CancellationException(
                            "Recomposer shutdown; frame clock awaiter will never resume"
                        )
                        // closeCause is chained as the cause and may be null.
                        cancellationException.initCause(cause)
                        throw cancellationException
                    }
                    frameAwaiter
                }
                // Resuming happens outside the lock, and only when an awaiter was waiting.
                if (awaiter != null) {
                    (awaiter as kotlinx.coroutines.d<Unit>).i(Result.success(Unit))
                }
                return Unit
            }

            23 -> {
                val holder = target as SaveableHolder
                val saver = holder.saver
                val value = holder.value
                // A null value is rejected with an illegal-argument error instead of being passed
                // to the saver.
                return if (value != null) saver.f(holder, value) else {
                    Errors.throwIllegalArgument("Value should be initialized")
                    null
                }
            }

            24 -> {
                val owner = target as StateSaver
                val delegate = owner.delegate
                val map: Map<*, *> = kotlin.collections.t.e0()
                val arrayList = ArrayList<Pair<String, Any?>>(map.size)
                for (entry in map.entries) {
                    // Every key is cast to String, so a non-String key throws.
                    PairCollector.addPair(entry, entry.key as String, arrayList)
                }
                val bundle = BundleHelpers.createBundle(*arrayList.toTypedArray())
                delegate.saveInto(bundle)
                // An empty bundle becomes null, so nothing is returned when the delegate adds no
                // entries.
                return if (!bundle.isEmpty) bundle else null
            }

            25 -> {
                return androidx.lifecycle.h0.c(target as androidx.lifecycle.o0)
            }

            26 -> {
                val holder = target as LifecycleAwareHolder
                val lifecycle = holder.lifecycle
                val observer = HolderLifecycleObserver(holder)
                // The holder is observed through its own lifecycle for as long as the observer
                // stays registered.
                lifecycle.addObserver(observer)
            }

            27 -> return (target as ValueContainer).content
            28 -> {
                val node = target as QuadConsumerNode
                // The composition local is read from the node's position and stored on the node.
                val quad: QuadValues? = CompositionLocals.currentValueOf(node, QuadLocal.key) as QuadValues?
                node.currentQuad = quad
                val snapshot: QuadSnapshot?
                if (quad != null) {
                    // The four components are copied into a snapshot; a missing value clears the
                    // snapshot to null.
                    snapshot = QuadSnapshot(quad.first, quad.second, quad.third, quad.fourth)
                } else {
                    snapshot = null
                }
                node.quadSnapshot = snapshot
                return Unit
            }

            else -> {
                val holder = target as TimestampHolder
                val source: TickSource? = holder.tickSource
                // Without a tick source the timestamp resets to 0.
                holder.timestamp =
                    if (source != null) (source.tickState.value as Number).toLong() else 0L
                return Unit
            }
        }
        return Unit
    }
}
