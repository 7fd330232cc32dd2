/*
 * Packs many unrelated small callbacks into one Function1, with the kind byte chosen at
 * construction picking the branch. invoke casts the captured object and the argument to the types
 * that branch expects, so a mismatched pairing fails with ClassCastException only when it is
 * called. Some branches return a computed value, some return true after adding to a list, and the
 * rest act by side effect and return Unit. Any kind not listed, negative bytes included, runs the
 * final invalidation branch.
 */
package unnamed

import android.content.res.Configuration
import android.content.res.Resources
import android.os.CancellationSignal
import androidx.compose.ui.draw.ShadowGraphicsLayerElement

class SwitchLambda(
    private val captured: Any,
    private val kind: Byte
) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (kind.toInt()) {
            0 -> return (captured as ResourceCache).get((arg as ResourceQuery).key)
            1 -> return ResourceLoader.load(arg as ResourceQuery, captured as Resources)
            2 -> {
                @Suppress("UNCHECKED_CAST")
                (captured as androidx.compose.runtime.MutableState<Configuration>).value =
                    Configuration(arg as Configuration)
                return Unit
            }
            3 -> return DisposeResult(captured as EffectHandle, 1)
            // Compares with equals, not identity.
            4 -> return arg == captured
            5 -> {
                (arg as Number).toFloat()
                (captured as androidx.compose.material3.r0).d()
                throw NullPointerException()
            }
            6 -> {
                val scope = arg as androidx.compose.ui.graphics.drawscope.b
                (captured as DrawBlock).invoke(scope)
                scope.Y0()
                return Unit
            }
            7 -> {
                val vector = arg as FourFloatVector
                // The components are read in the order v2, v3, v4, v1. The first and last are
                // clamped to 0..1 and the middle two to -0.5..0.5, so v2 = 1.3 becomes 1.0 and v3
                // = -0.8 becomes -0.5.
                return androidx.compose.ui.graphics.k.a(
                    androidx.compose.ui.graphics.k.b(
                        androidx.compose.ui.graphics.m.a(
                            vector.v2.coerceIn(0.0f, 1.0f),
                            vector.v3.coerceIn(-0.5f, 0.5f),
                            vector.v4.coerceIn(-0.5f, 0.5f),
                            vector.v1.coerceIn(0.0f, 1.0f),
                            ColorSpaceConstants.vectorSpace
                        ),
                        captured as ColorSpaceModel
                    )
                )
            }
            8 -> {
                // The signal is cancelled only for a non-null argument. A null argument does
                // nothing.
                if (arg != null) {
                    (captured as CancellationSignal).cancel()
                }
                return Unit
            }
            // Returns true when the argument differs by equals from the holder's current state
            // value.
            9 -> return arg != (captured as StateHolder).state.value
            10 -> {
                val error = arg as Throwable?
                val session = captured as StreamSession
                val resource = session.lazyResource
                // A failure is reported only when an error was passed. A null error leaves the
                // result untouched, but the resource is still closed.
                if (error != null) {
                    session.result.complete(FailureSignal(error))
                }
                // The isInitialized check means only a resource that was already created gets
                // closed. Closing never forces a lazy value into existence.
                if (resource.isInitialized()) {
                    (resource.value as SessionResource).close()
                }
                return Unit
            }
            11 -> {
                // fired lives on OnceFlag rather than on this instance, so the compare-and-set
                // lets only the first caller across every instance resume the callback.
                if (OnceFlag.fired.compareAndSet(false, true)) {
                    (captured as PendingCallback).resume(Unit)
                }
                return Unit
            }
            12 -> {
                val scope = arg as androidx.compose.ui.graphics.drawscope.d
                val layer = captured as ClippableLayer
                val clip = layer.clipPath
                // The clip is used only when it is enabled, ready and non-null. Otherwise the
                // layer is drawn without a clip.
                if (layer.clipEnabled && layer.clipReady && clip != null) {
                    val context = scope.w0()
                    // The size is read before the canvas is changed so restoreCanvas can bring it
                    // back afterwards.
                    val size = context.a()
                    context.i().i()
                    try {
                        context.c().a(clip)
                        layer.drawLayer(scope)
                    } finally {
                        // Running in finally restores the canvas even when drawLayer throws.
                        DrawHelpers.restoreCanvas(context, size)
                    }
                } else {
                    layer.drawLayer(scope)
                }
                return Unit
            }
            13 -> {
                val scope = arg as androidx.compose.ui.graphics.drawscope.d
                val node = captured as CanvasDrawNode
                val canvas = scope.w0().i()
                val block = node.onDrawCanvas
                // With no block set, the node draws nothing.
                if (block != null) {
                    block.invoke(canvas, scope.w0().f())
                }
                return Unit
            }
            14 -> {
                val event = arg as PlacementEvent
                val tracker = captured as PlacementTracker
                // The tracker is updated before the listener runs, so the listener sees the
                // tracker already holding this event.
                tracker.update(event)
                val listener = tracker.onPlaced
                if (listener != null) {
                    listener.invoke(event)
                }
                return Unit
            }
            15 -> {
                val entry = arg as InputSessionEntry
                val connection = entry.connection
                if (connection != null) {
                    // The connection is closed and cleared first, so a second call for the same
                    // entry skips closing.
                    connection.closeConnection()
                    entry.connection = null
                }
                val registry = captured as InputSessionRegistry
                val sessions = registry.sessions
                val content = sessions.content
                val size = sessions.size
                var index = 0
                // Searches linearly with == (equals) for the first matching entry and leaves index
                // at -1 when none is found.
                while (true) {
                    if (index >= size) {
                        index = -1
                        break
                    }
                    if (content[index] == entry) {
                        break
                    }
                    index++
                }
                // With sessions [a, b] and entry b, index 1 is removed and one session remains.
                if (index >= 0) {
                    sessions.removeAt(index)
                }
                // This check runs even when the entry was not in the list, so an already empty
                // registry fires onAllClosed again.
                if (sessions.size == 0) {
                    registry.onAllClosed.invoke()
                }
                return Unit
            }
            16 -> {
                val layer = arg as androidx.compose.ui.graphics.p
                val floatValue = ((captured as ProgressAnimation).currentValue() as Number).toFloat()
                val numerator = androidx.compose.material3.w.d(layer, floatValue)
                val denominator = androidx.compose.material3.w.e(layer, floatValue)
                // A zero denominator gives a ratio of 1.0 instead of dividing by zero.
                layer.j(if (denominator != 0.0f) numerator / denominator else 1.0f)
                layer.F0(androidx.compose.material3.w.c_2)
                return Unit
            }
            17 -> {
                (captured as ItemVector).add(arg as TrackedItem)
                // The list is appended to and true is returned each time, without checking what
                // add returned.
                return true
            }
            18 -> {
                // Identity is tested, not equality, so a container that holds itself prints a
                // marker instead of recursing. Branches 19 and 21 behave the same way.
                return if (arg === captured) "(this)" else arg.toString()
            }
            19 -> {
                return if (arg === captured) "(this)" else arg.toString()
            }
            20 -> {
                (captured as androidx.compose.ui.graphics.painter.d)
                    .onDraw(arg as androidx.compose.ui.graphics.drawscope.d)
                return Unit
            }
            21 -> {
                return if (arg === captured) "(this)" else arg.toString()
            }
            22 -> {
                androidx.compose.ui.semantics.c.d(
                    arg as androidx.compose.ui.semantics.d,
                    (captured as androidx.compose.ui.semantics.a).a
                )
                return Unit
            }
            23 -> {
                @Suppress("UNCHECKED_CAST")
                (arg as MutableList<Any?>).add((captured as FloatSource).invoke() as Float)
                return true
            }
            24 -> {
                (captured as Disposer).dispose()
                return Unit
            }
            25 -> {
                val layer = arg as androidx.compose.ui.graphics.p
                val element = captured as ShadowGraphicsLayerElement
                // Copies the element's fields onto the layer. The first value goes through
                // layer.u0 before it is set.
                layer.d(layer.u0(element.b))
                layer.n0(element.c)
                layer.s(element.d)
                layer.o(element.e_2)
                layer.u(element.f)
                return Unit
            }
            26 -> {
                (arg as Number).toFloat()
                return (captured as androidx.compose.ui.unit.c).u0(androidx.compose.ui.unit.e.c(56.0f))
            }
            27 -> {
                val layer = arg as androidx.compose.ui.graphics.p
                val source = captured as androidx.compose.ui.graphics.b0
                layer.r(source.t)
                layer.j(source.u)
                layer.alpha = source.v
                // These two setters get fixed zeros instead of values from the source.
                layer.t(0.0f)
                layer.g(0.0f)
                layer.d(source.w)
                layer.l()
                layer.n()
                layer.f(source.x)
                layer.v(source.y)
                layer.F0(source.z_2)
                layer.n0(source.A)
                layer.s(source.B)
                layer.e()
                layer.o(source.C)
                layer.u(source.D)
                layer.z0()
                layer.h(source.E)
                layer.q()
                return Unit
            }
            28 -> {
                val waiter = captured as SuspendedWaiter
                val continuation = waiter.continuation
                if (continuation != null) {
                    continuation.y(arg as Throwable?)
                }
                // The continuation is cleared after the call, so later calls do nothing.
                waiter.continuation = null
                return Unit
            }
            else -> {
                val update = captured as PendingUpdate
                // The flag is set before onInvalidate runs, so the callback already sees the
                // update marked invalidated.
                update.invalidated = true
                update.onInvalidate.invoke()
                return Unit
            }
        }
    }
}
