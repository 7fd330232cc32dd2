package com.valterix.novel.feature.booklist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.valterix.novel.core.network.BooklistItemDto
import com.valterix.novel.core.network.BooklistSummaryDto

/** Row content for one entry of the booklist; the owner additionally gets the entry menu action. */
class BooklistEntryItem(
    private val items: List<BooklistItemDto>,
    private val onOpenBook: (BooklistItemDto) -> Unit,
    private val detail: MutableState<BooklistSummaryDto?>,
    private val entryMenu: MutableState<Any?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(
    items: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var changed = changed
    // If the caller left the scope bits unset, compare the scope with the previous composition and
    // record changed (0b0100) or unchanged (0b0010).
    if (changed and 0b0110 == 0) {
      changed = changed or if (composer.changed(items)) 0b0100 else 0b0010
    }
    // The index is tracked the same way in bits 4 and 5: 0b0010_0000 means changed and 0b0001_0000
    // means unchanged.
    if (changed and 0b00110000 == 0) {
      changed = changed or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000
    }
    // The item may skip only when both arguments are marked unchanged and bit 0 is clear.
    // Otherwise the whole row recomposes.
    if (!composer.shouldExecute(changed and 0b1001_0011 != 0b1001_0010, changed and 1)) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(802480018, changed, -1,
              "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
    }
    val entry = this@BooklistEntryItem.items[index]
    composer.startReplaceGroup(-1880725190)
    sourceInformation(composer, "CN(entry)*847@37508L28,845@37385L479:BooklistScreens.kt#7gwq9s")
    sourceInformationMarkerStart(composer, -476307066, "CC(remember):BooklistScreens.kt#9igjgp")
    // The open handler is rebuilt when either the callback or the entry changes, so a click never
    // opens an entry held from an earlier composition.
    val openBookChanged = composer.changed(this@BooklistEntryItem.onOpenBook) or composer.changed(entry)
    var openBookValue: Any? = composer.rememberedValue()
    if (openBookChanged || openBookValue === Composer.Empty) {
      openBookValue = {
        this@BooklistEntryItem.onOpenBook(entry)
      }
      composer.updateRememberedValue(openBookValue)
    }
    val openBook = openBookValue as () -> Unit
    sourceInformationMarkerEnd(composer)
    // Each branch opens its own replace group with a distinct key. This keeps the remembered menu
    // handler apart from the other branch's slots when ownership flips.
    val ownerMenu: (() -> Unit)? = if (this@BooklistEntryItem.detail.value?.ownedByMe == true) {
      composer.startReplaceGroup(-1880505525)
      sourceInformation(composer, "849@37664L21")
      sourceInformationMarkerStart(composer, -476302081, "CC(remember):BooklistScreens.kt#9igjgp")
      val menuChanged = composer.changed(entry)
      var menuValue: Any? = composer.rememberedValue()
      if (menuChanged || menuValue === Composer.Empty) {
        menuValue = {
          this@BooklistEntryItem.entryMenu.value = entry
        }
        composer.updateRememberedValue(menuValue)
      }
      val menu = menuValue as () -> Unit
      sourceInformationMarkerEnd(composer)
      composer.endReplaceGroup()
      menu
    } else {
      composer.startReplaceGroup(-1880391972)
      composer.endReplaceGroup()
      null
    }
    BooklistEntryRow(entry, openBook, ownerMenu, composer, 0, 0)
    // This closes the group opened before the open handler. Opens and closes must stay paired or
    // later slots shift.
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
