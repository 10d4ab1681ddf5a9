package com.ixlevia.telmelix.visual.adapters

import android.os.Bundle

/**
 * One page of a [SwipeyTabsPagerAdapter]: its id (the tab's position when it was added), the title
 * of its tab and the arguments of its fragment.
 */
data class FragmentArgs(val id: Long, val title: String, val bundle: Bundle) {

    constructor(position: Int, title: String, bundle: Bundle) : this(position.toLong(), title, bundle)
}
