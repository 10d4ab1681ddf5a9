/*
 * Wraps FragmentManager transactions and lifecycle callbacks as extension functions, with a
 * Java-facing object that forwards to them. Replacing has three commit styles: synchronous without
 * a back stack, asynchronous with an unnamed back-stack entry (replaceFragment takes this path
 * too), and asynchronous without one. Both removal helpers are skipped outright once the manager's
 * state is saved. The listener helpers register callbacks that are never unregistered.
 */
package com.ixlevia.telmelix.utils

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Replaces the content of [containerId] with [fragment], blocking until the change is visible.
 */
fun FragmentManager.replaceFragmentNow(
    containerId: Int,
    fragment: Fragment,
    tag: String? = fragment.javaClass.canonicalName
) {
    // commitNowAllowingStateLoss runs the transaction before returning and does not throw after
    // state is saved, though the change can then be lost on restore.
    beginTransaction()
        .replace(containerId, fragment, tag)
        .commitNowAllowingStateLoss()
}

/**
 * Replaces the content of [containerId] with [fragment].
 */
fun FragmentManager.replaceFragment(containerId: Int, fragment: Fragment) =
    replaceFragmentWithBackStack(containerId, fragment, fragment.javaClass.canonicalName)

/**
 * Replaces the content of [containerId] with [fragment] and adds it to the back stack.
 */
fun FragmentManager.replaceFragmentWithBackStack(containerId: Int, fragment: Fragment, tag: String?) {
    // commit() is asynchronous and throws IllegalStateException if the manager's state is already
    // saved.
    beginTransaction()
        .replace(containerId, fragment, tag)
        .addToBackStack(null)
        .commit()
}

fun FragmentManager.addFragmentAttachedListener(onAttached: (Fragment) -> Unit) {
    // The false argument limits the callback to fragments of this manager, leaving out those in
    // child managers.
    registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
            super.onFragmentAttached(fm, f, context)
            onAttached(f)
        }
    }, false)
}

fun FragmentManager.addFragmentDestroyedListener(onDestroyed: (FragmentManager, Fragment) -> Unit) {
    registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            // Destruction reports are dropped while the manager itself is being torn down.
            if (!fm.isDestroyed) {
                onDestroyed(fm, f)
            }
        }
    }, false)
}

/**
 * Reports true for any fragment's view creation and false for its view destruction, without saying
 * which fragment.
 */
fun FragmentManager.addFragmentViewCreatedListener(onViewCreated: (Boolean) -> Unit) {
    registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            super.onFragmentViewCreated(fm, f, v, savedInstanceState)
            onViewCreated(true)
        }

        override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentViewDestroyed(fm, f)
            if (!fm.isDestroyed) {
                onViewCreated(false)
            }
        }
    }, false)
}

fun FragmentManager.removeFragment(fragment: Fragment) {
    // Once state is saved, the removal is skipped with no error, so the fragment stays.
    if (!isStateSaved) {
        beginTransaction()
            .remove(fragment)
            .commit()
    }
}

fun FragmentManager.removeFragmentNow(fragment: Fragment) {
    // The same guard applies here even though commitNowAllowingStateLoss would tolerate saved
    // state.
    if (!isStateSaved) {
        beginTransaction()
            .remove(fragment)
            .commitNowAllowingStateLoss()
    }
}

/**
 * The same transactions for callers that pass the manager as the first argument.
 */
object FragmentTransactions {
    @JvmStatic
    @JvmOverloads
    fun replaceFragmentNow(
        fragmentManager: FragmentManager,
        containerId: Int,
        fragment: Fragment,
        tag: String? = fragment.javaClass.canonicalName
    ) = fragmentManager.replaceFragmentNow(containerId, fragment, tag)

    /**
     * Adds [fragment] to [containerId] on top of what is there; commit() is asynchronous, as in
     * replaceFragmentWithBackStack.
     */
    @JvmStatic
    fun addFragment(fragmentManager: FragmentManager, containerId: Int, fragment: Fragment, tag: String?) {
        fragmentManager.beginTransaction()
            .add(containerId, fragment, tag)
            .commit()
    }

    @JvmStatic
    fun removeFragment(fragmentManager: FragmentManager, fragment: Fragment) =
        fragmentManager.removeFragment(fragment)

    @JvmStatic
    fun removeFragmentNow(fragmentManager: FragmentManager, fragment: Fragment) =
        fragmentManager.removeFragmentNow(fragment)

    @JvmStatic
    fun addFragmentAttachedListener(fragmentManager: FragmentManager, onAttached: (Fragment) -> Unit) =
        fragmentManager.addFragmentAttachedListener(onAttached)

    /**
     * This is the same as addFragmentAttachedListener under a second name.
     */
    @JvmStatic
    fun doOnFragmentAttached(fragmentManager: FragmentManager, onAttached: (Fragment) -> Unit) =
        fragmentManager.addFragmentAttachedListener(onAttached)

    @JvmStatic
    fun addFragmentDestroyedListener(fragmentManager: FragmentManager, onDestroyed: (FragmentManager, Fragment) -> Unit) =
        fragmentManager.addFragmentDestroyedListener(onDestroyed)
}

/**
 * Puts [fragment] in [containerId] in place of what it holds, with no back-stack entry.
 */
fun FragmentManager.showFragment(containerId: Int, fragment: Fragment) {
    beginTransaction()
        .replace(containerId, fragment, fragment.javaClass.canonicalName)
        .commit()
}
