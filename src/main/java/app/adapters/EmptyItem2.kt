package app.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.EmptyFrameBinding

class EmptyItem2(val id: Int = 0) : ol.a_2<EmptyFrameBinding>() {
    /**
     * Every EmptyItem2 reports the same type value, whatever its id.
     */
    override val type get() = EmptyItem2::class.hashCode()

    override fun w(inflater: LayoutInflater, parent: ViewGroup?) =
        EmptyFrameBinding.inflate(inflater, parent, false)

    override fun v(binding: EmptyFrameBinding, payloads: List<Any>) = Unit

}
