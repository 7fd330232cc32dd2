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
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.feature.detail.CommentItem

/** Row content for one comment of the booklist; deletion is offered only where allowed. */
class BooklistCommentItem(
    private val items: List<BookComment>,
    private val canDeleteComment: (BookComment) -> Boolean,
    private val replyTarget: MutableState<Any?>,
    private val composerOpen: MutableState<Any?>,
    private val repliesOfId: MutableState<Any?>,
    private val pendingDelete: MutableState<Any?>,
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
    // record changed or unchanged.
    if (changed and 0b0110 == 0) {
      changed = changed or if (composer.changed(items)) 0b0100 else 0b0010
    }
    // The index is recorded in bits 4 and 5, the same way as the scope.
    if (changed and 0b00110000 == 0) {
      changed = changed or if (composer.changed(index)) 0b0010_0000 else 0b0001_0000
    }
    // Skip only when scope and index are both unchanged and bit 0 is clear.
    if (!composer.shouldExecute(changed and 0b1001_0011 != 0b1001_0010, changed and 1)) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(802480018, changed, -1,
              "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
    }
    val comment = this@BooklistCommentItem.items[index]
    composer.startReplaceGroup(-1997908693)
    sourceInformation(composer, "CN(comment)*885@39634L2,886@39686L2,887@39740L173,891@39969L11,892@40038L35,883@39513L1240:BooklistScreens.kt#7gwq9s")
    sourceInformationMarkerStart(composer, -480086976, "CC(remember):BooklistScreens.kt#9igjgp")
    // With no key, this empty handler is created once and then kept for as long as this item stays
    // composed.
    var bookToValue: Any? = composer.rememberedValue()
    if (bookToValue === Composer.Empty) {
      bookToValue = {}
      composer.updateRememberedValue(bookToValue)
    }
    val bookTo = bookToValue as () -> Unit
    sourceInformationMarkerEnd(composer)
    sourceInformationMarkerStart(composer, -480085312, "CC(remember):BooklistScreens.kt#9igjgp")
    var chapterToValue: Any? = composer.rememberedValue()
    if (chapterToValue === Composer.Empty) {
      chapterToValue = {}
      composer.updateRememberedValue(chapterToValue)
    }
    val chapterTo = chapterToValue as () -> Unit
    sourceInformationMarkerEnd(composer)
    sourceInformationMarkerStart(composer, -480083413, "CC(remember):BooklistScreens.kt#9igjgp")
    // Keyed on the comment instance, so replying targets the comment now at this index, never one
    // remembered earlier.
    val replyChanged = composer.changedInstance(comment)
    var replyValue: Any? = composer.rememberedValue()
    if (replyChanged || replyValue === Composer.Empty) {
      replyValue = {
        this@BooklistCommentItem.replyTarget.value = comment
        this@BooklistCommentItem.composerOpen.value = true
      }
      composer.updateRememberedValue(replyValue)
    }
    val reply = replyValue as () -> Unit
    sourceInformationMarkerEnd(composer)
    sourceInformationMarkerStart(composer, -480076247, "CC(remember):BooklistScreens.kt#9igjgp")
    var likeValue: Any? = composer.rememberedValue()
    if (likeValue === Composer.Empty) {
      // The like handler ignores both arguments. Having no key, it is created once.
      likeValue = { _: Boolean, _: () -> Unit -> }
      composer.updateRememberedValue(likeValue)
    }
    val like = likeValue as (Boolean, () -> Unit) -> Unit
    sourceInformationMarkerEnd(composer)
    sourceInformationMarkerStart(composer, -480074015, "CC(remember):BooklistScreens.kt#9igjgp")
    // Opening replies stores the whole comment, not an ID, and is rebuilt whenever the instance
    // changes.
    val repliesChanged = composer.changedInstance(comment)
    var repliesValue: Any? = composer.rememberedValue()
    if (repliesChanged || repliesValue === Composer.Empty) {
      repliesValue = {
        this@BooklistCommentItem.repliesOfId.value = comment
      }
      composer.updateRememberedValue(repliesValue)
    }
    val replies = repliesValue as () -> Unit
    sourceInformationMarkerEnd(composer)
    // Distinct replace-group keys in both branches keep slot order stable when this comment's
    // deletability changes between compositions.
    val delete: (() -> Unit)? = if (this@BooklistCommentItem.canDeleteComment(comment)) {
      composer.startReplaceGroup(-1997197647)
      sourceInformation(composer, "895@40278L27")
      sourceInformationMarkerStart(composer, -480066343, "CC(remember):BooklistScreens.kt#9igjgp")
      val deleteChanged = composer.changedInstance(comment)
      var deleteValue: Any? = composer.rememberedValue()
      if (deleteChanged || deleteValue === Composer.Empty) {
        deleteValue = {
          this@BooklistCommentItem.pendingDelete.value = comment
        }
        composer.updateRememberedValue(deleteValue)
      }
      val deleteAction = deleteValue as () -> Unit
      sourceInformationMarkerEnd(composer)
      composer.endReplaceGroup()
      deleteAction
    } else {
      composer.startReplaceGroup(-1997078328)
      composer.endReplaceGroup()
      null
    }
    // The packed flag words follow CommentItem's parameter order. Reordering arguments without
    // adjusting them misreports which values changed.
    CommentItem(
            comment,
            bookTo,
            chapterTo,
            reply,
            like,
            replies,
            false,
            delete,
            false,
            false,
            comment.authorBadgeItems,
            composer,
            BookComment.`$stable` or 0x360061b0,
            0,
            64
    )
    // This closes the group opened after reading the comment, balancing the opens and closes.
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
