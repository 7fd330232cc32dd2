/*
 * Checks the pure mappings between wire strings and domain enums, with no network involved. The
 * tests round-trip every enum entry, so a new entry that lacks a wire value fails. They then pin
 * down the fallbacks: some mappers return null for an unknown or null value, others return GUEST
 * or UNKNOWN.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.model.AccountStatus
import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.network.BookDto
import com.valterix.novel.core.network.CandidateViewDto
import com.valterix.novel.core.network.LibraryItemDto
import com.valterix.novel.core.ui.components.BookGenre
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RemoteMappersTest {
    @Test
    fun communityIdsRoundTripAndUnknownIdsHaveNoSection() {
        for (section in CommunitySection.entries) {
            // The extension form and the top-level form must give the same wire id.
            assertEquals(section.toWireCommunityId(), toWireCommunityId(section))
            assertEquals(section, section.toWireCommunityId().toCommunitySection())
        }
        assertEquals("shuiqu", CommunitySection.SHUIQU.toWireCommunityId())
        assertNull("elsewhere".toCommunitySection())
    }

    @Test
    fun accountStatusReadsWireNamesAndFallsBackToGuest() {
        assertEquals(AccountStatus.ACTIVE, "ACTIVE".toAccountStatus())
        assertEquals(AccountStatus.PENDING_ACTIVATION, toAccountStatus("PENDING_ACTIVATION"))
        assertEquals(AccountStatus.GUEST, null.toAccountStatus())
        // An unrecognised status falls back to GUEST, the same as null.
        assertEquals(AccountStatus.GUEST, toAccountStatus("BANNED_FOREVER"))
    }

    @Test
    fun genresAndSuggestionChoicesShareTheGenreWireValues() {
        for (genre in BookGenre.entries) assertEquals(genre, genre.toWire().toBookGenre())
        assertNull(null.toBookGenre())
        // "BAIHE" is an enum name rather than a wire value; lookup matches wire values only, so it
        // gives null.
        assertNull("BAIHE".toBookGenre())
        // The wire values of SuggestionChoice differ from its entry names, as these two cases
        // show.
        assertEquals("BIAN_BAI", SuggestionChoice.BAIHE.toWire())
        assertEquals("PURE_BAI", SuggestionChoice.PURE_BAIHE.toWire())
        for (choice in SuggestionChoice.entries) {
            assertEquals(choice, choice.toWire().toSuggestionChoice())
            // Every choice has a BookGenre entry of the same name, and the two must share one wire
            // value.
            assertEquals(BookGenre.valueOf(choice.name).toWire(), choice.toWire())
        }
        assertNull("BAIHE".toSuggestionChoice())
        assertEquals(SuggestionChoice.SINGLE, CandidateViewDto("c1", myChoice = "BIAN_DAN").toDomain().myChoice)
        // A candidate with no myChoice maps to null rather than to some default choice.
        assertNull(CandidateViewDto("c1").toDomain().myChoice)
    }

    @Test
    fun booksReadTheirWireGenreAndLibraryRowsKeepTheBook() {
        val dto = BookDto(bookId = "b1", title = "T", genre = "BIAN_JIA", wordCount = 320_000, original = true)
        val book = LibraryItemDto(dto).toLibraryEntry().book
        assertEquals(BookGenre.JIA, book.genre)
        assertEquals(320_000L, book.wordCount)
        // A book with no author maps to an empty string, and the Int wordCount is widened to Long.
        assertEquals("", book.author)
        assertEquals(true, book.isOriginal)
        // Unlike toBookGenre, which returns null, the book mapping turns an unknown or null genre
        // into UNKNOWN.
        assertEquals(BookGenre.UNKNOWN, dto.copy(genre = "SCI_FI").toDomain().genre)
        assertEquals(BookGenre.UNKNOWN, dto.copy(genre = null).toDomain().genre)
    }
}
