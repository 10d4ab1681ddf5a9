/*
 * Shows a dialog that offers a premium feature for a number of credits, with a title, a header
 * image, a message built from two string resources and a cost line, and runs a caller-supplied
 * action when buy is pressed. create packs the title, image resource, optional image URL and
 * credit count into the arguments bundle, and onViewCreated reads them back to fill the bound
 * layout. Each button runs its callback and then dismisses, so setOnPrimaryAction has to be called
 * before the user taps buy.
 */
package com.ixlevia.telmelix.visual.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.extensions.FragmentArgumentReader

import databinding.DialogPremiumFeatureCreditsBinding
import glide.GlideTransitionFactory

class PremiumFeatureCreditsDialog : DialogFragment(2131558614) {
    private val binding by co.b_2.a(this, DialogPremiumFeatureCreditsBinding::bind)

    private val titleId: Int by FragmentArgumentReader(Int::class.javaObjectType, "ARG_TITLE_ID", null)
    private val credits: Int by FragmentArgumentReader(Int::class.javaObjectType, "ARG_CREDITS", null)

    /**
     * Callbacks live only in fields, not in the arguments, so a dialog recreated by the system has
     * them null and its buttons just dismiss.
     */
    private var onPrimaryAction: (() -> Any)? = null
    private var onSecondaryAction: (() -> Any)? = null

    companion object {
        fun create(titleId: Int, headerImage: Int, credits: Int, headerImageUrl: String? = null) = PremiumFeatureCreditsDialog().apply {
            val args = Bundle()
            args.putInt("ARG_TITLE_ID", titleId)
            args.putInt("ARG_HEADER_IMAGE", headerImage)
            args.putString("ARG_HEADER_IMAGE_URL", headerImageUrl)
            args.putInt("ARG_CREDITS", credits)
            arguments = args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Picks one of two dialog styles from the current app theme id; setStyle has to run in
        // onCreate, before the dialog is built, to take effect.
        val dialogTheme = if (AppCore.getThemeId() == 2132083434) {
            2132083029
        } else {
            2132083032
        }
        setStyle(DialogFragment.STYLE_NORMAL, dialogTheme)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val purchaseMessage = resources.getString(2132018484)
        val secondaryMessage = resources.getString(2132018420)
        val dialogMessage = String.format("%s %s", purchaseMessage, secondaryMessage)

        // A zero title id means none was passed, so the layout's own title text stays.
        if (titleId != 0) {
            binding.title.setText(titleId)
        }
        binding.message.text = dialogMessage
        // The cost line is the label string, two tabs, then the credit count.
        binding.cost.text = String.format("%s: \t\t%1d", resources.getString(2132018480), credits)

        setupHeaderImage()

        setupClickListeners()
    }

    private fun setupHeaderImage() {
        // A nonzero image resource wins over the URL; the URL, which may be null, is loaded
        // through Glide only when the resource id is 0 or the arguments are missing.
        val image = arguments?.getInt("ARG_HEADER_IMAGE") ?: 0
        val imageUrl = arguments?.getString("ARG_HEADER_IMAGE_URL")
        if (image != 0) {
            binding.image.setImageResource(image)
        } else {
            Glide.with(this).load(imageUrl).d0(GlideTransitionFactory.getDefaultTransition()).into(binding.image)
        }
    }

    private fun setupClickListeners() {
        binding.buy.setOnClickListener(::onPrimaryClicked)
        binding.cancel.setOnClickListener(::onSecondaryClicked)
    }

    private fun onPrimaryClicked(view: View) {
        onPrimaryAction?.invoke()
        // Allowing state loss lets a tap that arrives after the activity saved its state dismiss
        // without throwing.
        dismissAllowingStateLoss()
    }

    private fun onSecondaryClicked(view: View) {
        onSecondaryAction?.invoke()
        dismissAllowingStateLoss()
    }

    fun showInActivity(activity: Activity): PremiumFeatureCreditsDialog {
        try {
            val appCompatActivity = activity as AppCompatActivity
            val fragmentManager = appCompatActivity.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(this, transaction.javaClass.getSimpleName())
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
        }

        // Returns itself so the caller can chain setOnPrimaryAction after showing.
        return this
    }

    fun setOnPrimaryAction(block: (() -> Any)?) {
        onPrimaryAction = block
    }
}
