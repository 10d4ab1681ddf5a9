/*
 * Shows the questionnaire screen on top of a RecommendationsViewModel, whose progress stream shows
 * or dismisses a progress dialog. On creation the activity logs a survey start only on a fresh
 * launch. It then recomputes the category order and registers the same update as a listener on the
 * TelmeLixAnalytics singleton, which onDestroy unregisters. Finishing clears unused preset
 * packages before the activity closes.
 */
package com.ixlevia.telmelix.visual

import analytics.TelmeLixAnalytics
import android.os.Bundle
import androidx.activity.viewModels
import com.ixlevia.telmelix.R
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.data.ProgressState
import com.ixlevia.telmelix.visual.activities.BaseActivity
import com.ixlevia.telmelix.visual.viewmodel.RecommendationsViewModel
import kotlinx.coroutines.launch
import app.billing.BillingManagerFactory

class QuestionnaireActivity : BaseActivity() {

  private val viewModel: RecommendationsViewModel by viewModels()

  override fun startBillingManager() {
    billingManager = BillingManagerFactory.createBillingManager(this)
  }

  override fun finish() {
    // Runs on every call to finish, before the superclass starts closing the activity.
    viewModel.clearUnusedPresetPackages()
    super.finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.fragment_questionnaire)

    // A non-null bundle means the activity is being recreated, for example after rotation, so the
    // survey start is logged once per launch.
    if (savedInstanceState == null) {
      viewModel.logSurveyStart()
    }

    observeProgress()

    viewModel.updateCategoryOrder()

    // Refresh the recommendations again whenever the shared instance reports a change
    lifecycleScope.launch {
      TelmeLixAnalytics.getInstance().addListener(viewModel::updateCategoryOrder)
    }
  }

  override fun onDestroy() {
    TelmeLixAnalytics.getInstance().removeListener(viewModel::updateCategoryOrder)
    super.onDestroy()
  }

  private fun observeProgress() {
    viewModel.progressStream.observe(this) { progressState ->
      handleProgressState(progressState)
    }
  }

  private fun handleProgressState(progressState: ProgressState?) {
    when(progressState) {
      ProgressState.IN_PROGRESS -> showProgress()
      // Null and any other state fall through to the empty branch and leave the dialog as it is.
      ProgressState.IDLE -> dismissProgressDialog()
      else -> {}
    }
  }
}
