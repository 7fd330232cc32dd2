package com.valterix.novel.feature.booklist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt.isTraceInProgress
import androidx.compose.runtime.ComposerKt.sourceInformation
import androidx.compose.runtime.ComposerKt.sourceInformationMarkerEnd
import androidx.compose.runtime.ComposerKt.sourceInformationMarkerStart
import androidx.compose.runtime.ComposerKt.traceEventEnd
import androidx.compose.runtime.ComposerKt.traceEventStart
import com.valterix.novel.core.network.BooklistCreatorDto
import com.valterix.novel.core.network.BooklistRankItemDto
import com.valterix.novel.core.network.BooklistSummaryDto

class BooklistRankItemContent(
    private val items: List<Any?>,
    private val onOpenBooklist: (String) -> Unit,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // If the caller left the scope bits (0x6) unset, the composer is asked, storing 4 for
        // changed or 2 for unchanged.
        val changed = if (changed and 0x6 == 0) {
            changed or if (composer.changed(scope)) 0x4 else 0x2
        } else changed
        // The same applies to the index bits (0x30): 0x20 means changed, 0x10 unchanged.
        val changed1 = if (changed and 0x30 == 0) {
            changed or if (composer.changed(index)) 0x20 else 0x10
        } else changed
        // The body runs unless the masked bits equal 0x92, meaning both parameters are unchanged;
        // otherwise the group is skipped.
        if (composer.shouldExecute(changed1 and 0x93 != 0x92, changed1 and 0x1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    changed1,
                    -0x1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)",
                )
            }
            // Every entry must be a BooklistRankItemDto, or this cast throws.
            val rankItem = items[index] as BooklistRankItemDto
            composer.startReplaceableGroup(250112739)
            sourceInformation(composer, "CN(index,entry):BooklistScreens.kt#7gwq9s")
            composer.startReplaceableGroup(-823215840)
            sourceInformation(composer, "*2195@99184L36,2177@98043L1250")
            // Null title and owner id or nickname become empty strings, so the card always
            // receives non-null text.
            val item =
                BooklistSummaryDto(
                    booklistId = rankItem.booklistId,
                    title = rankItem.title.orEmpty(),
                    description = rankItem.description,
                    itemCount = rankItem.itemCount,
                    favoriteCount = rankItem.favoriteCount,
                    coverUrls = rankItem.coverUrls,
                    coverBookIds = rankItem.coverBookIds,
                    owner =
                        BooklistCreatorDto(
                            publicId = rankItem.ownerPublicId.orEmpty(),
                            nickname = rankItem.ownerNickname.orEmpty(),
                            avatarUrl = rankItem.ownerAvatarUrl,
                            badges = rankItem.ownerBadges,
                        ),
                )
            sourceInformationMarkerStart(composer, 566417903, "CC(remember):BooklistScreens.kt#9igjgp")
            // A new click lambda is built only when the callback or rank item changes, so the card
            // keeps the same onOpen between recompositions.
            val invalid = composer.changed(onOpenBooklist) or composer.changedInstance(rankItem)
            var remembered = composer.rememberedValue()
            if (invalid || remembered === Composer.Empty) {
                remembered = {
                    onOpenBooklist(rankItem.booklistId)
                }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onOpen = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            BooklistCard(
                item = item,
                onOpen = onOpen,
                rank = index + 0x1,
                composer = composer,
                changed = BooklistSummaryDto.`$stable`,
                changed1 = 0x14,
            )
            // These close the two groups opened above, innermost first.
            composer.endReplaceableGroup()
            composer.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
