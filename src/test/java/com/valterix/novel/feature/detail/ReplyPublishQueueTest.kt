/*
 * Tests ReplyPublishQueue with the StubApp's post write repository. The publish helper submits a
 * draft and waits for the matching result on the queue's results flow, matched by idempotency key.
 * The test checks three things: a failed draft is kept under its post id, drafts built from
 * identical content share a key while edited content gets a new one, and a successful publish
 * leaves nothing in failed and stores the reply in the backend.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.feature.StubApp
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Replies go out through the queue; a failed one is kept, and its retry keeps the idempotency key. */
@RunWith(RobolectricTestRunner::class)
class ReplyPublishQueueTest {
    private val app = StubApp().apply { signIn("lin@example.com") }
    private val queue = ReplyPublishQueue()
    private val target = ReplyTarget("回复帖子", null, null, null, null)

    @After
    fun tearDown() = app.stop()

    private fun publish(draft: ReplyDraft): ReplyPublishResult = runBlocking {
        // withTimeout fails the test after 30 seconds instead of hanging if no matching result
        // arrives.
        withTimeout(30_000) {
            // Subscribed before the submit, since results are not replayed.
            val result = async(start = CoroutineStart.UNDISPATCHED) { queue.results.first { it.draft.idempotencyKey == draft.idempotencyKey } }
            queue.submit(draft, app.sources.postWriteRepository)
            result.await()
        }
    }

    @Test
    fun aFailedReplyIsKeptAndItsRetryKeepsTheKeyUntilTheTextChanges() {
        // The publish to this post id is expected to fail, which puts the draft into failed.
        val first = queue.draftFor("no-such-post", ReplyChannel.COMPOSER, target, "第一条", emptyList(), emptyList())
        assertTrue(publish(first) is ReplyPublishResult.Failed)
        // The kept draft equals the one submitted, key included.
        assertEquals(first, queue.failed["no-such-post"]?.draft)

        // The same payload is the same reply: the server may treat the retry as a repeat.
        val retry = queue.draftFor("no-such-post", ReplyChannel.COMPOSER, target, "第一条", emptyList(), emptyList())
        assertEquals(first.idempotencyKey, retry.idempotencyKey)
        val edited = queue.draftFor("no-such-post", ReplyChannel.COMPOSER, target, "改过的", emptyList(), emptyList())
        // Changed text gives a new key, so an edited retry is not treated as a repeat of the
        // failed reply.
        assertNotEquals(first.idempotencyKey, edited.idempotencyKey)

        val sent = queue.draftFor("p2", ReplyChannel.COMPOSER, target, "好书收藏了", emptyList(), emptyList())
        val published = publish(sent)
        assertTrue(published is ReplyPublishResult.Published)
        // A published reply leaves no failed entry for its post.
        assertNull(queue.failed["p2"])
        assertTrue(app.backend.state.replies.values.any { it.postId == "p2" && it.content == "好书收藏了" })
    }
}
