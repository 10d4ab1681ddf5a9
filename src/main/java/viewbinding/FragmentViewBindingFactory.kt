package viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import by.kirich1409.viewbindingdelegate.ViewBindingProperty
import by.kirich1409.viewbindingdelegate.viewBinding as fragmentViewBinding

/**
 * Delegates for a fragment's view binding: the binding is made from the fragment's view on first
 * read and dropped when that view is destroyed (viewbindingpropertydelegate does the work).
 */
object FragmentViewBindingFactory {

    operator fun <T : ViewBinding> invoke(fragment: Fragment, bind: (View) -> T): ViewBindingProperty<Fragment, T> =
        fragment.fragmentViewBinding(bind)

    fun <T : ViewBinding> create(fragment: Fragment, bind: (View) -> T): ViewBindingProperty<Fragment, T> =
        fragment.fragmentViewBinding(bind)

    fun <T : ViewBinding> viewBinding(fragment: Fragment, bind: (View) -> T): ViewBindingProperty<Fragment, T> =
        fragment.fragmentViewBinding(bind)

    @JvmName("fragmentViewBinding")
    fun <T : ViewBinding> Fragment.viewBinding(bind: (View) -> T): ViewBindingProperty<Fragment, T> =
        fragmentViewBinding(bind)
}
