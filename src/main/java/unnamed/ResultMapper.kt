@file:Suppress("UNCHECKED_CAST", "UNUSED_VARIABLE")

package unnamed

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import androidx.lifecycle.viewmodel.CreationExtras

// 重写invoke函数，处理不同类的不同逻辑
class ResultMapper(@JvmField val saArray: Byte) : Function1<Any?, Any?> {

    /**
     * index and owner are ignored, so this constructor always builds variant 2.
     */
    constructor(index: Int, owner: MapperOwner) : this(2)

    /**
     * saArray selects the mapping. Branches that only cast p1 still throw ClassCastException on a
     * wrong type, and they accept null only where the cast type is nullable.
     */
    override fun invoke(p1: Any?): Any? {
        return when(saArray){
            0.toByte() -> {
                val TextFieldKtGetFilterLambda =
                    p1 as androidx.compose.ui.layout.d0.a?
                return Unit
            }
            // p1 needs at least two Number elements; a shorter list throws
            // IndexOutOfBoundsException.
            1.toByte()->{
                val intervalHolderRangeLambda =
                    p1 as List<*>
                return androidx.compose.foundation.lazy.g(
                    (intervalHolderRangeLambda[0] as Number).toInt(),
                    (intervalHolderRangeLambda[1] as Number).toInt()
                )
            }
            2.toByte() ->{
                val fetchLambda =
                    p1 as FetchEvent?
                return Unit
            }
            3.toByte()->{
                val listComposeableSingletons=
                    p1 as androidx.compose.ui.text.input.g?
                return Unit
            }
            4.toByte() ->{
                val physicalDropShadowElementCreate =
                    p1 as List<*>?
                return Unit
            }
            5.toByte()->{
                val rememberAndroidTokenPattern=
                p1 as androidx.compose.ui.text.input.a?
                return Unit
            }
            6.toByte() ->{
                val parallaxLayoutModifierCreate =
                    p1 as Long
                return Unit
            }
            7.toByte() ->{
                val MagnifierKtRememberMagnifierParentLayerMap1=
                    p1 as Long
                return Unit
            }
            8.toByte() ->{
                // For example, start 2 and end 5 give "[2, 5)".
                val internalOnRememberStickyHeaderLambda=
                p1 as HalfOpenRange
                // 格式为 "[start, end)"
                return SharedHelpers.appendAndFinish(
                    StringBuilder("[").append(internalOnRememberStickyHeaderLambda.start).append(", "),
                    internalOnRememberStickyHeaderLambda.end,
                    ')'
                )
            }
            9.toByte() ->{
                val ViewModelLazyNew1=
                p1 as CreationExtras
                return SavedStateViewModel(androidx.lifecycle.h0.a(ViewModelLazyNew1))
            }
            10.toByte() ->{
                val ViewModelLazyNew2 =
                    p1 as CreationExtras
                return HandleViewModel(androidx.lifecycle.h0.a(ViewModelLazyNew2))
            }
            11.toByte() ->{
                val NavHostControllerCreateNavigators =
                    p1 as androidx.navigation.p
                NavHostControllerCreateNavigators.b(true)
                return Unit
            }
            12.toByte() ->{
                val context =
                    p1 as Context
                // Only one level of wrapping is removed. A Context that is not a ContextWrapper
                // gives null.
                return if (context is ContextWrapper) context.baseContext else null
            }
            13.toByte() ->{
                val entry =
                    p1 as androidx.navigation.g
                val parent = entry.f()
                // Returns the parent only when this entry's e() equals the parent's
                // startDestinationId; otherwise it returns null. Branch 14 is identical.
                return if (parent != null && parent.k.startDestinationId == entry.e()) entry.f() else null
            }
            14.toByte() ->{
                val entry =
                    p1 as androidx.navigation.g
                val parent = entry.f()
                return if (parent != null && parent.k.startDestinationId == entry.e()) entry.f() else null
            }
            15.toByte() ->{
                val entry =
                    p1 as androidx.navigation.g
                return entry.e()
            }
            16.toByte() ->{
                val getHiltViewModelCreate =
                    p1 as CreationExtras
                // The extras are not read, so this always returns a new PlainViewModel.
                return PlainViewModel()
            }
            17.toByte() ->{
                val setLifecycleLifecycleOwner =
                    p1 as androidx.navigation.g
                return setLifecycleLifecycleOwner.f()
            }
            18.toByte() ->{
                val setGraphGraph =
                    p1 as androidx.navigation.g
                // Only androidx.navigation.h entries are resolved, by looking up the graph's start
                // destination; every other entry gives null.
                return if (setGraphGraph is androidx.navigation.h) {
                    val graph = setGraphGraph.k
                    graph.findNode(
                        graph.startDestinationId
                    )
                } else null

            }
            19.toByte() ->{
                val LocalContextProvidesContext1 =
                    p1 as androidx.navigation.e
                return LocalContextProvidesContext1.k_2
            }
            20.toByte() ->{
                // Branches 20 and 21 use the same tween arguments and differ only in calling e.a
                // or e.b.
                val a =
                    p1 as TransitionScope?
                return androidx.compose.animation.e.a(AnimationSpecFactory.tween(700, 0, null, 6), 0f, 2, null)
            }
            21.toByte() ->{
                val b =
                    p1 as TransitionScope?
                return androidx.compose.animation.e.b(AnimationSpecFactory.tween(700, 0, null, 6), 0f, 2, null)
            }
            22.toByte() ->{
                val px1 = p1 as CompositionLocalNode
                val a1 = LayoutDefaults.defaultPadding
                val c1 = AndroidCompositionLocals_androidKt.b()
                val context = CompositionLocalReader.currentValueOf(px1, c1) as Context?
                val density = CompositionLocalReader.currentValueOf(
                    px1, androidx.compose.ui.platform.b.c()
                ) as androidx.compose.ui.unit.c?
                val windowInfo = CompositionLocalReader.currentValueOf(px1, ValuePairLocal.local) as ValuePair?
                return if (windowInfo != null) PlatformEnvironment(
                    context, density, windowInfo.first, windowInfo.second
                ) else null
            }
            23.toByte() ->{
                val a1 = p1 as androidx.compose.ui.layout.d0.a?
                return Unit
            }
            24.toByte() ->{
                val computeBooleanComputeLambda =
                    p1 as Context // 当前上下文
                // 只保留本应用的、或已导出且无需未授予权限的文本处理 Activity
                return  p1.packageManager.queryIntentActivities(
                    Intent().setAction(
                        Intent.ACTION_PROCESS_TEXT
                    )
                        .setType("text/plain"), 0
                )
                    .filter {
                        // Activities from this app's own package are kept without the export and
                        // permission checks.
                        if (computeBooleanComputeLambda.packageName != it.activityInfo.packageName) {
                            val activityInfo = it.activityInfo
                            if (!activityInfo.exported) {
                                return@filter false
                            }
                            val permission = activityInfo.permission
                            // A null permission means the activity requires none, so it is kept.
                            if (permission != null && computeBooleanComputeLambda.checkSelfPermission(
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
                androidx.compose.ui.semantics.c.c(p1 as androidx.compose.ui.semantics.d, SemanticsPresets.preset)
                return Unit
            }
            26.toByte() ->{
                // Branch 26 wraps the map, and branch 27 returns p1 unchanged.
                return MapHolder(p1 as Map<*, *>)
            }
            27.toByte() ->{
                return p1
            }
            28.toByte() ->{
                // p1 must have at least four elements. An element that is false or null becomes a
                // null style and is never passed to restore.
                val textForRepeatLambda =
                    p1 as List<*>
                val listS = textForRepeatLambda[0]
                val spanStyleRestore =
                    androidx.compose.ui.text.h.i.restore as Function1<Any?, Any?>
                val spanStyleListMerger =
                    if (listS == false || listS == null) null
                    else spanStyleRestore.invoke(listS) as androidx.compose.ui.text.i?
                val listS1 = textForRepeatLambda[1]
                val spanStyleListMerger1 =
                    if (listS1 == false || listS1 == null) null
                    else spanStyleRestore.invoke(
                        listS1
                    ) as androidx.compose.ui.text.i?
                val listS2 = textForRepeatLambda[2]
                val spanStyleListMerger2 =
                    if (listS2 == false || listS2 == null) null
                    else spanStyleRestore.invoke(listS2) as androidx.compose.ui.text.i?
                val listS3 = textForRepeatLambda[3]
                val spanStyleListMerger3 =
                    if (listS3 == false || listS3 == null) null
                    else spanStyleRestore.invoke(
                        listS3
                    ) as androidx.compose.ui.text.i?
                return androidx.compose.ui.text.k(
                    spanStyleListMerger,
                    spanStyleListMerger1,
                    spanStyleListMerger2,
                    spanStyleListMerger3
                )
            }
            else -> {
                // Element 1 follows the same false-or-null rule. Element 0 must be a non-null
                // String, or the cast throws.
                val holderLambda =
                    p1 as List<*>
                val savedList = holderLambda[1]
                val listSaver = androidx.compose.ui.text.h.b
                val listTransformLambda =
                    if (savedList == false || savedList == null) null
                    else (listSaver.restore as Function1<Any?, Any?>).invoke(savedList) as List<Nothing>?
                return androidx.compose.ui.text.b(listTransformLambda, holderLambda[0] as String)
            }
        }
    }
}
