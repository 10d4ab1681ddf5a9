/*
 * Connects a feedback button to a dialog of selectable reasons and sends a remote log built from
 * the reason the user picks. A click on the button first notifies the listener set through j(). It
 * then builds a dialog through the factory, passing the current reason list and framework string,
 * and shows it. When a reason is selected, the dialog's callback logs it through h() and tells the
 * listener whether a reason was chosen. Logging needs the info set through k(); without it, the
 * selection is only reported. The reason list starts as the default reasons sorted by id and can
 * be replaced with l().
 */
package com.smartadserver.android.library.coresdkdisplay.components.customerfeedback

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.smartadserver.android.library.coresdkdisplay.components.remotelogger.node.SCSLogSDKNode
import com.smartadserver.android.library.coresdkdisplay.network.SCSNetworkInfo
import com.smartadserver.android.library.coresdkdisplay.util.SCSAppUtil
import com.smartadserver.android.library.coresdkdisplay.util.SCSConstants
import com.smartadserver.android.library.coresdkdisplay.util.SCSDeviceInfo
import com.smartadserver.android.library.coresdkdisplay.util.h_2
import com.smartadserver.android.library.coresdkdisplay.util.i_2
import com.smartadserver.android.library.coresdkdisplay.util.ccpastring.SCSCcpaString
import com.smartadserver.android.library.coresdkdisplay.util.gppstring.SCSGppString
import com.smartadserver.android.library.coresdkdisplay.util.tcfstring.SCSTcfString
import feedback.CustomerFeedbackLogNode
import feedback.CustomerFeedbackSessionNode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import remotelog.CustomerFeedbackRemoteLogger

class SCSCustomerFeedbackControllerImpl {
    private val i: View
    private val c: i_2
    private val a: String
    private val b: CustomerFeedbackRemoteLogger
    private val d: com.smartadserver.android.library.coresdkdisplay.util.a_2
    private val e: com.smartadserver.android.library.coresdkdisplay.util.c_2
    private val f: (Context, List<SCSCustomerFeedbackReason>, String) -> SCSCustomerFeedbackDialog
    /**
     * Every new dialog receives this list. It is built in the constructor and replaced wholesale
     * by l().
     */
    private var g: List<SCSCustomerFeedbackReason>

    /**
     * This listener is notified when the button is clicked and when the dialog returns a result.
     * While it is null, both notifications are skipped.
     */
    private var k: SCSCustomerFeedbackDialogListener? = null
    /**
     * Supplies the fields for the log nodes. While it is null, a selected reason is still reported
     * to the listener but never logged.
     */
    private var h: k_2? = null

    /**
     * Lazily created placeholder view showing a centered message.
     */
    private val j: Lazy<RelativeLayout>

    /**
     * @param context The context
     * @param frameworkVersionString The framework version
     * @param customerFeedbackRemoteLogger Logger used to send the feedback logs
     * @param customerFeedbackButton The feedback button
     * @param coreLibraryInfo Used to read the library version
     * @param appUtil Used to read application parameters
     * @param deviceInfo Used to read device parameters
     * @param customerFeedbackDialogFactory Helper function to create the feedback dialog
     */
    constructor(
        context: Context,
        frameworkVersionString: String,
        customerFeedbackRemoteLogger: CustomerFeedbackRemoteLogger,
        customerFeedbackButton: SCSCustomerFeedbackButton,
        coreLibraryInfo: i_2,
        appUtil: com.smartadserver.android.library.coresdkdisplay.util.a_2,
        deviceInfo: com.smartadserver.android.library.coresdkdisplay.util.c_2,
        customerFeedbackDialogFactory: (Context, List<SCSCustomerFeedbackReason>, String) -> SCSCustomerFeedbackDialog,
    ) {
        this.i = customerFeedbackButton.view
        // The opening callback runs before the dialog is built. The dialog gets the context of the
        // button's root view, not the constructor context.
        customerFeedbackButton.setClickListener { _ ->
            f()?.onDialogOpening()
            d(e().rootView.context)
        }
        this.c = coreLibraryInfo
        this.d = appUtil
        this.e = deviceInfo
        this.b = customerFeedbackRemoteLogger
        this.a = frameworkVersionString
        this.f = customerFeedbackDialogFactory
        // The placeholder is built on the first call to g(), so it is only created if requested
        // and is then reused.
        this.j = lazy {
            RelativeLayout(context).apply {
                val messageTextView = TextView(context).apply {
                    text = "The ad was closed by Equativ."
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                }
                val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                addView(messageTextView, params)
            }
        }
        // The list starts empty so the loop below can append to it. Because g is a read-only List,
        // each += builds a new list. sortedBy is stable, so reasons with equal ids keep their map
        // order.
        g = ArrayList()

        // Convert default reasons from map entries into [SCSCustomerFeedbackReason]
        for (entry in SCSConstants.CustomerFeedback.DEFAULT_REASONS.entries) g += (SCSCustomerFeedbackReason(
            entry.key,
            entry.value
        ))

        // Sort reasons based on id
        g = g.sortedBy { it.a() }
    }

    /**
     * Default constructor
     *
     * @param context The context
     * @param frameworkVersionString The framework version
     * @param customerFeedbackRemoteLogger Logger used to send the feedback logs
     */
    constructor(
        context: Context,
        frameworkVersionString: String,
        customerFeedbackRemoteLogger: CustomerFeedbackRemoteLogger
    ) : this(
        context,
        frameworkVersionString,
        customerFeedbackRemoteLogger,
        SCSCustomerFeedbackButtonImpl(context),
        h_2.getSharedInstance(),
        SCSAppUtil.getSharedInstance(context),
        SCSDeviceInfo.a,
        { contxt: Context, reasons: List<SCSCustomerFeedbackReason>, frameworkVersion: String ->
            SCSCustomerFeedbackDialogImpl(
                contxt,
                reasons,
                frameworkVersion
            )
        }
    )

    fun e(): View {
        return i
    }

    fun f(): SCSCustomerFeedbackDialogListener? {
        return k
    }

    /**
     * The first call runs the lazy builder, and later calls return the same view instance.
     */
    fun g(): View {
        return j.value
    }

    fun j(onDialogResultListener: SCSCustomerFeedbackDialogListener?) {
        this.k = onDialogResultListener
    }

    fun k(info: k_2) {
        this.h = info
    }

    /**
     * The list is stored as given, without sorting. Only dialogs built after this call see it; a
     * dialog that is already showing keeps the list it was given.
     */
    fun l(reasons: List<SCSCustomerFeedbackReason>) {
        this.g = reasons
    }

    /**
     * Converts size.dp to pixels using the button's display metrics and truncates toward zero. For
     * example, 40 dp at density 2.0 gives 80 px. The same value is used for both width and height,
     * so the button becomes square.
     */
    fun i(size: SCSCustomerFeedbackController.DpButtonSize) {
        val metrics: DisplayMetrics = i.getContext().getResources().getDisplayMetrics()
        val resizePixelValue =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.dp, metrics)
                .toInt()

        // Dispatchers.Main.immediate runs the block in place when already on the main thread and
        // dispatches it there otherwise. Assigning layoutParams back to the view is what makes it
        // request a new layout.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            val layoutParams = i.layoutParams
            layoutParams.width = resizePixelValue
            layoutParams.height = resizePixelValue
            i.layoutParams = layoutParams
        }
    }

    /**
     * Shows the dialog
     *
     * @param context Context required to show the dialog
     */
    private fun d(context: Context) {
        // A fresh dialog is created on every click, and its selection listener is set before
        // show() is called.
        f.invoke(context, g, a)
            .apply {
                setOnReasonSelectedListener(object :
                    SCSCustomerFeedbackDialog.OnReasonSelectedListener {
                    override fun onReasonSelected(selectedReason: SCSCustomerFeedbackReason?) {
                        // reasonSelected is true exactly when a reason comes back, and h() runs
                        // only in that case. The listener still receives true when h() sends
                        // nothing because no info was set.
                        val reasonSelected = selectedReason?.also {
                            // Send feedback log only if selected reason is different from null
                            h(it)
                        } != null

                        // Send dialog result
                        f()?.onDialogResult(
                            reasonSelected
                        )
                    }
                })
            }.show()
    }

    /**
     * Sends the feedback log if feedback info was set
     *
     * @param selectedReason Selected reason to be sent in the log
     */
    private fun h(selectedReason: SCSCustomerFeedbackReason) {
        // Without info, no nodes are built and nothing is sent.
        h?.let { info ->
            val feedbackNode = CustomerFeedbackLogNode(
                selectedReason.a(),
                selectedReason.b()
            )

            val sessionNode = CustomerFeedbackSessionNode(
                info.o(),
                info.i(),
                info.b(),
                info.f(),
                info.c(),
                info.h(),
                info.e(),
                info.a()
            )

            // The type is PRIMARY when info.p() is true and SECONDARY otherwise.
            val delegatedSdkType =
                if (info.p()) SCSLogSDKNode.SdkImplementationType.PRIMARY else SCSLogSDKNode.SdkImplementationType.SECONDARY

            // Get common node and fill it with the required fields in feedback flow
            val logSDKNode = SCSLogSDKNode(
                info.l(), info.m(), info.n(), null, c.version,
                d.appName, d.b(), d.a(),
                Build.MODEL, Build.VERSION.RELEASE, info.d().a(), info.d().b(),
                "", "", SCSGppString.GppVersion.GPP_V_UNKNOWN, false, "",
                false, SCSTcfString.TcfVersion.TCF_VERSION_UNKNOWN, "", false,
                SCSCcpaString.CcpaVersion.CCPA_VERSION_UNKNOWN, SCSNetworkInfo.a().value,
                delegatedSdkType, e.a(), info.j(), info.k(), info.g()
            )

            // The nodes are sent in the order feedback, session, then SDK node. In the SDK node,
            // the consent strings are empty with unknown versions, and the network value is read
            // at the moment of logging.
            val feedbackNodes = listOf(feedbackNode, sessionNode, logSDKNode)

            // The reason's b() value is used both as the log message and inside the feedback node.
            b.log(selectedReason.b(), feedbackNodes)
        }
    }
}
