package ai.solsavia.common.utils

import org.json.JSONArray
import org.json.JSONObject

/** Kotlin extension forms of the checks in ExtensionUtilsKt. */
fun JSONObject?.isNullOrEmpty(): Boolean = ExtensionUtilsKt.isNullOrEmpty(this)

fun JSONArray?.isNullOrEmpty(): Boolean = ExtensionUtilsKt.isNullOrEmpty(this)
