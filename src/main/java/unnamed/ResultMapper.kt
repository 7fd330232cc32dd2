/*
 * Maps one untyped input to a result for one of many unrelated uses, fixed by kind when the
 * instance is built. Several kinds only cast the input and return Unit. Others build
 * SavedStateViewModel, HandleViewModel or PlainViewModel instances, look up related navigation
 * destinations, create enter or exit animations, restore text values from saved lists, or filter
 * text-processing activities. Every kind above 28 falls into the final branch.
 */
@file:Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")

package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.lifecycle.viewmodel.CreationExtras

// 重写invoke函数，处理不同类的不同逻辑
class ResultMapper(@JvmField val kind: Byte) : Function1<Any?, Any?> {

    /**
     * index and owner are never read. Every instance made this way has kind 2, which casts input
     * to FetchEvent? and returns Unit.
     */
    constructor(index: Int, owner: MapperOwner) : this(2)

    /**
     * kind selects the mapping. Branches that only cast input still throw ClassCastException on a
     * wrong type, and they accept null only where the cast type is nullable.
     */
    override fun invoke(input: Any?): Any? {
        return when(kind){
            0.toByte() -> {
                val value =
                    input as androidx.compose.ui.layout.d0.a?
                return Unit
            }
            // input needs at least two Number elements; a shorter list throws
            // IndexOutOfBoundsException.
            1.toByte()->{
                val bounds =
                    input as List<*>
                // Example: listOf(3, 10) passes 3 and 10 to androidx.compose.foundation.lazy.g.
                // Elements past index 1 are ignored.
                return androidx.compose.foundation.lazy.g(
                    (bounds[0] as Number).toInt(),
                    (bounds[1] as Number).toInt()
                )
            }
            2.toByte() ->{
                val event =
                    input as FetchEvent?
                return Unit
            }
            3.toByte()->{
                val value=
                    input as androidx.compose.ui.text.input.g?
                return Unit
            }
            4.toByte() ->{
                val list =
                    input as List<*>?
                return Unit
            }
            5.toByte()->{
                val value=
                input as androidx.compose.ui.text.input.a?
                return Unit
            }
            // Kinds 6 and 7 cast to the non-null type Long, so a null input throws
            // NullPointerException.
            6.toByte() ->{
                val value =
                    input as Long
                return Unit
            }
            7.toByte() ->{
                val value=
                    input as Long
                return Unit
            }
            8.toByte() ->{
                val range=
                input as HalfOpenRange
                // 格式为 "[start, end)"
                return SharedHelpers.appendAndFinish(
                    StringBuilder("[").append(range.start).append(", "),
                    range.end,
                    ')'
                )
            }
            9.toByte() ->{
                val extras=
                input as CreationExtras
                // Kinds 9 and 10 both pass extras through androidx.lifecycle.h0.a before
                // construction. Kind 16 ignores extras and builds PlainViewModel directly.
                return SavedStateViewModel(androidx.lifecycle.h0.a(extras))
            }
            10.toByte() ->{
                val extras =
                    input as CreationExtras
                return HandleViewModel(androidx.lifecycle.h0.a(extras))
            }
            11.toByte() ->{
                val value =
                    input as androidx.navigation.p
                // The return value of value.b(true) is discarded, and this kind returns Unit.
                value.b(true)
                return Unit
            }
            12.toByte() ->{
                val context =
                    input as Context
                // Only one layer is unwrapped: a ContextWrapper yields its baseContext, and any
                // other Context yields null.
                return if (context is ContextWrapper) context.baseContext else null
            }
            13.toByte() ->{
                val destination =
                    input as androidx.navigation.g
                val parent = destination.f()
                // Returns the parent only when this destination's e() equals the parent's
                // startDestinationId; otherwise it returns null. Branch 14 is identical.
                return if (parent != null && parent.k.startDestinationId == destination.e()) destination.f() else null
            }
            14.toByte() ->{
                val destination =
                    input as androidx.navigation.g
                val parent = destination.f()
                return if (parent != null && parent.k.startDestinationId == destination.e()) destination.f() else null
            }
            15.toByte() ->{
                val destination =
                    input as androidx.navigation.g
                // Kind 15 returns the destination's e() value, which is the value that kinds 13
                // and 14 compare with the parent's startDestinationId.
                return destination.e()
            }
            16.toByte() ->{
                val extras =
                    input as CreationExtras
                return PlainViewModel()
            }
            17.toByte() ->{
                val destination =
                    input as androidx.navigation.g
                return destination.f()
            }
            18.toByte() ->{
                val destination =
                    input as androidx.navigation.g
                // Only androidx.navigation.h destinations are looked up, with graph.findNode
                // receiving graph.startDestinationId. Any other destination yields null.
                return if (destination is androidx.navigation.h) {
                    val graph = destination.k
                    graph.findNode(
                        graph.startDestinationId
                    )
                } else null

            }
            19.toByte() ->{
                val backStackEntry =
                    input as androidx.navigation.e
                return backStackEntry.k_2
            }
            // Kinds 20 and 21 ignore scope and differ only in calling e.a or e.b with the same 700
            // tween.
            20.toByte() ->{
                val scope =
                    input as TransitionScope?
                return androidx.compose.animation.e.a(AnimationSpecFactory.tween(700, 0, null, 6), 0f, 2, null)
            }
            21.toByte() ->{
                val scope =
                    input as TransitionScope?
                return androidx.compose.animation.e.b(AnimationSpecFactory.tween(700, 0, null, 6), 0f, 2, null)
            }
            22.toByte() ->{
                val node = input as CompositionLocalNode
                val padding = LayoutDefaults.defaultPadding
                val localContext = AndroidCompositionLocals_androidKt.b()
                // Context and density may be null and are passed on as they are. Only a missing
                // ValuePair makes the result null.
                val context = CompositionLocalReader.currentValueOf(node, localContext) as Context?
                val density = CompositionLocalReader.currentValueOf(
                    node, androidx.compose.ui.platform.b.c()
                ) as androidx.compose.ui.unit.c?
                val windowInfo = CompositionLocalReader.currentValueOf(node, ValuePairLocal.local) as ValuePair?
                return if (windowInfo != null) PlatformEnvironment(
                    context, density, windowInfo.first, windowInfo.second
                ) else null
            }
            23.toByte() ->{
                val value = input as androidx.compose.ui.layout.d0.a?
                return Unit
            }
            24.toByte() ->{
                // queryIntentActivities is called with flags 0. Activities from this app's own
                // package are kept without the exported or permission checks.
                val context =
                    input as Context // 当前上下文
                // 只保留本应用的、或已导出且无需未授予权限的文本处理 Activity
                return  context.packageManager.queryIntentActivities(
                    Intent().setAction(
                        Intent.ACTION_PROCESS_TEXT
                    )
                        .setType("text/plain"), 0
                )
                    .filter {
                        // Example: a foreign activity that is exported and needs a permission this
                        // app holds is kept. The same activity is dropped if that permission is
                        // not granted.
                        if (context.packageName != it.activityInfo.packageName) {
                            val activityInfo = it.activityInfo
                            if (!activityInfo.exported) {
                                return@filter false
                            }
                            val permission = activityInfo.permission
                            if (permission != null && context.checkSelfPermission(
                                    permission
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                return@filter false
                            }
                        }
                        true
                    }
            }
            25.toByte() ->{
                androidx.compose.ui.semantics.c.c(input as androidx.compose.ui.semantics.d, SemanticsPresets.preset)
                return Unit
            }
            26.toByte() ->{
                // Branch 26 wraps the map, and branch 27 returns input unchanged.
                return MapHolder(input as Map<*, *>)
            }
            27.toByte() ->{
                return input
            }
            28.toByte() ->{
                // input must have at least four elements. An element that is false or null becomes a
                // null style and is never passed to restore.
                val saved =
                    input as List<*>
                val firstSaved = saved[0]
                val restore =
                    androidx.compose.ui.text.h.i.restore as Function1<Any?, Any?>
                // Example: [style, false, null, style] restores the first and fourth entries and
                // passes null for the middle two to androidx.compose.ui.text.k.
                val firstStyle =
                    if (firstSaved == false || firstSaved == null) null
                    else restore.invoke(firstSaved) as androidx.compose.ui.text.i?
                val secondSaved = saved[1]
                val secondStyle =
                    if (secondSaved == false || secondSaved == null) null
                    else restore.invoke(
                        secondSaved
                    ) as androidx.compose.ui.text.i?
                val thirdSaved = saved[2]
                val thirdStyle =
                    if (thirdSaved == false || thirdSaved == null) null
                    else restore.invoke(thirdSaved) as androidx.compose.ui.text.i?
                val fourthSaved = saved[3]
                val fourthStyle =
                    if (fourthSaved == false || fourthSaved == null) null
                    else restore.invoke(
                        fourthSaved
                    ) as androidx.compose.ui.text.i?
                return androidx.compose.ui.text.k(
                    firstStyle,
                    secondStyle,
                    thirdStyle,
                    fourthStyle
                )
            }
            else -> {
                // Index 0 must be a String. Index 1 is restored through listSaver unless it is
                // false or null, so the list needs at least two elements.
                val saved =
                    input as List<*>
                val savedList = saved[1]
                val listSaver = androidx.compose.ui.text.h.b
                val restored =
                    if (savedList == false || savedList == null) null
                    else (listSaver.restore as Function1<Any?, Any?>).invoke(savedList) as List<Nothing>?
                return androidx.compose.ui.text.b(restored, saved[0] as String)
            }
        }
    }
}
