package com.valterix.novel.feature.library

/** A genre the user can file a book under: its label and the wire value sent as the choice. */
internal data class GenreOption(val label: String, val choice: String)
