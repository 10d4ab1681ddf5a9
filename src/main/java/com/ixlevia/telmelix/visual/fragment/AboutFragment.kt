package com.ixlevia.telmelix.visual.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.fragment.app.DialogFragment
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.tests.DebugActivity
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import databinding.FragmentAboutBinding
import java.util.Calendar
import by.kirich1409.viewbindingdelegate.viewBinding

class AboutFragment : DialogFragment(R.layout.fragment_about) {
    private val binding by viewBinding(FragmentAboutBinding::bind)
    /**
     * Starts at 0 for each new fragment instance and is never reset or saved, so recreating the
     * fragment restarts the tap sequence.
     */
    private var tapCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A theme id of 0 makes DialogFragment use its default dialog theme; otherwise the theme
        // id from AppCore is applied.
        setStyle(DialogFragment.STYLE_NO_TITLE, if (PSApplication.useDefaultDialogTheme()) 0 else AppCore.getThemeId())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val views = binding

        // version
        views.versionText.text = getString(R.string.about_version, "2.7.13.3733")
        // Appends an HTML credit line with an anchor; LinkMovementMethod on the next line is what
        // makes that anchor respond to taps.
        views.versionText.append(Html.fromHtml("<br><b>Patched by:&nbsp;</b><font color=\"#FF9300\"><a href=https://t.me/sample_channel>samplemodder</a></font> 👻"))
        views.versionText.movementMethod = LinkMovementMethod.getInstance()
        views.versionText.setOnClickListener { onVersionClick(it) }

        views.logo.setOnClickListener { onLogoClick(it) }

        views.emailText.text = "support@pixelworks.example"
        views.websiteText.text = "www.pixelworks.example"
        // The year is read each time the view is created, so it follows the device clock.
        views.copyrightText.text = "© Pixelworks Studio ${Calendar.getInstance().get(Calendar.YEAR)}"
        views.copyrightText.setOnClickListener { onCopyrightClick(it) }

        views.twitterButton.setOnClickListener { openTwitter(it) }
        views.facebookButton.setOnClickListener { openFacebook(it) }
        views.instagramButton.setOnClickListener { openInstagram(it) }
        views.youtubeButton.setOnClickListener { openYouTube(it) }
        views.debugTrigger.setOnClickListener { onDebugTap(it) }
        views.websiteText.setOnClickListener { openWebsite(it) }
        views.emailText.setOnClickListener { sendEmail(it) }
    }

    private fun openWebsite(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.pixelworks.example")))
    }

    private fun sendEmail(view: View) {
        PSApplication.getInstance().openSupportEmail(requireActivity())
    }

    private fun onLogoClick(view: View) {
        tapCount += 10
    }

    private fun onCopyrightClick(view: View) {
        tapCount += 10
    }

    private fun openTwitter(view: View) {
        ActivityNavigationHelper.openSocialProfile(requireActivity(), "com.twitter.android")
    }

    private fun openFacebook(view: View) {
        ActivityNavigationHelper.openSocialProfile(requireActivity(), "com.facebook.katana")
    }

    private fun openInstagram(view: View) {
        ActivityNavigationHelper.openSocialProfile(requireActivity(), "com.instagram.android")
    }

    private fun onVersionClick(view: View) {
        tapCount += 100
    }

    private fun openYouTube(view: View) {
        ActivityNavigationHelper.openSocialProfile(requireActivity(), "com.google.android.youtube")
    }

    // Hidden tap sequence that opens the debug screen or the developer mode dialog
    private fun onDebugTap(view: View) {
        if (++tapCount == 321) {
            startActivity(Intent(requireActivity(), DebugActivity::class.java))
        }
        // Also checked after the increment. Three logo taps (30) plus one debug tap make 31 and
        // show the developer dialog; passing either value without a debug tap misses it, since no
        // other handler checks the count.
        if (tapCount == 31) {
            // The dialog is added to the activity's fragment manager. commitAllowingStateLoss lets
            // the commit run even after state is saved, but the dialog may then not be restored.
            requireActivity()
                .supportFragmentManager
                .beginTransaction()
                .add(DevSettingsDialogFragment.newInstance(), "DevModeFragment")
                .commitAllowingStateLoss()
        }
    }
}
