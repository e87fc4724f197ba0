package io.zalmelia.zalmelia_sdk.wavelynx.utilities

import android.util.Log

/**
 * Class for logging
 */
class Tree(parent: Any) {
    private var tag: String = ""


    /**
     * The tag is the parent's class name, so an object's entries share one tag.
     */
    init{
        tag = parent.javaClass.name
    }

    // Debug messages are not logged
    fun d(message: String){
    }

    fun e(message: String){
        Log.e(tag,message)
    }

    fun i(message: String){
        Log.i(tag,message)
    }
}
