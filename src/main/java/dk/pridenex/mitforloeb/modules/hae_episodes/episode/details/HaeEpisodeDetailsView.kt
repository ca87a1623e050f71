/*
 * Contract the presenter drives: one show method per episode field, each taking ready-formatted
 * text, plus one for the chart page and one that closes the screen with a message.
 */
package dk.pridenex.mitforloeb.modules.hae_episodes.episode.details

import com.hannesdorfmann.mosby.mvp.MvpView

interface HaeEpisodeDetailsView : MvpView {

  fun showOccurredAt(occurredAt: String)

  fun showTrigger(trigger: String)

  fun showWarning(warning: String)

  fun showLocation(location: String)

  fun showDoctorInfo(doctorInfo: String)

  fun showAbsence(absence: String)

  fun showRelativeName(text: String)

  /**
   * Receives the asset base URL and the complete HTML page built by the presenter.
   */
  fun showSeveritiesGraph(baseUrl: String, content: String)

  fun exitViewWithToast(toast: String)

  fun refresh(showRefreshing: Boolean)

  fun finishRefreshing()
}
