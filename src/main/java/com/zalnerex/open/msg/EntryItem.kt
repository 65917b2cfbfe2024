package com.zalnerex.open.msg

/**
 * A partner app's entry, read from the JSON asset it ships: the action that opens it and the scenes
 * (with their media types) it serves.
 */
class EntryItem {
    var action: String? = null
    var packageName: String? = null
    var scenes: List<Scene>? = null

    class Scene {
        var scene: String? = null
        var mediaTypes: List<String>? = null

        fun mediaSet(): Set<String> = mediaTypes?.toSet() ?: emptySet()
    }
}
