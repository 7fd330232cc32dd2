package com.valterix.novel.feature.library

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * 待分类列表页中判断依据输入框的提示文案，以 [composableLambdaInstance] 包裹为单例。
 */
object PendingClassificationListScreenSingletons {
    /**
     * The negative key given to composableLambdaInstance is the same one traceEventStart reports,
     * so both must change together.
     */
    val lambda323274872: (Composer, Int) -> Unit = composableLambdaInstance(
        -323274872,
        false,
        { composer: Composer, `$composer`: Int ->
            sourceInformation(composer, "C625@25932L27:PendingClassificationListScreen.kt#sckify")
            // The hint is emitted only when masking $composer with 0x3 does not give 0x2.
            // Otherwise skipToGroupEnd keeps the text already shown.
            if (composer.shouldExecute((`$composer` and 0x3) != 0x2, `$composer` and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -323274872,
                        `$composer`,
                        -0x1,
                    "com.valterix.novel.feature.library.ComposableSingletons\$PendingClassificationListScreenKt.lambda\$-323274872.<anonymous> (PendingClassificationListScreen.kt:625)"
                    )
                }
                Text(
                    "说说你的判断依据（会展示给其他参与者）"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as (Composer, Int) -> Unit
}
