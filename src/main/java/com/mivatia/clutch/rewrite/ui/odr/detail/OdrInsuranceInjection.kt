package com.mivatia.clutch.rewrite.ui.odr.detail

import android.widget.ProgressBar
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.registration.ui.misc.injection.DriversInsurance
import com.mivatia.registration.ui.misc.injection.InsuranceInjection
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.lazyString

/**
 * Connects the insurance scan flow to the product detail fragment. Results pair a success flag
 * with an optional user-facing message. A null message on failure means no specific text is given.
 */
class OdrInsuranceInjection(private val fragment: OdrProductDetailFragment) : InsuranceInjection {

  //**********************************************************************************************
  //region Properties

  // Messages
  private val imageUploadErrorMessage by fragment.lazyString { R.string.an_error_occurred_while_uploading_the_image }
  /**
   * False marks failure. The message is read from resources only when first used.
   */
  private val missingFrontImageError: Pair<Boolean, String> by lazy {
    false to fragment.strings[R.string.please_take_a_picture_of_the_front_of_the_insurance_card]
  }

  //endregion Properties

  //**********************************************************************************************
  //region Interface Implementations

  override suspend fun saveNewInsuranceData(insurance: DriversInsurance, images: Array<DriversInsurance.Image>): Pair<Boolean, String?> {
    // Create the insurance document with the insurance data POJO
    val result = ClutchService.createOrUpdateInsuranceDocument(insurance)

    // Did the overall request fail?
    if (!result.success) return false to null

    // The Id for the image uploads
    val id = result.data?.id ?: return false to null

    // Be sure there is at least a front image
    val frontImages = images.filter { it is DriversInsurance.Image.Front }
    // This check runs after the document request, so a missing front image returns an error
    // without uploading any image.
    if (frontImages.isEmpty())
      return missingFrontImageError

    // Every image is uploaded, even after an earlier upload fails, because map does not stop
    // early.
    val apiCalls = images.map { ClutchService.addInsuranceDocumentImage(id, it) }

    // Did any of the image calls fail???
    val successful = apiCalls.all { it.success }

    // No? return success
    if (successful) return true to null

    // Uploads that succeeded before a failure are not undone here.
    return false to imageUploadErrorMessage
  }

  override val progressIndicator: ProgressBar?
    get() = fragment.mainAppBarProgressBar

  override val titleText: String?
    get() = fragment.strings[R.string.title_scan_insurance]

  override val subtitleText: String
    get() = fragment.strings[R.string.scan_drivers_insurance_subtitle]

  override fun leaveScreen() {
    fragment.apply { navController.navigateUp() }
  }

  //endregion Interface Implementations
}
