package com.melleria.storysaverinsta.database

/**
 * A name and type pair with empty-string defaults. It is not an entity and has no converter in
 * Converters.
 */
data class FileType(
    val fName: String = "",
    val fType: String = ""
)
