/*
 * Builds navigation requests for a fixed set of global actions, each as a NavDirections value.
 * Each companion factory wraps its parameters in a private data class whose getActionId names the
 * action and whose getArguments packs the properties into a Bundle, keyed by property name.
 * Strings go in directly, while model objects are routed through Parcelable or Serializable after
 * a runtime type check on their class. Two factories carry no arguments and return
 * ActionOnlyNavDirections instead. No state is shared between instances, so each factory call
 * builds a fresh, independent request.
 */
package com.mivatia.clutch

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.mivatia.clutch.rewrite.data.models.DocumentAgreement
import com.mivatia.clutch.rewrite.data.models.MvsBooking
import com.mivatia.clutch.rewrite.data.models.PastBooking
import com.mivatia.clutch.rewrite.data.models.PreRegistration.SingleVinListing
import com.mivatia.clutch.rewrite.data.models.Survey
import com.mivatia.clutch.rewrite.data.models.SvsBooking
import com.mivatia.clutch.rewrite.data.models.YourGarageVehicle
import com.mivatia.registration.data.ProductType
import com.mivatia.registration.data.RegistrationDataStore.ExtraRegistrationData
import java.io.Serializable

/**
 * The private constructor stops the outer class from being instantiated, so only the companion
 * factories can be called. They return the private action classes typed as the NavDirections
 * interface.
 */
class MainNavGraphDirections private constructor() {
  /**
   * Both link fields default to null. Because they are data class properties, two instances with
   * equal linkType and linkId compare equal and hash the same.
   */
  private data class ActionGlobalGarageFragment(
    public val linkType: String? = null,
    public val linkId: String? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_garageFragment

    /**
     * Both keys are written even when a value is null, so the bundle always holds these two
     * entries. A receiver must read the keys "linkType" and "linkId" exactly as spelled here.
     */
    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("linkType", this.linkType)
        result.putString("linkId", this.linkId)
        return result
      }
  }

  /**
   * The vehicle is required and has no default, so unlike the link-based actions this one can't be
   * built without a YourGarageVehicle.
   */
  private data class ActionGlobalGarageVehicleDetailsFragment(
    public val vehicle: YourGarageVehicle
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_garageVehicleDetailsFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The type test runs on the class at run time, and Parcelable is tried first, so a model
        // implementing both interfaces is stored as a Parcelable. The cast in each branch only
        // runs after its check has passed.
        if (Parcelable::class.java.isAssignableFrom(YourGarageVehicle::class.java)) {
          result.putParcelable("vehicle", this.vehicle as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(YourGarageVehicle::class.java)) {
          result.putSerializable("vehicle", this.vehicle as Serializable)
        } else {
          // This is reached only when the model implements neither interface. Java enums implement
          // Serializable, so an enum model takes the second branch and never lands here. The
          // exception surfaces when getArguments runs, not when the direction is built.
          throw UnsupportedOperationException(YourGarageVehicle::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionGlobalBookingsFragment(
    public val linkType: String? = null,
    public val linkId: String? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_bookingsFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("linkType", this.linkType)
        result.putString("linkId", this.linkId)
        return result
      }
  }

  /**
   * All three fields are optional, so the modal can be requested with a link pair, with a booking
   * object, with both, or with nothing.
   */
  private data class ActionGlobalBookingDetailModal(
    public val linkType: String? = null,
    public val linkId: String? = null,
    public val booking: MvsBooking? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_bookingDetailModal

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("linkType", this.linkType)
        result.putString("linkId", this.linkId)
        // This nullable booking has no throwing else branch, so if MvsBooking implemented neither
        // interface the key would simply be absent. When booking is null, the nullable cast passes
        // and the null is handed to the bundle.
        if (Parcelable::class.java.isAssignableFrom(MvsBooking::class.java)) {
          result.putParcelable("booking", this.booking as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(MvsBooking::class.java)) {
          result.putSerializable("booking", this.booking as Serializable?)
        }
        return result
      }
  }

  private data class ActionGlobalLandingActivity(
    public val initialDestination: Int = 0,
    public val extraRegistrationData: ExtraRegistrationData? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_landingActivity

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // The int is always written, so a receiver sees 0 when the caller relied on the default.
        // For example, actionGlobalLandingActivity() yields initialDestination 0 and a null
        // extraRegistrationData.
        result.putInt("initialDestination", this.initialDestination)
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          // Unlike the Serializable branch below, this putParcelable call passes the property with
          // no cast. That only type-checks if ExtraRegistrationData is a Parcelable subtype.
          result.putParcelable("extraRegistrationData", this.extraRegistrationData)
        } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putSerializable("extraRegistrationData",
              this.extraRegistrationData as Serializable?)
        }
        return result
      }
  }

  /**
   * The document is required. It uses the same Parcelable-then-Serializable selection and throws
   * from getArguments if DocumentAgreement implements neither interface.
   */
  private data class ActionGlobalAgreeToDocumentModal(
    public val document: DocumentAgreement
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_agreeToDocumentModal

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DocumentAgreement::class.java)) {
          result.putParcelable("document", this.document as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DocumentAgreement::class.java)) {
          result.putSerializable("document", this.document as Serializable)
        } else {
          throw UnsupportedOperationException(DocumentAgreement::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * One required Survey is stored under the key "survey", chosen by the same interface check as
   * the other required model arguments.
   */
  private data class ActionGlobalSurveyPromptModal(
    public val survey: Survey
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_surveyPromptModal

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(Survey::class.java)) {
          result.putParcelable("survey", this.survey as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Survey::class.java)) {
          result.putSerializable("survey", this.survey as Serializable)
        } else {
          throw UnsupportedOperationException(Survey::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionGlobalFirstBookingActivity(
    public val productType: ProductType
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_firstBookingActivity

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        // An enum ProductType that does not implement Parcelable fails this test and is stored
        // through putSerializable instead.
        if (Parcelable::class.java.isAssignableFrom(ProductType::class.java)) {
          result.putParcelable("productType", this.productType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ProductType::class.java)) {
          result.putSerializable("productType", this.productType as Serializable)
        } else {
          throw UnsupportedOperationException(ProductType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * This uses the same key as the landing action, but here the registration data is non-null. A
   * request for this action therefore always carries the data, or getArguments throws if the type
   * can't be stored.
   */
  private data class ActionGlobalMvsChooseAPlanFragment(
    public val extraRegistrationData: ExtraRegistrationData
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_mvsChooseAPlanFragment

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putParcelable("extraRegistrationData", this.extraRegistrationData as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ExtraRegistrationData::class.java)) {
          result.putSerializable("extraRegistrationData", this.extraRegistrationData as
              Serializable)
        } else {
          throw UnsupportedOperationException(ExtraRegistrationData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * documentType is nullable but has no default, so callers must pass it explicitly, even when it
   * is null.
   */
  private data class ActionGlobalUploadDocumentFragment(
    public val documentType: String?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_uploadDocumentFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("documentType", this.documentType)
        return result
      }
  }

  /**
   * The single PastBooking is stored under "pastBooking", using the same interface selection and
   * the same rule of throwing when neither interface applies.
   */
  private data class ActionGlobalRatePastBookings(
    public val pastBooking: PastBooking
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_ratePastBookings

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(PastBooking::class.java)) {
          result.putParcelable("pastBooking", this.pastBooking as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(PastBooking::class.java)) {
          result.putSerializable("pastBooking", this.pastBooking as Serializable)
        } else {
          throw UnsupportedOperationException(PastBooking::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Only a string id is carried. Leaving preRegistrationId at its default still writes the key,
   * with a null value.
   */
  private data class ActionGlobalOdr(
    public val preRegistrationId: String? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_odr

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("preRegistrationId", this.preRegistrationId)
        return result
      }
  }

  /**
   * Both arguments are optional. The listing goes through a nullable interface check with no
   * throwing branch, like the booking detail modal.
   */
  private data class ActionGlobalSinglevin(
    public val preRegistrationId: String? = null,
    public val singleVinListing: SingleVinListing? = null
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_singlevin

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("preRegistrationId", this.preRegistrationId)
        if (Parcelable::class.java.isAssignableFrom(SingleVinListing::class.java)) {
          // As in the landing action, the listing is passed with no cast, which only type-checks
          // when SingleVinListing is a Parcelable subtype.
          result.putParcelable("singleVinListing", this.singleVinListing)
        } else if (Serializable::class.java.isAssignableFrom(SingleVinListing::class.java)) {
          result.putSerializable("singleVinListing", this.singleVinListing as Serializable?)
        }
        return result
      }
  }

  /**
   * This has the same shape as the SVS view action below: a nullable, non-defaulted bookingId
   * stored under "bookingId". Instances of the two classes are never equal, even with the same id,
   * because data class equality also compares the class.
   */
  private data class ActionGlobalOdrViewBookingFragment(
    public val bookingId: String?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_odrViewBookingFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("bookingId", this.bookingId)
        return result
      }
  }

  private data class ActionGlobalSvsViewBookingFragment(
    public val bookingId: String?
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_svsViewBookingFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("bookingId", this.bookingId)
        return result
      }
  }

  /**
   * The SvsBooking is required and uses the key "booking", the same key the booking detail modal
   * uses for an MvsBooking. The key alone therefore doesn't tell a reader which model type it
   * holds.
   */
  private data class ActionGlobalSvsEditBookingModal(
    public val booking: SvsBooking
  ) : NavDirections {
    public override fun getActionId(): Int = R.id.action_global_svsEditBookingModal

    @Suppress("CAST_NEVER_SUCCEEDS")
    public override fun getArguments(): Bundle {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(SvsBooking::class.java)) {
          result.putParcelable("booking", this.booking as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SvsBooking::class.java)) {
          result.putSerializable("booking", this.booking as Serializable)
        } else {
          throw UnsupportedOperationException(SvsBooking::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Each factory forwards its parameters unchanged and repeats the defaults of its matching class.
   * Omitting an argument here gives the same request as omitting it in the constructor.
   */
  public companion object {
    public fun actionGlobalGarageFragment(linkType: String? = null, linkId: String? = null):
        NavDirections = ActionGlobalGarageFragment(linkType, linkId)

    public fun actionGlobalGarageVehicleDetailsFragment(vehicle: YourGarageVehicle): NavDirections =
        ActionGlobalGarageVehicleDetailsFragment(vehicle)

    /**
     * ActionOnlyNavDirections carries only the action id with an empty argument bundle, so this
     * pop action passes no data.
     */
    public fun actionNavigationHomePop(): NavDirections =
        ActionOnlyNavDirections(R.id.action_navigation_home_pop)

    public fun actionGlobalBookingsFragment(linkType: String? = null, linkId: String? = null):
        NavDirections = ActionGlobalBookingsFragment(linkType, linkId)

    public fun actionGlobalBookingDetailModal(
      linkType: String? = null,
      linkId: String? = null,
      booking: MvsBooking? = null,
    ): NavDirections = ActionGlobalBookingDetailModal(linkType, linkId, booking)

    /**
     * Calling this with no arguments gives initialDestination 0 and no registration data. Any
     * other int is passed through untouched.
     */
    public fun actionGlobalLandingActivity(initialDestination: Int = 0,
        extraRegistrationData: ExtraRegistrationData? = null): NavDirections =
        ActionGlobalLandingActivity(initialDestination, extraRegistrationData)

    public fun actionGlobalAgreeToDocumentModal(document: DocumentAgreement): NavDirections =
        ActionGlobalAgreeToDocumentModal(document)

    public fun actionGlobalSurveyPromptModal(survey: Survey): NavDirections =
        ActionGlobalSurveyPromptModal(survey)

    public fun actionGlobalFirstBookingActivity(productType: ProductType): NavDirections =
        ActionGlobalFirstBookingActivity(productType)

    public fun actionGlobalMvsChooseAPlanFragment(extraRegistrationData: ExtraRegistrationData):
        NavDirections = ActionGlobalMvsChooseAPlanFragment(extraRegistrationData)

    public fun actionGlobalUploadDocumentFragment(documentType: String?): NavDirections =
        ActionGlobalUploadDocumentFragment(documentType)

    public fun actionGlobalRatePastBookings(pastBooking: PastBooking): NavDirections =
        ActionGlobalRatePastBookings(pastBooking)

    /**
     * This action takes no arguments, unlike actionGlobalSinglevin below, which can carry an id
     * and a listing.
     */
    public fun actionGlobalSingleVinProductDetailsFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_global_singleVinProductDetailsFragment)

    public fun actionGlobalOdr(preRegistrationId: String? = null): NavDirections =
        ActionGlobalOdr(preRegistrationId)

    /**
     * The two parameters are independent. Passing only the listing still leaves the
     * "preRegistrationId" key present, with a null value.
     */
    public fun actionGlobalSinglevin(preRegistrationId: String? = null,
        singleVinListing: SingleVinListing? = null): NavDirections =
        ActionGlobalSinglevin(preRegistrationId, singleVinListing)

    public fun actionGlobalOdrViewBookingFragment(bookingId: String?): NavDirections =
        ActionGlobalOdrViewBookingFragment(bookingId)

    public fun actionGlobalSvsViewBookingFragment(bookingId: String?): NavDirections =
        ActionGlobalSvsViewBookingFragment(bookingId)

    /**
     * A non-null SvsBooking is required here. The check that its type can be stored is deferred
     * until getArguments is called on the returned direction.
     */
    public fun actionGlobalSvsEditBookingModal(booking: SvsBooking): NavDirections =
        ActionGlobalSvsEditBookingModal(booking)
  }
}
