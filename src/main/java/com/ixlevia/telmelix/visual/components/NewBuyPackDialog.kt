/*
 * Shows a dialog that offers one pack for sale, with a banner, a title, a message and purchase
 * buttons. The Builder stores the pack id, the item id and an optional message in the fragment
 * arguments. onCreateDialog reads them, chooses a banner source, sets up the buttons and fills in
 * the price asynchronously from the billing database. Clicks go through onClick: the buy button
 * runs purchaseItem, which waits for the billing connection, launches the purchase flow and
 * listens for this pack's SKU. packId must be copied from the arguments in onCreateDialog before
 * bannerUrl, loadBanner, setPrice or purchaseItem read it.
 */
package com.ixlevia.telmelix.visual.components

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment

import billing.BillingAware

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.billing.base.BillingManager
import com.ixlevia.telmelix.billing.db.BillingDatabase
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PackItem
import app.billing.PurchaseParams
import com.ixlevia.telmelix.utils.ActivityNavigationHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import purchase.PurchaseDialogs

class NewBuyPackDialog : DialogFragment(), View.OnClickListener {

    /**
     * Runs the price lookup and the delayed progress dismissal on the main thread; it is cancelled
     * in onDestroyView, which stops a price lookup that is still pending.
     */
    private val scope = MainScope()

    private lateinit var banner: ImageView
    /**
     * Shown while the billing connection is set up; it is dismissed on setup failure, 500 ms after
     * setup success, or in onDestroyView.
     */
    private val progressDialog = LoadingDialog()

    /**
     * Stays 0 until onCreateDialog copies ARGUMENT_PACK_ID into it.
     */
    private var packId: Int = 0
    /**
     * A cached bitmap used as the banner and as the Glide placeholder; it is recycled and cleared
     * once the full banner is ready, or on dismiss.
     */
    private var preview: Bitmap? = null
    /**
     * Marks preview as taken from the bitmap cache, which tells onDismiss whether to recycle it.
     */
    private var bitmapFromCache: Boolean = false

    private var listener: ActionCallback.PackActionListener? = null

    private val message: String
        get() {
            // An explicit message wins. An empty or missing one falls back to the string resource
            // in ARGUMENT_MESSAGE_ID, and a missing or non-positive id leaves the message as "".
            var message: String = arguments?.get("ARGUMENT_MESSAGE") as? String ?: ""
            if (TextUtils.isEmpty(message)) {
                val messageId = arguments?.get("ARGUMENT_MESSAGE_ID") as? Int ?: 0
                if (messageId > 0) {
                    message = getString(messageId)
                }
            }

            return message
        }

    // Packs 0 and 2 keep their banners in the app assets
    private val bannerUrl: String
        get() = if (packId == 2 || packId == 0) {
            "file:///android_asset/" + AppCore.getPackManager<PackItem<*>, Any>().getPackFileName(packId)
        } else {
            // Other packs load their banner from the URL that the API client builds from the pack.
            val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId)
            AppCore.getApiClient().getPackUrl(pack)
        }

    /**
     * Collects the fragment arguments; build() hands the same bundle to a new dialog.
     */
    class Builder(packId: Int, itemId: Int) {
        private val args: Bundle = Bundle()

        fun setMessage(msg: String): Builder {
            args.putString("ARGUMENT_MESSAGE", msg)
            return this
        }

        fun build(): NewBuyPackDialog {
            val fragment = NewBuyPackDialog()
            fragment.arguments = args
            return fragment
        }

        /**
         * Runs on construction, so both ids are always in the bundle and setMessage is optional.
         */
        init {
            args.putInt("ARGUMENT_PACK_ID", packId)
            args.putInt("ARGUMENT_ITEM_ID", itemId)
        }
    }

    private fun purchaseItem() {
        // An unknown pack makes the buy click do nothing.
        val pack = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId) ?: return
        val activity = requireActivity()
        // Without a BillingAware activity, nothing happens and no progress is shown.
        if (activity is BillingAware) {
            progressDialog.show(activity)
            val billingManager = activity.billingManager
            // The purchase flow starts only after the billing connection reports success.
            billingManager.addConnectionListener(object : BillingManager.SetupListener {
                override fun onSetupSuccess() {
                    scope.launch {
                        // Keeps the progress dialog up for at least 500 ms after setup succeeds.
                        delay(500)
                        progressDialog.dismissAllowingStateLoss()
                    }

                    val listener = object : BillingManager.BillingListener {
                        override fun onConnected() {}

                        // A failed purchase unregisters the listener, so this attempt gets no
                        // further callbacks.
                        override fun onPurchaseFailed() {
                            billingManager.removeBillingListener(this)
                        }

                        override fun onPurchased(skus: List<String>, restore: Boolean) {
                            // Only the purchase of this pack shows the completion dialog and
                            // unregisters this listener. Otherwise it stays registered for later
                            // checks.
                            if (!skus.contains(pack.sku)) {
                                return
                            }
                            PurchaseDialogs.showPurchaseCompleted(activity) {
                                this@NewBuyPackDialog.listener?.onActionCompleted()
                            }
                            billingManager.removeBillingListener(this)
                        }

                        override fun onPremiumChanged() {}

                        override fun onNetworkError() {}
                    }

                    billingManager.addBillingListener(listener)

                    val item = pack.sku
                    // -1 when the item id is missing or not an Int.
                    val itemId: Int = arguments?.get("ARGUMENT_ITEM_ID") as? Int ?: -1
                    billingManager.launchPurchaseFlow(PurchaseParams(item, packId, itemId))
                }

                override fun onSetupFailed() {
                    // On setup failure the progress dialog is removed and no purchase flow starts.
                    progressDialog.dismissAllowingStateLoss()
                }
            })
        }
    }

    private fun loadBanner() {
        // Skipping the disk cache, the animation and transformations lets the loaded drawable
        // replace the placeholder as it is.
        val glideOptions = RequestOptions().dontAnimate().dontTransform().diskCacheStrategy(DiskCacheStrategy.NONE)
        // The scale type matches the placeholder: a preview bitmap is cropped to fill, and the
        // empty picture is centered.
        val requestOptions = if (preview != null) {
            banner.scaleType = ImageView.ScaleType.CENTER_CROP
            glideOptions.placeholder(BitmapDrawable(resources, preview))
        } else {
            banner.scaleType = ImageView.ScaleType.CENTER
            glideOptions.placeholder(R.drawable.pic_empty)
        }

        val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Returning false leaves failure handling to Glide, so the placeholder stays.
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // The full banner is cropped to fill the view. The preview is no longer shown, so
                // it is recycled and cleared, and onDismiss then has nothing left to recycle.
                banner.scaleType = ImageView.ScaleType.CENTER_CROP
                if (preview != null) {
                    preview?.recycle()
                    preview = null
                }
                return false
            }
        }

        Glide.with(requireContext())
            .load(bannerUrl)
            .apply(requestOptions)
            .listener(requestListener)
            .into(banner)
    }

    /**
     * Reads the stored price for the pack's SKU on the IO dispatcher, then writes the text on the
     * main thread; a missing price gives "" and the text becomes the buy_now string followed by a
     * trailing space. The argument is the dialog's root view, searched for btn_1.
     */
    private fun setPrice(button: View) {
        scope.launch {
            val dao = BillingDatabase.getInstance(requireContext())
            val sku = AppCore.getPackManager<PackItem<*>, Any>().getPack(packId).sku
            val price = withContext(Dispatchers.IO) {
                dao.skuDetailsDao().getPriceOrDefault(sku, "")
            }

            button.findViewById<TwoLinesButton>(R.id.btn_1).setTopText(getString(R.string.buy_now) + " " + price)
        }
    }

    /**
     * Each configured button gets this fragment as its click listener, so its click goes to
     * onClick.
     */
    private fun setupButton(container: View, buttonId: Int, text1: String, text2: String) {
        val button = container.findViewById<TwoLinesButton>(buttonId)
        button.setTopText(text1)
        button.setBottomText(text2)
        button.setOnClickListener(this)
        button.visibility = View.VISIBLE
    }

    private fun openProDialog() {
        val activity = requireActivity()
        if (activity is BillingAware) {
            // Hands the pack and item ids (the item id is -1 if missing) to the visual view's
            // check, which reports completion to the listener.
            AppCore.getOrCreateVisualView()
                .check(activity, packId, (arguments?.get("ARGUMENT_ITEM_ID") as? Int ?: -1)) { listener?.onActionCompleted() }
        }
    }

    fun setListener(listener: ActionCallback.PackActionListener?) {
        this.listener = listener
    }

    fun show(activity: Activity): NewBuyPackDialog {
        // The class lock keeps concurrent show calls from running their fragment transactions at
        // the same time.
        synchronized(NewBuyPackDialog::class.java) {
            try {
                val tag = NewBuyPackDialog::class.java.simpleName
                val fm = (activity as AppCompatActivity).supportFragmentManager
                // commitAllowingStateLoss lets show run even after the activity saved its state;
                // the class's simple name is used as the tag.
                fm.beginTransaction().add(this, tag).commitAllowingStateLoss()
            } catch (e: Exception) {
                // A failure to show the dialog is ignored
            }
        }

        return this
    }

    /**
     * Each button runs its action and then closes the dialog; btn_4 only closes it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_1 -> {
                // purchaseItem runs before the dismissal, while requireActivity can still reach
                // the activity.
                purchaseItem()
                dismissAllowingStateLoss()
            }

            R.id.btn_2 -> {
                ActivityNavigationHelper.openMarketPage(context, "com.ixlevia.telmelix_pro")
                dismissAllowingStateLoss()
            }

            R.id.btn_3 -> {
                openProDialog()
                dismissAllowingStateLoss()
            }

            R.id.btn_4 -> dismissAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Must run before message, banner and buttons are built, since they all read packId.
        packId = arguments?.get("ARGUMENT_PACK_ID") as? Int ?: 0
        val message = message

        val dialogView = ViewGroup.inflate(context, R.layout.new_buy_pack_dialog, null)
        banner = dialogView.findViewById<ImageView>(R.id.pack_banner)
        val packName = dialogView.findViewById<TextView>(R.id.pack_name)
        val packDescription = dialogView.findViewById<TextView>(R.id.pack_description)

        // A positive custom resource id skips the cache and the network load entirely.
        val customBannerResId = arguments?.get("ARGUMENT_CUSTOM_BANNER_RES_ID") as? Int ?: -1

        if (customBannerResId > 0) {
            banner.setImageResource(customBannerResId)
        } else {
            var needToLoadBanner = true

            val cachedBitmap = if (packId == 2 || packId == 0) {
                null
            } else {
                AppCore.getBitmapCache()?.get(packId)
            }

            // A cached preview counts as good enough only if it is wider than the screen: width
            // 1200 on a 1080 screen skips loadBanner, while width 1080 still loads the full banner
            // over it.
            if (cachedBitmap != null) {
                preview = cachedBitmap
                bitmapFromCache = true
                banner.scaleType = ImageView.ScaleType.CENTER_CROP
                banner.setImageBitmap(cachedBitmap)
                // A cached preview wider than the screen is good enough
                needToLoadBanner = cachedBitmap.width <= PSApplication.getScreenWidth()
            }

            if (needToLoadBanner) {
                loadBanner()
            }
        }

        // An empty title hides the whole name container, not just the text.
        val name = AppCore.getPackManager<PackItem<*>, Any>().getPackTitle(packId)
        if (!TextUtils.isEmpty(name)) {
            packName.text = name
        } else {
            dialogView.findViewById<View>(R.id.pack_name_container).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(message)) {
            packDescription.text = message
        }

        // Subscriptions are offered only when both preference flags are true.
        val isSubSupported =
            AppCore.getPreferences().getBoolean("SUB_SUPPORTED")
                    && AppCore.getPreferences().getBoolean("BILLING_SUB_SUPPORTED")

        val packPrice = getString(R.string.buy_now)
        val buyPackForever = getString(R.string.unlock_it_forever)
        setupButton(dialogView, R.id.btn_1, packPrice, buyPackForever)
        // Runs after setupButton, so the plain buy_now text stays on btn_1 until the stored price
        // replaces it.
        setPrice(dialogView)

        // Exactly one of btn_3 (subscription) and btn_2 (pro app) is set up, depending on
        // isSubSupported.
        if (isSubSupported) {
            val buyPro = getString(R.string.subscription)
            val onlyForFreeUsersWithTrial = getString(R.string.subscription_trial_message)
            setupButton(dialogView, R.id.btn_3, buyPro, onlyForFreeUsersWithTrial)
        } else {
            val buyPro = getString(R.string.buy_pro)
            val minVersion = getString(R.string.buy_pro_second_line)
            setupButton(dialogView, R.id.btn_2, buyPro, minVersion)
        }

        // The title is set to null so only the custom view is shown.
        return AlertDialog.Builder(requireActivity()).apply {
            setTitle(null as CharSequence?)
            setView(dialogView)
        }.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling here stops coroutines that would otherwise still touch the views after they
        // are destroyed.
        scope.cancel()
        progressDialog.dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only a preview taken from the cache is recycled here, and only if onResourceReady has
        // not already cleared it.
        if (bitmapFromCache) {
            preview?.recycle()
            preview = null
        }
    }

    companion object {

        @JvmStatic
        fun createBuilder(packId: Int, itemId: Int): Builder {
            return Builder(packId, itemId)
        }
    }

}
