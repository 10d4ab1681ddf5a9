/*
 * Routes a host activity's text choice by forwardTarget: PARENT sets an OK result, with a
 * TextCookie extra when a cookie is given, while EDITOR_TEXT_ACTIVITY launches the supplied intent
 * with FLAG_ACTIVITY_FORWARD_RESULT and the host's extras; both then finish the host. The same
 * intent object is mutated by every launch. It also puts either the start dialog or a
 * TextStyleFragment into the fragment container. The style fragment reports clicks and removals to
 * an inner listener, which finishes with the clicked cookie or pops the fragment once its adapter
 * empties.
 */
package com.ixlevia.telmelix.visual.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.TextCookie
import com.ixlevia.telmelix.utils.activity_result_api.PickTextContract
import com.ixlevia.telmelix.visual.components.MiniatureClickListener
import com.ixlevia.telmelix.visual.components.TextStyleFragment
import com.ixlevia.telmelix.visual.fragment.EditorTextStartDialogFragment

import app.pager.PreviewAdapter

import app.resources.IdResources
import com.ixlevia.telmelix.R

/**
 * Forwards the text picked by the user either back to the parent or to the text editor.
 */
class TextEditorRouter(
    private val hostActivity: AppCompatActivity,
    private val forwardTarget: PickTextContract.ForwardTarget,
    private val intent: Intent,
) {
    /**
     * One instance serves as both click and removal listener for every style fragment this router
     * shows.
     */
    private val listener = TextRouterCallbacks()

    private inner class TextRouterCallbacks : MiniatureClickListener, PreviewAdapter.RemovalListener {
        override fun onItemRemoved(templateSelected: Boolean, templatePosition: Int) {
            val fragment = hostActivity.supportFragmentManager.findFragmentById(IdResources.fragmentContainer)
            // Pops only when the container holds the style fragment and its last template is gone,
            // undoing the entry added by showTextStyleFragment.
            if (fragment is TextStyleFragment && fragment.adapter.itemCount == 0) {
                hostActivity.supportFragmentManager.popBackStack()
            }
        }

        override fun onMiniatureClick(adapter: RecyclerView.Adapter<*>?, view: View?, position: Int, id: Long): Boolean {
            // Precondition: the adapter must be a PreviewAdapter; any other value, null included,
            // makes this cast throw.
            val previewAdapter = adapter as PreviewAdapter
            // Selection uses the item id cut to Int, while the stored preference and the cookie
            // use the adapter position.
            previewAdapter.setSelectedPosition(id.toInt())
            AppCore.getPreferences().putInt("TEXT_EDITOR_CUSTOM_TEMPLATE_POSITION", position)
            val textCookie = previewAdapter.getCookieCopy(position)
            finishWithCookie(textCookie)
            return false
        }
    }

    private fun launchEditor(cookie: TextCookie?) {
        // The forward flag hands the editor's result to whoever started the host, which finishes
        // right after; an empty Bundle is used when the host has no extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            .putExtras(hostActivity.intent.extras ?: Bundle())
        // A null cookie, as from finishWithDefault, starts the editor with the JUST_TEXT option
        // ordinal instead.
        if (cookie != null) {
            intent.putExtra("TEXT_COOKIE", cookie as Parcelable)
        } else {
            intent.putExtra(
                "START_WITH_OPTION_INDEX",
                TextEditorActivity.StartWithOption.JUST_TEXT.ordinal
            )
        }
        hostActivity.startActivity(intent)
    }

    /**
     * Ignores forwardTarget: always launches the editor in preset-editing mode, then finishes the
     * host.
     */
    fun finishWithPreset(presetName: String) {
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
            .putExtras(hostActivity.intent.extras ?: Bundle())
            .putExtra("PRESET_NAME", presetName)
            .putExtra("EDIT_PRESET_OPERATION", true)
        hostActivity.startActivity(intent)
        hostActivity.finish()
    }

    fun finishWithDefault() {
        when (forwardTarget) {
            // The parent gets an OK result whose intent has no extras.
            PickTextContract.ForwardTarget.PARENT -> hostActivity.setResult(Activity.RESULT_OK, Intent())
            PickTextContract.ForwardTarget.EDITOR_TEXT_ACTIVITY -> launchEditor(null)
        }
        hostActivity.finish()
    }

    fun finishWithCookie(textCookie: TextCookie) {
        when (forwardTarget) {
            PickTextContract.ForwardTarget.PARENT -> {
                hostActivity.setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("KEY_TEXT_COOKIE", textCookie as Parcelable)
                )
            }
            PickTextContract.ForwardTarget.EDITOR_TEXT_ACTIVITY -> launchEditor(textCookie)
        }
        hostActivity.finish()
    }

    fun showStartDialog(shouldShowArtText: Boolean) {
        val dialogName = EditorTextStartDialogFragment::class.java.simpleName
        val fragmentManager = hostActivity.supportFragmentManager
        // An existing dialog found by tag is reused and its arguments are overwritten.
        val dialog = fragmentManager.findFragmentByTag(dialogName) ?: EditorTextStartDialogFragment()
        val args = Bundle()
        args.putSerializable("KEY_FORWARD_TARGET", forwardTarget)
        args.putBoolean("KEY_SHOW_ART_TEXT", shouldShowArtText)
        // Defaults to false when the host has no extras or lacks the key.
        args.putBoolean("APPLY_POST_PROCESS", hostActivity.intent.extras?.getBoolean("APPLY_POST_PROCESS") ?: false)

        dialog.arguments = args
        val ft = fragmentManager.beginTransaction()
        // Not added to the back stack, unlike the style fragment.
        ft.replace(IdResources.fragmentContainer, dialog, dialogName)
        ft.commit()
    }
    
    fun showTextStyleFragment() {
        // The column count comes from a resource, so it can differ by configuration.
        val columns = hostActivity.resources.getInteger(R.integer.columns)
        val args = TextStyleFragment.createArguments(-5, 0, -1, null, columns, false)
        val fragment = TextStyleFragment.newInstance(args)
        // Listeners are attached before the transaction, so clicks and removals reach this router.
        fragment.setMiniatureClickListener(listener)
        fragment.setRemovalListener(listener)
        fragment.loadTemplates()
        
        val ft = hostActivity.supportFragmentManager.beginTransaction()
        ft.replace(IdResources.fragmentContainer, fragment, "TextStyleFragment")
        // This entry is what onItemRemoved pops when the adapter becomes empty.
        ft.addToBackStack("TextStyleFragment")
        ft.commit()
    }
}
