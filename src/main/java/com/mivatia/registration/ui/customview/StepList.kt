package com.mivatia.registration.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.mivatia.registration.R
import com.mivatia.shared.util.errorColor
import com.mivatia.shared.util.textColorPrimary
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.visible

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

@Suppress("ConvertSecondaryConstructorToPrimary", "LeakingThis")
class StepList @JvmOverloads

constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr){

    private var showIndicators: Boolean = true

    private var steps = emptyList<String>()
        // Replacing the steps rebuilds every item view and resets the position to the first step.
        // An empty list leaves no views and notifies nobody.
        private set(value) {
            // Reset before rebuilding so that later setCurrentStep calls compare against index 0.
            currentStepIndex = 0

            removeAllViews()

            field = value

            _steps = field.mapIndexed { i, stepDescription ->
                StepListItem(i + 1, stepDescription)
            }

            _steps.forEach(this::addView)

            //show first step
            _steps.getOrNull(0)?.let {
                it.show(StepListItemElement.StepIndicator)
                // stepNumber is one-based, so this always notifies index 0.
                notifyStepChange(it.stepNumber - 1)
            }
        }

    private var stepChangeListeners = mutableListOf<(Int) -> Unit>()

    private fun notifyStepChange(stepIndex: Int){
        stepChangeListeners.forEach { it(stepIndex) }
    }

    private var _steps: List<StepListItem> = emptyList()

    private var currentStepIndex: Int = 0

    init{
        orientation = VERTICAL
        if(attrs != null){
            context.obtainStyledAttributes(attrs, R.styleable.StepList, 0, 0).apply {
                showIndicators = getBoolean(R.styleable.StepList_showIndicators, true)
            }.recycle()
        }

        // The layout preview shows one item in each of the four states.
        if(isInEditMode){
            steps = listOf(
                "Step 1",
                "Step 2",
                "Step 3",
                "Step 4"
            )
            _steps[0].show(StepListItemElement.StepIndicator)
            _steps[1].show(StepListItemElement.StepDoneIcon)
            _steps[2].show(StepListItemElement.StepFailedIcon)
            _steps[3].show(StepListItemElement.StepNumber)
        }
    }

    /**
     * Adds a function to be invoked whenever the selected step changes
     * the step list will invoke the function and pass the zero based index of
     * the step that is currently selected
     * @param listener the function to be invoked whenever the selected step changes.
     * @return true if the function was added to the list of listeners.
     */
    fun addStepChangeListener(listener: (Int) -> Unit): Boolean{
        return stepChangeListeners.add(listener)
    }

    /**
     * Removes a function from the list of functions to be invoked whenever the selected step changes
     * @param listener the function to be removed.
     * @return true if the function was removed.
     */
    fun removeStepChangeListener(listener: (Int) -> Unit): Boolean{
        return stepChangeListeners.remove(listener)
    }

    /**
     * Sets the steps the step list will use, and adds a single function to be invoked whenever
     * the selected step changes. By default the first step in the list is shown as the
     * selected step.
     * @param steps the list of strings representing the descriptions of the steps in this
     * list.
     * @param stepListener the function that will be invoked every time the selected step changes.
     * It is added with addStepChangeListener only if it's not null
     */
    fun init(steps: List<String>, stepListener: ((Int) -> Unit)? = null){
        // The listener is added before the steps are assigned, so it also receives the initial
        // index 0.
        stepListener?.let(this::addStepChangeListener)
        this.steps = steps
    }

    /**
     * Selects the next step
     */
    fun nextStep(): ReceiveChannel<Boolean>{
        // Unlimited capacity lets offer succeed without suspending, so the returned channel
        // already holds true once the step has changed.
        val ch = Channel<Boolean>(Channel.UNLIMITED)
        // Moving past the last step still marks the last item done and notifies listeners with an
        // index outside the list.
        setCurrentStep(currentStepIndex + 1)
        ch.offer(true)
        return ch
    }

    /**
     * Marks the current step as failed and shows its failed icon
     */
    fun failedStep(){
        // The failed setter shows the failed icon. An out-of-range index is ignored.
        _steps.getOrNull(currentStepIndex)?.failed = true
    }

    /**
     * Shows the element that corresponds to completion on all of the steps
     */
    fun allStepsCompleted(){
        // Failed must be cleared on every item first. Otherwise show(StepDoneIcon) would pick the
        // failed icon for a failed item.
        _steps.forEach {
            it.failed = false
        }
        _steps.forEach {
            it.show(StepListItemElement.StepDoneIcon)
        }
    }

    /**
     * This enum class holds indicators for the step list item when it transitions
     * from a state to another.
     */
    enum class StepListItemElement {
        /**
         * Shows the number of the step
         */
        StepNumber,

        /**
         * This indicator should mean that the user has finished the steps that correspond to
         * this item, this indicator should not be shown at the same time that the failedIndicator.
         */
        StepDoneIcon,

        /**
         * This indicator should mean that something was wrong with completing the steps for a
         * particular step item, this indicator shouldn't be used at the same time that the doneIndicator
         * is being used.
         */
        StepFailedIcon,

        /**
         * This indicator means the step is in progress, it shouldn't be shown at the same
         * time that either of the two mentioned above.
         */
        StepIndicator
    }

    /**
     * Sets the current step, the selected step will now contain
     * an indicator that the item is in progress, the item right before
     * this new index will be shown as completed.
     * @param stepIndex zero based index of the new step.
     */
    fun setCurrentStep(stepIndex: Int){

        // The same index returns without notifying. After the steps are set, setCurrentStep(0)
        // does nothing.
        if(currentStepIndex == stepIndex){
            return//already at step
        }

        currentStepIndex = stepIndex

        // For index 0 this is getOrNull(-1), which gives null. Going back, for example from 3 to
        // 1, marks step 0 done and step 1 in progress. Steps 2 and 3 keep their look.
        val previousStep = _steps.getOrNull(currentStepIndex - 1)
        val currentStep = _steps.getOrNull(currentStepIndex)

        // Clearing failed first makes the done icon, not the failed icon, appear. It also restores
        // the normal text color.
        previousStep?.failed = false
        previousStep?.show(StepListItemElement.StepDoneIcon)
        currentStep?.show(StepListItemElement.StepIndicator)

        notifyStepChange(currentStepIndex)
    }

    inner class StepListItem(
        val stepNumber: Int,
        description: String
    )
    : FrameLayout(context){

        /**
         * The flag is stored before show runs, because show reads it to pick the text color and
         * the icon.
         */
        var failed: Boolean = false
            set(value){
                field = value
                if(field){
                    show(StepListItemElement.StepFailedIcon)
                } else {
                    show(StepListItemElement.StepIndicator)
                }
            }

        init {
             addView(LayoutInflater.from(context).inflate(R.layout.step_list_step_item, this, false))

            findViewById<TextView>(R.id.stepList_stepDescription).apply {
                text = description
            }

            findViewById<TextView>(R.id.stepList_stepNumber).apply {
                // Step 1 shows as "1.".
                text = "$stepNumber."
            }

            val transitionSet = AutoTransition().apply {
                setDuration(1000)
            }

            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.stepList_stepRootView), transitionSet)
        }

        /**
         * Exactly one of the four views is visible after this call.
         */
        fun show(stepElement: StepListItemElement){

            findViewById<ImageView>(R.id.stepList_stepDoneIcon).gone()
            findViewById<TextView>(R.id.stepList_stepNumber).gone()
            findViewById<ProgressBar>(R.id.stepList_stepIndicator).gone()
            findViewById<ImageView>(R.id.stepList_stepFailedIcon).gone()

            findViewById<TextView>(R.id.stepList_stepDescription).apply {
                setTextColor(when(failed){
                    true -> context.errorColor
                    else -> context.textColorPrimary
                })
            }

            val viewToShow: View = when(stepElement){
                StepListItemElement.StepNumber -> findViewById<TextView>(R.id.stepList_stepNumber)
                // A failed item asked to show done shows the failed icon instead.
                StepListItemElement.StepDoneIcon -> when(failed){
                    true -> findViewById<ImageView>(R.id.stepList_stepFailedIcon)
                    else -> findViewById<ImageView>(R.id.stepList_stepDoneIcon)
                }
                // With indicators turned off, the number stands in for the progress bar.
                StepListItemElement.StepIndicator -> when(showIndicators){
                    true -> findViewById<ProgressBar>(R.id.stepList_stepIndicator)
                    else -> findViewById<TextView>(R.id.stepList_stepNumber)
                }
                StepListItemElement.StepFailedIcon -> findViewById<ImageView>(R.id.stepList_stepFailedIcon)
            }

            viewToShow.visible()

            findViewById<TextView>(R.id.stepList_stepDescription).apply {
                isEnabled = true
            }
        }
    }
}
