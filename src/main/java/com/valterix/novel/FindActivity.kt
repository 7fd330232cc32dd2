package com.valterix.novel

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** The activity behind [context], unwrapping context wrappers; null when there is none. */
fun findActivity(context: Context): Activity? {
    var current: Context? = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
