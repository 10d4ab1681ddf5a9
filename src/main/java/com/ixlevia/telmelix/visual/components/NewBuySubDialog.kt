/*
 * Subscription offer dialog. Builder stores the texts and SKUs of three buttons, plus feature
 * lines, in a Bundle that becomes the fragment arguments. onCreate reads the features, and
 * onViewCreated binds the buttons and fills the feature list. A button click sends that button's
 * SKU to the Listener and then removes the dialog. The usual order is build(), withListener(),
 * then show(activity).
 */
package com.ixlevia.telmelix.visual.components

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlevia.lib.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.visual.adapters.TextItemAdapter
import decoration.SpacingItemDecoration

class NewBuySubDialog : DialogFragment(R.layout.new_buy_sub_dialog), View.OnClickListener {

    /**
     * This is kept only in a field, not in the arguments Bundle.
     */
    private var listener: Listener? = null
    private var features: Array<String> = emptyArray()

    fun withListener(listener: Listener?): NewBuySubDialog {
        this.listener = listener
        return this
    }

    /**
     * A host that is not an AppCompatActivity throws ClassCastException inside the try, so nothing
     * is shown, yet the instance is still returned. The tag is the class's simple name. commit()
     * schedules the add rather than running it at once.
     */
    fun show(activity: Activity): NewBuySubDialog {
        synchronized(NewBuySubDialog::class.java) {
            try {
                val name: String = NewBuySubDialog::class.java.simpleName
                val fragmentManager: FragmentManager = (activity as AppCompatActivity).supportFragmentManager
                fragmentManager.beginTransaction().add(this, name).commit()
            } catch (e: Exception) {
                // Failures to show the dialog are ignored
            }
        }
        return this
    }

    private fun dismissDialog() {
        // The dialog is closed by removing it through the parent FragmentManager in a transaction.
        parentFragmentManager.beginTransaction().remove(this).commit()
    }

    override fun onClick(v: View) {
        // Only the three subscription buttons are handled here. A SKU that was never set arrives
        // at the listener as an empty string.
        when (v.id) {
            R.id.sub_btn_1 -> notifyResultAndDismiss(getArgument(ARGUMENT_TOP_BUTTON_SKU))
            R.id.sub_btn_2 -> notifyResultAndDismiss(getArgument(ARGUMENT_MIDDLE_BUTTON_SKU))
            R.id.sub_btn_3 -> notifyResultAndDismiss(getArgument(ARGUMENT_BOTTOM_BUTTON_SKU))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, AppCore.getDialogTheme())
        // Missing or non-array data leaves an empty features array. onCreate runs before
        // onViewCreated, so the adapter below sees the filled array.
        features = arguments?.get(ARG_FEATURES_DESC_ARRAY) as? Array<String> ?: arrayOf()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View?>(R.id.back_button)?.setOnClickListener { onBackClicked(it) }

        bindSubscriptionButton(
            view, R.id.sub_btn_1,
            getArgument(ARGUMENT_TOP_BUTTON_MONTH_TEXT),
            getArgument(ARGUMENT_TOP_BUTTON_MONTH_PRICE_TEXT),
            getArgument(ARGUMENT_TOP_BUTTON_TOTAL_PRICE_TEXT)
        )

        bindSubscriptionButton(
            view, R.id.sub_btn_2,
            getArgument(ARGUMENT_MIDDLE_BUTTON_MONTH_TEXT),
            getArgument(ARGUMENT_MIDDLE_BUTTON_MONTH_PRICE_TEXT),
            getArgument(ARGUMENT_MIDDLE_BUTTON_TOTAL_PRICE_TEXT)
        )

        bindSubscriptionButton(
            view, R.id.sub_btn_3,
            getArgument(ARGUMENT_BOTTOM_BUTTON_MONTH_TEXT),
            getArgument(ARGUMENT_BOTTOM_BUTTON_MONTH_PRICE_TEXT),
            getArgument(ARGUMENT_BOTTOM_BUTTON_TOTAL_PRICE_TEXT)
        )

        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        val context: Context? = this.context
        val layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun l(): Boolean = false
        }
        recyclerView.apply {
            this.layoutManager = layoutManager
            // Vertical spacing between feature rows comes from the subscription_feature_spacing
            // dimension.
            addItemDecoration(SpacingItemDecoration(
                0,
                this@NewBuySubDialog.resources.getDimensionPixelSize(R.dimen.subscription_feature_spacing),
                1,
                false
            ))
            adapter = TextItemAdapter(context, R.layout.item_sub, R.id.text_view, features)
        }
    }

    private fun onBackClicked(view: View) {
        dismissDialog()
    }

    /**
     * Each button gets this dialog as its click listener, which sends its clicks to onClick, where
     * they are told apart by view id.
     */
    private fun bindSubscriptionButton(
        view: View,
        @IdRes id: Int,
        monthText: String,
        monthPrice: String,
        totalPrice: String
    ) {
        view.findViewById<SubscriptionButton>(id).apply {
            setOnClickListener(this@NewBuySubDialog)
            setTexts(monthText, monthPrice, totalPrice)
        }
    }

    private fun notifyResultAndDismiss(sku: String) {
        listener?.onSkuSelected(sku)
        dismissDialog()
    }

    private fun getArgument(key: String): String {
        // A key that is absent or not a String gives an empty string, so unset buttons show blank
        // texts instead of failing.
        return arguments?.get(key) as? String ?: ""
    }

    /**
     * Each setter overwrites its button's four keys, so calling it again replaces earlier values.
     * build() hands the same Bundle object to every dialog it creates.
     */
    class Builder {

        private val args: Bundle = Bundle()

        fun setTopButton(monthText: String, monthPrice: String, totalPrice: String, sku: String): Builder {
            args.putString(ARGUMENT_TOP_BUTTON_MONTH_TEXT, monthText)
            args.putString(ARGUMENT_TOP_BUTTON_MONTH_PRICE_TEXT, monthPrice)
            args.putString(ARGUMENT_TOP_BUTTON_TOTAL_PRICE_TEXT, totalPrice)
            args.putString(ARGUMENT_TOP_BUTTON_SKU, sku)
            return this
        }

        fun setMiddleButton(monthText: String, monthPrice: String, totalPrice: String, sku: String): Builder {
            args.putString(ARGUMENT_MIDDLE_BUTTON_MONTH_TEXT, monthText)
            args.putString(ARGUMENT_MIDDLE_BUTTON_MONTH_PRICE_TEXT, monthPrice)
            args.putString(ARGUMENT_MIDDLE_BUTTON_TOTAL_PRICE_TEXT, totalPrice)
            args.putString(ARGUMENT_MIDDLE_BUTTON_SKU, sku)
            return this
        }

        fun setBottomButton(monthText: String, monthPrice: String, totalPrice: String, sku: String): Builder {
            args.putString(ARGUMENT_BOTTOM_BUTTON_MONTH_TEXT, monthText)
            args.putString(ARGUMENT_BOTTOM_BUTTON_MONTH_PRICE_TEXT, monthPrice)
            args.putString(ARGUMENT_BOTTOM_BUTTON_TOTAL_PRICE_TEXT, totalPrice)
            args.putString(ARGUMENT_BOTTOM_BUTTON_SKU, sku)
            return this
        }

        fun setFeatures(vararg features: String): Builder {
            // The vararg arrives as an Array<String> and is stored as a string array, which
            // onCreate reads back under the same key.
            args.putStringArray(ARG_FEATURES_DESC_ARRAY, features)
            return this
        }

        fun build(): NewBuySubDialog {
            return NewBuySubDialog().apply {
                arguments = args
            }
        }
    }

    /**
     * As a fun interface, it can be passed as a lambda to withListener.
     */
    fun interface Listener {
        fun onSkuSelected(sku: String)
    }

    /**
     * These keys link Builder, which writes them, with getArgument and onCreate, which read them.
     * Only the top button's month text key is internal; all the others are private.
     */
    companion object {
        internal const val ARGUMENT_TOP_BUTTON_MONTH_TEXT = "ARGUMENT_TOP_BUTTON_MONTH_TEXT"
        private const val ARGUMENT_TOP_BUTTON_MONTH_PRICE_TEXT = "ARGUMENT_TOP_BUTTON_MONTH_PRICE_TEXT"
        private const val ARGUMENT_TOP_BUTTON_TOTAL_PRICE_TEXT = "ARGUMENT_TOP_BUTTON_TOTAL_PRICE_TEXT"
        private const val ARGUMENT_TOP_BUTTON_SKU = "ARGUMENT_TOP_BUTTON_SKU"

        private const val ARGUMENT_MIDDLE_BUTTON_MONTH_TEXT = "ARGUMENT_MIDDLE_BUTTON_MONTH_TEXT"
        private const val ARGUMENT_MIDDLE_BUTTON_MONTH_PRICE_TEXT = "ARGUMENT_MIDDLE_BUTTON_MONTH_PRICE_TEXT"
        private const val ARGUMENT_MIDDLE_BUTTON_TOTAL_PRICE_TEXT = "ARGUMENT_MIDDLE_BUTTON_TOTAL_PRICE_TEXT"
        private const val ARGUMENT_MIDDLE_BUTTON_SKU = "ARGUMENT_MIDDLE_BUTTON_SKU"

        private const val ARGUMENT_BOTTOM_BUTTON_MONTH_TEXT = "ARGUMENT_BOTTOM_BUTTON_MONTH_TEXT"
        private const val ARGUMENT_BOTTOM_BUTTON_MONTH_PRICE_TEXT = "ARGUMENT_BOTTOM_BUTTON_MONTH_PRICE_TEXT"
        private const val ARGUMENT_BOTTOM_BUTTON_TOTAL_PRICE_TEXT = "ARGUMENT_BOTTOM_BUTTON_TOTAL_PRICE_TEXT"
        private const val ARGUMENT_BOTTOM_BUTTON_SKU = "ARGUMENT_BOTTOM_BUTTON_SKU"

        private const val ARG_FEATURES_DESC_ARRAY = "ARG_FEATURES_DESC_ARRAY"
    }
}
