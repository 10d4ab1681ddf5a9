package com.ixlevia.telmelix.visual.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import billing.BillingAware
import com.bumptech.glide.Glide
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.components.AdHandler
import kotlinx.parcelize.Parcelize

/**
 * The premium dialog of the tools that compute on a remote server (object removal, uncrop,
 * segmentation, text to image, ...): a banner, the tool's title and, after [UIVariant], either the
 * credits left with a continue button, a button that shows a rewarded ad, or the message that no
 * credits are left. A watched ad is reported to [proceedCallback], to the listener set with
 * [setOnWatchAdListener] and to the host ([Listener]: the parent fragment, else the activity).
 */
class RemoteComputationPremiumFeatureDialog : DialogFragment(R.layout.dialog_remote_computation_premium_feature) {

    /** What the dialog offers besides buying. */
    sealed class UIVariant : Parcelable {
        /** No credits, but a rewarded ad can be watched; the button shows [buttonTextRes]. */
        @Parcelize
        class WithWatchAdButton(val buttonTextRes: Int) : UIVariant()

        /** No credits and no ad; [creditsRestored] adds that new credits come with time. */
        @Parcelize
        class WithNoCreditsLeftMessage(val creditsRestored: Boolean) : UIVariant()

        /** [credits] are left; continuing uses one. */
        @Parcelize
        class WithCredits(val credits: Int) : UIVariant()
    }

    /** Told that the rewarded ad was watched. */
    fun interface OnProceedCallback {
        fun onProceed()
    }

    /** The host told that the rewarded ad was watched. */
    interface Listener {
        fun onRewardedAdWatched()
    }

    var proceedCallback: OnProceedCallback? = null
    private var proceedListener: (() -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null
    private var buyListener: (() -> Unit)? = null
    private var watchAdListener: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val title = args.getInt(ARG_TITLE)
        if (title != 0) view.findViewById<TextView>(R.id.title).setText(title)
        setupBanner(view.findViewById(R.id.image), args.getInt(ARG_BANNER), args.getString(ARG_BANNER_URL))

        val message = view.findViewById<TextView>(R.id.message)
        val action = view.findViewById<Button>(R.id.apply)
        when (val variant = args.getParcelable<UIVariant>(ARG_VARIANT)) {
            is UIVariant.WithWatchAdButton -> {
                message.visibility = View.GONE
                action.setText(variant.buttonTextRes)
                action.setOnClickListener { showRewardedAd() }
            }

            is UIVariant.WithNoCreditsLeftMessage -> {
                message.setText(if (variant.creditsRestored) R.string.premium_no_credits_restored else R.string.premium_no_credits)
                action.visibility = View.GONE
            }

            is UIVariant.WithCredits -> {
                message.text = getString(R.string.premium_credits_left, variant.credits)
                action.setText(R.string.premium_continue)
                action.setOnClickListener {
                    proceedListener?.invoke()
                    dismissAllowingStateLoss()
                }
            }

            null -> action.visibility = View.GONE
        }
        // Get premium: the host's purchase when it set one, else the subscription offer.
        view.findViewById<View>(R.id.buy).setOnClickListener {
            buyListener?.invoke() ?: AppCore.getSubscriptionHelper()
                .showSubscription(requireActivity(), activity as? BillingAware, args.getString(ARG_FEATURE))
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismissAllowingStateLoss() }
    }

    private fun setupBanner(image: ImageView, bannerRes: Int, bannerUrl: String?) {
        // A banner resource wins; the URL is loaded only when there is none.
        when {
            bannerRes != 0 -> image.setImageResource(bannerRes)
            bannerUrl != null -> Glide.with(this).load(bannerUrl).into(image)
            else -> image.visibility = View.GONE
        }
    }

    /** The ad handler closes the ad after it was watched; a handler that shows no ad never calls back. */
    private fun showRewardedAd() {
        val activity = activity as? BaseActivity ?: return
        AppCore.getOrCreateVisualView().showRewardedAd(activity, 0, REWARDED_AD_ACTION, AdHandler.AdListener2 {
            proceedCallback?.onProceed()
            watchAdListener?.invoke()
            (parentFragment as? Listener ?: this.activity as? Listener)?.onRewardedAdWatched()
            dismissAllowingStateLoss()
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    /** Adds the dialog to the activity; a host that can't take it leaves the dialog unshown. */
    fun show(activity: Activity): RemoteComputationPremiumFeatureDialog {
        (activity as? AppCompatActivity)?.supportFragmentManager?.beginTransaction()
            ?.add(this, TAG)
            ?.commitAllowingStateLoss()
        return this
    }

    fun setOnProceedListener(listener: () -> Unit): RemoteComputationPremiumFeatureDialog {
        proceedListener = listener
        return this
    }

    fun setOnDismissListener(listener: () -> Unit): RemoteComputationPremiumFeatureDialog {
        dismissListener = listener
        return this
    }

    fun setOnBuyClickListener(listener: () -> Unit): RemoteComputationPremiumFeatureDialog {
        buyListener = listener
        return this
    }

    fun setOnWatchAdListener(listener: () -> Unit): RemoteComputationPremiumFeatureDialog {
        watchAdListener = listener
        return this
    }

    companion object {
        private const val TAG = "RemoteComputationPremiumFeatureDialog"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_FEATURE = "ARG_FEATURE"
        private const val ARG_BANNER = "ARG_BANNER"
        private const val ARG_BANNER_URL = "ARG_BANNER_URL"
        private const val ARG_VARIANT = "ARG_VARIANT"
        private const val REWARDED_AD_ACTION = 3

        fun newInstance(
            titleRes: Int,
            featureName: String? = null,
            bannerRes: Int = 0,
            bannerUrl: String? = null,
            uiVariant: UIVariant
        ) = RemoteComputationPremiumFeatureDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_TITLE, titleRes)
                putString(ARG_FEATURE, featureName)
                putInt(ARG_BANNER, bannerRes)
                putString(ARG_BANNER_URL, bannerUrl)
                putParcelable(ARG_VARIANT, uiVariant)
            }
        }
    }
}
