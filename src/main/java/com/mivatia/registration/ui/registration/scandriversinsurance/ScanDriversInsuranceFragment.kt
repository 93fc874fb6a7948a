/*
 * Collects a driver's insurance details (insurer, policy number, named insured, issue and expiry
 * dates) and optional front and back photos, then saves them through an insurance object taken
 * from an activity-scoped view model. When the view is created, a coroutine loads the current
 * insurance with a 5000 ms timeout, fills the form from it, and keeps the document id so the next
 * submit carries it. Dates and picked bitmaps live in the fragment's own view model, and the date
 * fields write epoch millis into it. The submit button builds a DriversInsurance from the fields
 * and those millis and passes it to the form helper, whose onFormValidDoSubmit saves it and then
 * either leaves the screen or shows a snackbar.
 */
package com.mivatia.registration.ui.registration.scandriversinsurance

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import com.mivatia.registration.R
import com.mivatia.registration.ui.misc.RegistrationInjectionViewModel
import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.shared.ui.base.BaseFragment
import com.mivatia.shared.util.FormSubmissionHelper
import com.mivatia.shared.util.PhotoPickerHelper
import com.mivatia.shared.util.UI
import com.mivatia.shared.util.suspendWithMinTime
import com.mivatia.shared.util.extensions.asRequestCode
import com.mivatia.shared.util.extensions.debugOnly
import com.mivatia.shared.util.extensions.hideKeyboard
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.onLongClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.plusAssign
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.standard
import com.mivatia.shared.util.extensions.text
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputLayout
import kotlinx.android.synthetic.main.fragment_scan_drivers_insurance.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

class ScanDriversInsuranceFragment : BaseFragment(R.layout.fragment_scan_drivers_insurance) {
  private val viewModel by viewModels<ScanDriversInsuranceViewModel>()

  /**
   * Looked up on first access rather than at construction, because the activity-scoped view model
   * can only be reached once the fragment is attached.
   */
  private val injection by lazy {
    activityViewModels<RegistrationInjectionViewModel>().value.insurance
  }

  /**
   * The request code is derived from the view id, so each result is stored on the matching side in
   * the view model; both pickers' checked state is then refreshed.
   */
  override val photoPickerHelper: PhotoPickerHelper by with(PhotoPickerHelper) { photoPickerHelper { requestCode, bitmap ->
    when (requestCode) {
      R.id.scanDriversInsurance_front.asRequestCode() -> viewModel.frontImage = bitmap
      R.id.scanDriversInsurance_back.asRequestCode() -> viewModel.backImage = bitmap
    }
    updateImagePickerViewsCheckedState()
  } }
  
  /**
   * Every property is a getter, so the synthetic view lookups run at call time against the current
   * view and not when the fragment is constructed.
   */
  private val formSubmissionHelper = object : FormSubmissionHelper<DriversInsurance> {
    override val activityIndicator: ProgressBar?
      get() = injection.progressIndicator
    
    override val additionalViewsToDisable: List<View>
      get() = listOf(
        scanDriversInsurance_submit,
        scanDriversInsurance_front,
        scanDriversInsurance_back
      )
    
    override val requiredFields: List<TextInputLayout>
      get() = listOf(
        scanDriversInsurance_insurer,
        scanDriversInsurance_policyNumber,
        scanDriversInsurance_namedInsured,
        scanDriversInsurance_expires,
        scanDriversInsurance_issued
      )
    
    override fun onFormValidDoSubmit(args: DriversInsurance, onFailure: () -> Unit) {
      launch {
        suspendWithMinTime {
          val frontImage = viewModel.frontImage?.let { DriversInsurance.Image.Front(it) }
          val backImage = viewModel.backImage?.let { DriversInsurance.Image.Back(it) }
          
          // Only sides picked in this session are sent: listOfNotNull drops a missing bitmap, so
          // the array holds zero, one or two images.
          val (didSave, message) = injection.saveNewInsuranceData(args, listOfNotNull(frontImage, backImage).toTypedArray())
          if (didSave) {
            // Any exception thrown while leaving the screen is swallowed and the save still counts
            // as done.
            runCatching { injection.leaveScreen() }
          } else {
            onFailure()
            // The snackbar is a view operation, so it is posted on the UI context.
            withContext(UI) {
              scanDriversInsurance_title.snackbar(
                message.orElse(lazyString { R.string.oops_something_went_wrong_please_try_again })
              )
            }
          }
        }
      }
    }
  }
  
  /**
   * A null argument changes nothing, which is the case when loading timed out in onViewCreated.
   */
  private fun applyValuesToUi(insurance: DriversInsurance?) {
    insurance ?: return
    // Kept so that a later submit or debug fill sends this id and not a null one.
    viewModel.currentInsuranceDocumentId = insurance.id
    scanDriversInsurance_policyNumber.text = insurance.policyNumber
    scanDriversInsurance_insurer.text = insurance.insurer
    scanDriversInsurance_namedInsured.text = insurance.namedInsured
    // Dates are stored as epoch millis, the form that the date pickers and the submit handler both
    // read back.
    viewModel.issued += insurance.issueDate?.millis
    viewModel.expires += insurance.expirationDate?.millis
    viewModel.hasFrontImage = insurance.hasFrontImage
    viewModel.hasBackImage = insurance.hasBackImage
    updateImagePickerViewsCheckedState()
  }

  /**
   * Does nothing for a null layout. Otherwise opens a date picker when the field gains focus or
   * when the field or layout is clicked, and writes the chosen millis into data.
   */
  private fun setUpDatePicker(
    layout: TextInputLayout?,
    data: MutableLiveData<Long>,
    minDate: LocalDate? = null,
    maxDate: LocalDate? = null,
  ) {
    layout ?: return
    // Without a stored value the picker opens on today's UTC midnight, in millis.
    val showPickerAndHideKeyboard = {
      val current = data.value ?: LocalDate.now(DateTimeZone.UTC).toDateTimeAtStartOfDay(DateTimeZone.UTC).toDate().time
      val pickerBuilder = MaterialDatePicker.Builder.datePicker().apply {
        setSelection(current)
        // The current selection and the optional min and max dates shape the calendar's allowed
        // range.
        setCalendarConstraints(CalendarConstraints.Builder().standard(current, minDate, maxDate).build())
      }
      
      pickerBuilder.build().apply {
        // Focus is cleared on dismiss and on confirm, so the next focus on the field opens the
        // picker again.
        addOnDismissListener { layout.clearFocus() }
        addOnPositiveButtonClickListener {
          data += it
          layout.clearFocus()
        }
        showNow(this@ScanDriversInsuranceFragment.childFragmentManager, null)
      }
    }
    
    layout.editText?.let {
      // Reacts only to gaining focus; losing focus does nothing.
      it.setOnFocusChangeListener { _, newValue -> if (newValue) showPickerAndHideKeyboard.invoke() }
      it.onClick { showPickerAndHideKeyboard.invoke() }
    }
    layout.onClick { showPickerAndHideKeyboard.invoke() }
  }
  
  private fun updateImagePickerViewsCheckedState() {
    scanDriversInsurance_front.isChecked = viewModel.hasFrontImage
    scanDriversInsurance_back.isChecked = viewModel.hasBackImage
  }
  
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    launch {
      // Disables the form only if loading takes longer than 100 ms, so a fast load causes no
      // flicker.
      val disableUi = launch {
        delay(100)
        formSubmissionHelper.setUiIsEnabled(false)
      }
      // Past 5000 ms this gives null, so the form is re-enabled and its fields are left as they are.
      val currentInsurance = withTimeoutOrNull(5000) { injection.getCurrentInsuranceData() }
      // Cancels the pending disable, then always re-enables, which also undoes a disable that has
      // already run.
      disableUi.cancel()
      formSubmissionHelper.setUiIsEnabled(true)
      applyValuesToUi(currentInsurance)
    }
    
    scanDriversInsurance_submit.onClick { val v = this
      v.hideKeyboard()
      val id = viewModel.currentInsuranceDocumentId.orNull()
      val policyNumber = scanDriversInsurance_policyNumber.text
      val insurer = scanDriversInsurance_insurer.text
      val namedInsured = scanDriversInsurance_namedInsured.text
      val insurance = DriversInsurance(id, policyNumber, insurer, namedInsured).apply {
        // Each stored millis value becomes a UTC DateTime; a date never picked stays null.
        issueDate = viewModel.issued.value?.let { DateTime(it, DateTimeZone.UTC) }
        expirationDate = viewModel.expires.value?.let { DateTime(it, DateTimeZone.UTC) }
      }
      formSubmissionHelper.submit(insurance)
    }
  
    scanDriversInsurance_title.setTextOrGone(injection.titleText)
    scanDriversInsurance_prompt.setTextOrGone(injection.subtitleText)
    
    scanDriversInsurance_issued.bindTo(viewModel.issuedText)
    scanDriversInsurance_expires.bindTo(viewModel.expiresText)
    
    scanDriversInsurance_submit.text = injection.submitButtonText.orElse(lazyString { R.string.submit })
    
    // long-press to auto-fill test data
    context.debugOnly {
      // In debug builds only, a long press fills the form with a random 10-digit policy number, an
      // issue date of now and an expiry one year later.
      scanDriversInsurance_title.onLongClick {
        val id = viewModel.currentInsuranceDocumentId.orNull()
        val insurance = DriversInsurance(id, (1..10).map { ('0'..'9').random() }.joinToString(""), "State Farm", "John Smith").apply {
          issueDate = DateTime.now(DateTimeZone.UTC)
          expirationDate = DateTime.now(DateTimeZone.UTC).plusYears(1)
        }
        applyValuesToUi(insurance)
      }
    }
    
    scanDriversInsurance_front.photoPickerHelper = photoPickerHelper
    scanDriversInsurance_back.photoPickerHelper = photoPickerHelper
    
    // The issue date cannot be after today and the expiry date cannot be before today, both
    // counted in UTC.
    setUpDatePicker(scanDriversInsurance_issued, viewModel.issued, maxDate = LocalDate.now(DateTimeZone.UTC))
    setUpDatePicker(scanDriversInsurance_expires, viewModel.expires, minDate = LocalDate.now(DateTimeZone.UTC))
  }
  
  override fun onDestroyView() {
    super.onDestroyView()
  }
  
}
