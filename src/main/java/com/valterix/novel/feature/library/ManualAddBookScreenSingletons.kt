/*
 * Holds four fixed text labels for the manual add-book screen, each wrapped by
 * composableLambdaInstance and stored in an object field, so every read returns the same instance.
 * Each body follows the same order: record source information, ask shouldExecute whether to run,
 * open a trace section if tracing is active, emit a Text, close the trace, or otherwise skip to
 * the group end. Two lambdas take only a Composer and the changed flags. The other two also
 * receive a RowScope, matching a TextButton's content, and test a wider 0x11 mask. The number used
 * as each lambda's key is repeated in its traceEventStart call.
 */
package com.valterix.novel.feature.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * 手动入库页面中以 [composableLambdaInstance] 包裹的可组合单例 lambda。
 */
object ManualAddBookScreenSingletons {
    /** 输入链接文本框下方的提示文案 */
    val lambda1932750138: (Composer, Int) -> Unit = composableLambdaInstance(
        -1932750138,
        false,
        { composer: Composer, `$composer`: Int ->
            sourceInformation(composer, "C219@8258L28:ManualAddBookScreen.kt#sckify")
            // The first argument is false only when the masked bits equal 0x2. For example,
            // `$composer` = 2 gives 2 and 3 = 2, which is false, while `$composer` = 0 gives true.
            // The lowest bit is passed as the second argument.
            if (composer.shouldExecute((`$composer` and 0x3) != 0x2, `$composer` and 0x1)) {
                // traceEventStart runs only while tracing is active, and traceEventEnd below uses
                // the same check, so every start is paired with an end.
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1932750138,
                        `$composer`,
                        -0x1,
                    "com.valterix.novel.feature.library.ComposableSingletons\$ManualAddBookScreenKt.lambda\$-1932750138.<anonymous> (ManualAddBookScreen.kt:219)"
                    )
                }
                // The label is a constant string and reads no state, which is why the lambda can
                // be kept once in an object field.
                Text(
                    "将复制好的链接粘贴到此处，系统会自动识别"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // When shouldExecute declines, skipToGroupEnd moves past this lambda's group, so
                // the Text emitted earlier stays in place.
                composer.skipToGroupEnd()
            }
        }
    ) as (Composer, Int) -> Unit
    /** 「确认入库」按钮标签 */
    val lambda1367655517: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        1367655517,
        false,
        { `$this$TextButton`: RowScope, composer: Composer, `$composer`: Int ->
            sourceInformation(
                composer,
                "C297@11070L12:ManualAddBookScreen.kt#sckify"
            )
            // With a RowScope receiver the mask is 0x11 and the skip value is 0x10. For example,
            // `$composer` = 0x10 masks to 0x10, so the first argument is false, while 0x11 or 0x01
            // give true.
            if (composer.shouldExecute((`$composer` and 0x11) != 0x10, `$composer` and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1367655517,
                        `$composer`,
                        -0x1,
                    "com.valterix.novel.feature.library.ComposableSingletons\$ManualAddBookScreenKt.lambda\$1367655517.<anonymous> (ManualAddBookScreen.kt:297)"
                    )
                }
                Text(
                    "确认入库"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as (RowScope, Composer, Int) -> Unit
    /** 「重新选择」按钮标签 */
    val lambda677824027: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(
        677824027,
        false,
        { `$this$TextButton`: RowScope, composer: Composer, `$composer`: Int ->
            sourceInformation(
                composer,
                "C300@11205L12:ManualAddBookScreen.kt#sckify"
            )
            // Same check as the confirm label above; the RowScope receiver is not used inside the
            // body.
            if (composer.shouldExecute((`$composer` and 0x11) != 0x10, `$composer` and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        677824027,
                        `$composer`,
                        -0x1,
                    "com.valterix.novel.feature.library.ComposableSingletons\$ManualAddBookScreenKt.lambda\$677824027.<anonymous> (ManualAddBookScreen.kt:300)"
                    )
                }
                Text(
                    "重新选择"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
    ) as (RowScope, Composer, Int) -> Unit
    /** 「确认书籍类型」区块标题 */
    val lambda625167862: (Composer, Int) -> Unit = composableLambdaInstance(
        625167862,
        false,
        { composer: Composer, `$composer`: Int ->
            sourceInformation(composer, "C279@10323L14:ManualAddBookScreen.kt#sckify")
            // Uses the 0x3 mask like the hint lambda, because this lambda receives no RowScope.
            if (composer.shouldExecute((`$composer` and 0x3) != 0x2, `$composer` and 0x1)) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        625167862,
                        `$composer`,
                        -0x1,
                    "com.valterix.novel.feature.library.ComposableSingletons\$ManualAddBookScreenKt.lambda\$625167862.<anonymous> (ManualAddBookScreen.kt:279)"
                    )
                }
                Text(
                    "确认书籍类型"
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
