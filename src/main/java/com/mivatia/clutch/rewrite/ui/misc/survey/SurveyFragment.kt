/*
 * Runs a multi-page survey inside a swipe-locked ViewPager2 whose pages each show a two-column
 * grid of selectable choice cards. Taps on cards go through the page view holder into the
 * fragment, which records answers per page in surveyResponses and, for each chosen choice, the
 * pages it unlocks in followingSurveyPages. After every change the page list is rebuilt from the
 * initial order plus those unlocked pages, and the Next button's label and enabled state are
 * recomputed. Pressing Next on the last page sends the answers of the pages still shown and
 * navigates up.
 */
package com.mivatia.clutch.rewrite.ui.misc.survey

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ChoiceMode
import com.mivatia.clutch.rewrite.data.models.SurveyChoice
import com.mivatia.clutch.rewrite.data.models.SurveyPage
import com.mivatia.clutch.rewrite.data.models.SurveyPageResponse
import com.mivatia.clutch.rewrite.data.models.SurveyResponse
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.shared.ui.base.BaseViewHolder
import com.mivatia.shared.ui.base.genericAdapter
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.invisible
import com.mivatia.shared.util.extensions.loadRemoteImage
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.visible
import com.mivatia.shared.util.BKG
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SurveyFragment: BaseMainFragment(R.layout.fragment_survey) {
	
	override val logTag = "OnboardingSurvey"
	
	private val args: SurveyFragmentArgs by navArgs()
	
	/**
	 * One adapter item per page currently shown; its whole list is replaced by
	 * getSurveyPagesToShow after every answer change.
	 */
	private val surveyPagerAdapter by genericAdapter<SurveyPageViewHolder, SurveyPage>(
		{ SurveyPageViewHolder(it) }
	)
	
	/**
	 * Answers keyed by page id. Entries for pages that later drop out of the shown list stay here,
	 * but getSurveyResponsesToSubmit only reads pages that are shown.
	 */
	private val surveyResponses = mutableMapOf<String, SurveyPageResponse>()
	/**
	 * Keyed by (page id, choice id) and holding the page ids that choice inserts after its page.
	 * mutableMapOf gives a LinkedHashMap, so iteration follows insertion order, which decides
	 * where pages from several choices land.
	 */
	private val followingSurveyPages = mutableMapOf<Pair<String, String>, List<String>>()
	
	inner class SurveyPageViewHolder(parent: ViewGroup): BaseViewHolder<SurveyPage>(
		parent, layoutRes = R.layout.survey_page
	) {
		
		private val surveyChoicesAdapter by genericAdapter<SurveyChoiceViewHolder, SurveyChoice>(
			{ SurveyChoiceViewHolder(it) }
		)
		
		private var surveyPage: SurveyPage? = null
		// True once this page holds surveyMaxAnswers answers; card clicks on non-Single pages
		// check it before adding another.
		private var maxChoicesReached: Boolean = false
		
		init {
			itemView.findViewById<RecyclerView>(R.id.surveyPage_choices).apply {
				layoutManager = GridLayoutManager(context, 2)
				adapter = surveyChoicesAdapter
			}
		}
		
		internal fun addSurveyResponse(choice: SurveyChoice)
		{
			surveyPage?.let {
				addSurveyResponseAndUpdateFollowingPages(it, choice)
				updateWhetherMaxChoicesAreReached()
			}
		}
		
		internal fun removeSurveyResponse(choice: SurveyChoice)
		{
			surveyPage?.let {
				removeSurveyResponseAndUpdateFollowingPages(it, choice)
			}
			
			// Adding stops once the cap is hit, so removing one choice always leaves room again
			// and the flag is cleared without recounting.
			maxChoicesReached = false
		}
		
		private fun updateWhetherMaxChoicesAreReached()
		{
			surveyPage?.let {
				
				val currentChoicesForPage = (
					surveyResponses[it.surveyPageId]?.surveyPageChoiceIds ?: emptyList()
				).size
				
				// Example: surveyMaxAnswers 3 with three saved ids gives true; a page with no
				// response counts as zero.
				maxChoicesReached = currentChoicesForPage >= it.surveyMaxAnswers
			}
		}
		
		// Holders are reused across pages, so bind swaps the stored page, reloads its choices and
		// recomputes the cap against that page's saved answers.
		override fun bind(data: SurveyPage) {
			surveyPage = data
			
			itemView.findViewById<TextView>(R.id.surveyPage_title).setTextOrGone(data.title)
			surveyChoicesAdapter.setItems(data.surveyChoices.toMutableList())
			
			updateWhetherMaxChoicesAreReached()
		}
		
		inner class SurveyChoiceViewHolder(parent: ViewGroup): BaseViewHolder<SurveyChoice>(
			parent, layoutRes = R.layout.survey_choice_item
		) {
			
			init {
				itemView.findViewById<MaterialCardView>(R.id.surveyChoiceItem_card).apply {
					// Overlay and check mark follow the card's checked state, whether it changes
					// by a tap or by bind.
					setOnCheckedChangeListener { _, isChecked ->
						itemView.findViewById<View>(R.id.surveyChoiceItem_checkOverlay).visible(isChecked)
						itemView.findViewById<ImageView>(R.id.surveyChoiceItem_check).visible(isChecked)
					}
				}
			}
			
			override fun bind(data: SurveyChoice) {
				itemView.findViewById<ImageView>(R.id.surveyChoiceItem_image).loadRemoteImage(
					data.imageUrl
				)
				itemView.findViewById<TextView>(R.id.surveyChoiceItem_text).setTextOrGone(data.text)
				
				// Checked state comes from surveyResponses rather than the view, so a recycled
				// card shows the saved answer for its own choice.
				itemView.findViewById<MaterialCardView>(R.id.surveyChoiceItem_card).isChecked =
					(surveyResponses[surveyPage?.surveyPageId]
						?.surveyPageChoiceIds ?: emptyList()).contains(data.surveyPageChoiceId)
				
				itemView.findViewById<MaterialCardView>(R.id.surveyChoiceItem_card).onClick {
					
					// Only an unchecked card on a non-Single page at its cap is refused;
					// unchecking is always allowed, and Single pages skip this branch because a
					// new pick there replaces the old one.
					if (surveyPage?.choiceMode != ChoiceMode.Single && !this.isChecked && maxChoicesReached)
					{
						this.snackbar(formattedStrings[R.string.select_up_to_x](surveyPage?.surveyMaxAnswers))
					}
					else
					{
						this.toggle()
						
						// The card's state after the toggle decides whether the choice is recorded
						// or dropped.
						if (this.isChecked) addSurveyResponse(data)
						else removeSurveyResponse(data)
					}
				}
			}
		}
	}
	
	//region Functions
	private fun addSurveyResponseAndUpdateFollowingPages(surveyPage: SurveyPage, choice: SurveyChoice)
	{
		// Save the response to the choice
		surveyResponses[surveyPage.surveyPageId] = when(surveyPage.choiceMode)
		{
			// A Single page keeps one answer: the unlocked pages of every earlier choice on this
			// page are forgotten and the response becomes just this choice.
			ChoiceMode.Single -> {
				followingSurveyPages.keys.removeAll { it.first == surveyPage.surveyPageId }
				SurveyPageResponse(
					surveyPageId = surveyPage.surveyPageId,
					surveyPageChoiceIds = mutableListOf(choice.surveyPageChoiceId)
				)
			}
			// Multi appends to the existing response, creating an empty one on the first answer.
			ChoiceMode.Multi -> {
				(surveyResponses[surveyPage.surveyPageId] ?:
					SurveyPageResponse(
						surveyPageId = surveyPage.surveyPageId,
						surveyPageChoiceIds = mutableListOf()
					)
				).run {
					addChoice(choice)
				}
			}
		}
		
		// Save the following page ids to the choice
		followingSurveyPages[Pair(first = surveyPage.surveyPageId, second = choice.surveyPageChoiceId)] =
			choice.followingSurveyPageIds.orEmpty().toMutableList()
		
		// Refreshing only after both maps are updated lets the rebuilt list include the pages this
		// choice unlocks.
		surveyPagerAdapter.setItems(getSurveyPagesToShow())
		refreshNextButtonTextAndEnabledState()
	}
	
	private fun removeSurveyResponseAndUpdateFollowingPages(
		surveyPage: SurveyPage,
		choice: SurveyChoice
	) {
		
		// A missing response is treated as empty before removal, so the map holds an entry for
		// this page afterwards.
		surveyResponses[surveyPage.surveyPageId] = (
			surveyResponses[surveyPage.surveyPageId] ?:
				SurveyPageResponse(
					surveyPageId = surveyPage.surveyPageId,
					surveyPageChoiceIds = mutableListOf()
				)
		).removeChoice(choice)
	
		// Only this choice's unlocked pages are dropped; answers already given on those pages
		// remain in surveyResponses.
		followingSurveyPages.remove(
			Pair(first = surveyPage.surveyPageId, second = choice.surveyPageChoiceId)
		)
	
		surveyPagerAdapter.setItems(getSurveyPagesToShow())
		refreshNextButtonTextAndEnabledState()
	}
	
	/**
	 * Keeps only pages listed in initialSurveyPageOrder and sorts them by their position there;
	 * for example, order [b, a] over pages [a, b, c] yields [b, a].
	 */
	private fun getOgSurveyPages() = args.survey.surveyPages.orEmpty()
		.filter { it.surveyPageId in args.survey.initialSurveyPageOrder.orEmpty() }
		.sortedWith { first, second ->
			(args.survey.initialSurveyPageOrder
				?.indexOfFirst { it == first?.surveyPageId }
				?.takeIf { it >= 0 })?.let { firstIndex ->
				
				(args.survey.initialSurveyPageOrder
					?.indexOfFirst { it == second?.surveyPageId }
					?.takeIf { it >= 0 })?.let { surveyIndex ->
					
					when
					{
						firstIndex > surveyIndex -> 1
						firstIndex < surveyIndex -> -1
						else -> 0
					}
				} ?: 1
			} ?: -1
		}
		.toMutableList()
		
	private fun getSurveyPagesToShow(): List<SurveyPage> {
		
		val ogSurveyPages = getOgSurveyPages()
		val currentIds = ogSurveyPages.map { it.surveyPageId }.toMutableList()
		
		// Insert the following pages of each answered choice right after the page they belong to
		val handledKeys = mutableSetOf<Pair<String, String>>()
		// Passes repeat until one handles no new key, since an entry whose parent is itself an
		// unlocked page may be visited before that parent is inserted. Example: initial [p1, p3]
		// with entries (p2,d)->[p4] then (p1,c)->[p2]; pass one skips (p2,d) and inserts p2,
		// giving [p1, p2, p3]; pass two inserts p4 after p2; pass three handles nothing and stops.
		// Each key is handled once, so the loop ends.
		var insertedAny = true
		while (insertedAny) {
		insertedAny = false
		followingSurveyPages.forEach { entry ->
			
			val parentPageId = entry.key.first
			if (entry.key in handledKeys || parentPageId !in currentIds) return@forEach
			handledKeys.add(entry.key)
			insertedAny = true
			// Pages already in the list are not inserted again, so two choices unlocking the same
			// page do not duplicate it.
			val followingSurveyPageIds = entry.value.filterNot { it in currentIds }
			
			// Pages are inserted right after their parent. Entries whose parent is not in the
			// list are skipped until the parent is inserted.
			val parentPageIndex = currentIds.indexOf(parentPageId) + 1
			
			// Ids with no matching page in the survey are dropped.
			val followingSurveyPages = followingSurveyPageIds.mapNotNull { pageId ->
				args.survey.surveyPages
					.orEmpty()
					.find { it.surveyPageId == pageId }
			}
			
			ogSurveyPages.addAll(
				index = parentPageIndex,
				elements = followingSurveyPages
			)
			
			// Keep the ids in step with the pages so later lookups see the inserted pages
			currentIds.addAll(parentPageIndex, followingSurveyPages.map { it.surveyPageId })
		}
		}
		
		return ogSurveyPages
	}
	
	/**
	 * Walks pages in shown order, so answers on pages no longer reachable are left out, as are
	 * pages whose answers were all removed.
	 */
	internal fun getSurveyResponsesToSubmit() = getSurveyPagesToShow().mapNotNull {
		surveyResponses[it.surveyPageId]
	}.filterNot {
		it.surveyPageChoiceIds.isNullOrEmpty()
	}
	
	/**
	 * Indexes the adapter's items by the pager position and compares it against itemCount, so it
	 * must run after the adapter's items are set.
	 */
	private fun refreshNextButtonTextAndEnabledState() {
		
		val currentPage = surveyPagerAdapter.items[requireView().findViewById<ViewPager2>(R.id.survey_pager).currentItem]
		
		requireView().findViewById<MaterialButton>(R.id.survey_next).apply {
			
			// Example: surveyMinAnswers 2 with one saved answer disables Next.
			this.isEnabled = (
				surveyResponses[currentPage.surveyPageId]?.surveyPageChoiceIds.orEmpty()
			).size >= currentPage.surveyMinAnswers
		}
		
		requireView().findViewById<MaterialButton>(R.id.survey_next).apply {
			// Answers can add or remove pages, so whether the current page is last, and thus
			// Submit or Next, is recomputed after each change, not only on page change.
			this.text = if (requireView().findViewById<ViewPager2>(R.id.survey_pager).currentItem == surveyPagerAdapter.itemCount-1)
			{
				strings[R.string.submit]
			} else {
				strings[R.string.next]
			}
		}
	}
	//endregion
	
	//region Lifecycle State Functions
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		view.findViewById<ConstraintLayout>(R.id.survey_root).apply {
			layoutTransition = LayoutTransition().apply {
				enableTransitionType(LayoutTransition.CHANGING)
			}
		}
		
		view.findViewById<ViewPager2>(R.id.survey_pager).apply {
			adapter = surveyPagerAdapter
			
			surveyPagerAdapter.setItems(getSurveyPagesToShow())
			// Swiping is off so pages change only through Back and Next, which keeps the
			// minimum-answers check on Next in force.
			isUserInputEnabled = false
		}
		
		view.findViewById<MaterialButton>(R.id.survey_back).onClick {
			view.findViewById<ViewPager2>(R.id.survey_pager).apply {
				// ViewPager2 clamps currentItem, so decrementing at page 0 has no effect.
				currentItem--
			}
		}
		
		view.findViewById<MaterialButton>(R.id.survey_next).onClick {
			
			// The position is read before the increment; on the last page ViewPager2 clamps the
			// new value, so an unchanged position marks the final Next press.
			val currentPagerItem = view.findViewById<ViewPager2>(R.id.survey_pager).currentItem
		
			view.findViewById<ViewPager2>(R.id.survey_pager).apply {
				currentItem++
			}
			
			// The pager could not move on, so this was the last page: submit and leave
			if (currentPagerItem == view.findViewById<ViewPager2>(R.id.survey_pager).currentItem &&
				view.findViewById<ViewPager2>(R.id.survey_pager).currentItem >= surveyPagerAdapter.itemCount-1)
			{
				// Submission runs in GlobalScope on BKG, so it is not tied to this fragment and is
				// not cancelled when navigateUp below tears down the view.
				GlobalScope.launch(context = BKG) {
				
					ClutchService.submitSurvey(
						surveyResponse = SurveyResponse(
							surveyId = args.survey.surveyId,
							surveyPages = getSurveyResponsesToSubmit()
						)
					)
				}
				
				navController.navigateUp()
			}
		}
		
		// View Pager Callback
		view.findViewById<ViewPager2>(R.id.survey_pager).registerOnPageChangeCallback(
			object: ViewPager2.OnPageChangeCallback() {
				override fun onPageSelected(position: Int) {
					view.findViewById<MaterialButton>(R.id.survey_back).apply {
						// Back is disabled on the first page, where there is nothing to go back
						// to.
						this.isEnabled = position != 0
						this.invisible(position == 0)
					}
					
					refreshNextButtonTextAndEnabledState()
				}
			}
		)
		
		// Tabs act only as a position indicator: each gets a zero-size custom view, and the tab
		// container holding it is made non-clickable and non-focusable, so tapping a tab cannot
		// skip pages past the Next check.
		TabLayoutMediator(
			view.findViewById<TabLayout>(R.id.survey_pagerTabLayout),
			view.findViewById<ViewPager2>(R.id.survey_pager),
			{ tab, _ ->
				
				// Each tab gets an empty custom view whose tab container is made non-clickable
				tab.setCustomView(
					View(context).apply {
						
						layoutParams = LinearLayout.LayoutParams(0, 0)
						
						// A newly created view is not yet laid out, so in practice the listener
						// waits for the first layout, when parent is set, then removes itself so
						// the change is applied once.
						if (ViewCompat.isLaidOut(this) && !isLayoutRequested)
						{
							(parent as? View)?.isClickable = false
							(parent as? View)?.isFocusable = false
						}
						else
						{
							addOnLayoutChangeListener(
								object: View.OnLayoutChangeListener {
									override fun onLayoutChange(
										view: View?,
										left: Int,
										top: Int,
										right: Int,
										bottom: Int,
										leftWas: Int,
										topWas: Int,
										rightWas: Int,
										bottomWas: Int
									) {
										view?.removeOnLayoutChangeListener(this)
										(parent as? View)?.isClickable = false
										(parent as? View)?.isFocusable = false
									}
								}
							)
						}
						
					}
				)
			}
		).attach()
		
		// The shared app bar from the base fragment is set not to lift on scroll for this screen.
		mainAppBar?.isLiftOnScroll = false
	}
	
	override fun onDestroyView() {
		super.onDestroyView()
	}
	
	//endregion
}
