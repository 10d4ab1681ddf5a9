package com.ixlevia.telmelix.visual.viewmodel

import android.os.Parcelable

/**
 * Settings of a frame: the frame's id and, in each subclass, what the frame lets the user adjust.
 * Some subclasses name the id frameId; both names give the same value.
 */
abstract class FrameSettings(open val id: Int) : Parcelable {
    open val frameId: Int
        get() = id
}
