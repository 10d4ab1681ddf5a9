package com.ixlevia.telmelix.visual.fragment

import android.os.Bundle
import androidx.navigation.NavType
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import androidx.navigation.navigation
import com.ixlevia.telmelix.R

/**
 * The navigation host of the PIP screen's panels. Its graph is built in code (aapt v1 reads no
 * res/navigation): the effects panel first, the frames panel reached by action_to_frames with its
 * "arg_pack_id", and the background panel.
 */
class PipEffectsNavHostFragment : NavHostFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navController.graph = navController.navigatorProvider.navigation(R.id.pip_effects_graph, R.id.pipEffectsFragment) {
            fragment<PipEffectsFragment>(R.id.pipEffectsFragment) {
                action(R.id.action_to_frames) { destinationId = R.id.pipEffectFramesFragment }
            }
            fragment<PipEffectFramesFragment>(R.id.pipEffectFramesFragment) {
                argument("arg_pack_id") { type = NavType.IntType }
            }
            fragment<PipEffectBackgroundsFragment>(R.id.pipEffectBackgroundsFragment)
        }
    }
}
