/*
 * Shows the user's referral package and lets them share it as plain text or send it by SMS to a
 * picked contact. Once the view model's referral package arrives, the views are filled and the
 * buttons are wired up. The refer-contact button asks for READ_CONTACTS and opens the contact
 * picker. The picker result is turned into a name and an E.164 number, and sendReferral then
 * starts an SMS or chooser activity. When that activity returns, a stored contact is reported to
 * ClutchService and the package is refreshed. The contactReferred field carries the contact from
 * sendReferral to that later result.
 */
package com.mivatia.clutch.rewrite.ui.account.referral

import android.Manifest
import android.animation.LayoutTransition
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.data.models.ReferralContact
import com.mivatia.clutch.rewrite.data.models.ReferralPackage
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseMainFragment
import com.mivatia.clutch.rewrite.util.delayedInit
import com.mivatia.clutch.util.ClientPreferences
import com.mivatia.registration.util.extensions.navigateSafely
import com.mivatia.shared.data.`finally`
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.extensions.checkPermissions
import com.mivatia.shared.util.extensions.formattedStrings
import com.mivatia.shared.util.extensions.gone
import com.mivatia.shared.util.extensions.hasNullValue
import com.mivatia.shared.util.extensions.isNotNullOrEmpty
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.orElse
import com.mivatia.shared.util.extensions.addToClipboard
import com.mivatia.shared.util.extensions.setTextOrGone
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.strings
import com.mivatia.shared.util.extensions.visible
import com.google.android.material.button.MaterialButton
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReferralFragment : BaseMainFragment(R.layout.fragment_referral) {
    companion object {
        /**
         * Both request codes are matched in onActivityResult to tell the share result from the
         * contact-picker result, so they must stay distinct.
         */
        private const val CODE_REFER_CONTACT = 1001
        private const val CODE_PICK_CONTACT = 1002
    }

    override val logTag = "ReferFriend"

    /**
     * Set on every sendReferral call, including to null for a plain share, so only a
     * contact-targeted send is reported back when its activity returns.
     */
    private var contactReferred: ReferralContact? = null

    private val sendString: String by lazyString { R.string.send }

    /**
     * The customer's country calling code, used below to choose the default region for parsing
     * picked phone numbers.
     */
    private val primaryCountryCode: String? by delayedInit { ClutchService.primaryCustomerCountryCode() }

    /**
     * A null package ends the call at once, and contactReferred is then left as it was.
     */
    private fun sendReferral(rp: ReferralPackage?, contactReferred: ReferralContact? = null) {
        rp ?: return
        this.contactReferred = contactReferred
        // The referral link is appended after a blank line unless it is empty or shareText already
        // starts with "http". For example, shareText "Join" with link L gives "Join\n\nL".
        val message = rp.shareText +
                if (rp.referralLink.isNotNullOrEmpty() && !rp.shareText.startsWith("http")) "\n\n${rp.referralLink}" else ""
        // A contact with a phone number gets an SMSTO intent carrying sms_body. Any other case
        // opens a text/plain chooser whose subject is formatted with the rooftop name.
        startActivityForResult(
            if (contactReferred != null && contactReferred.phoneNumber.isNotNullOrEmpty()) {
                Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("sms", contactReferred.phoneNumber, null)
                )
                    .putExtra("sms_body", message)
            } else {
                Intent.createChooser(
                    Intent()
                        .setType("text/plain")
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TEXT, message)
                        .putExtra(
                            Intent.EXTRA_SUBJECT,
                            context.formattedStrings[R.string.share_subject](ClientPreferences.rooftopName)
                        ),
                    sendString
                )
            }, CODE_REFER_CONTACT
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            CODE_REFER_CONTACT -> {
                // This only runs after a contact send. A plain chooser share leaves
                // contactReferred null, so nothing is reported for it.
                contactReferred?.also {
                    showAppBarProgress()
                    // The service call runs on the BKG dispatcher. Views are looked up through the
                    // nullable view, so a destroyed view just skips the snackbar.
                    GlobalScope.launch(BKG) {
                        ClutchService.contactReferred(it)
                            .onSuccess {
                                view?.findViewById<ConstraintLayout>(R.id.referral_root)
                                    ?.snackbar(context.formattedStrings[R.string.thanks_sharing](ClientPreferences.rooftopName))
                            }
                            .onFailureWithMessage {
                                view?.findViewById<ConstraintLayout>(R.id.referral_root)
                                    ?.snackbar(it.orElse(strings[R.string.oops_something_went_wrong_please_try_again]))
                            }
                            .`finally` { showAppBarProgress(false) }
                        // Refreshes the package after the report chain, so the page picks up any
                        // changed referral data.
                        viewModel.referralPackage.refreshData()
                    }
                }
            }
            CODE_PICK_CONTACT -> {
                // A cancelled picker returns here without starting any share.
                if (resultCode != Activity.RESULT_OK) return
                var contact: ReferralContact? = null
                context
                    ?.contentResolver
                    ?.apply {
                        // If the picker returned no URI, the whole handler returns, so
                        // sendReferral is not reached.
                        query(data?.data ?: return, null, null, null, null)
                            ?.use { cursor ->
                                cursor.moveToFirst()
                                try {
                                    // The PhoneNumberUtil instance is fetched only when the region
                                    // or parse step first needs it.
                                    val phoneNumberUtil by lazy { PhoneNumberUtil.getInstance() }
                                    // Default region for parsing comes from the customer's country calling code
                                    val region = try {
                                        // The leading plus is stripped and the rest read as an
                                        // int, falling back to 1 when the code is null or not
                                        // numeric. For example, "+44" becomes 44, and its region
                                        // code becomes the default for parsing. A lookup failure
                                        // gives a null region.
                                        phoneNumberUtil
                                            .getRegionCodeForCountryCode(
                                                primaryCountryCode?.trimStart('+')
                                                    ?.toIntOrNull()
                                                    ?: 1
                                            )
                                    } catch (t: Throwable) {
                                        null
                                    }
                                    val column =
                                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                    // The !! on the name, the parse result and the E.164 string
                                    // turns any missing value into an exception. That exception is
                                    // caught below and leaves contact null.
                                    val name =
                                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))!!
                                    // Parse errors become null, and the following !! turns that
                                    // into a throw into the outer catch.
                                    val number = (try {
                                        phoneNumberUtil.parse(
                                            cursor.getString(column),
                                            region
                                        )
                                    } catch (t: Throwable) {
                                        null
                                    })!!
                                    val E164 = try {
                                        phoneNumberUtil.format(
                                            number,
                                            PhoneNumberUtil.PhoneNumberFormat.E164
                                        )
                                    } catch (t: Throwable) {
                                        null
                                    }

                                    // Only reached when name, number and formatting all succeeded.
                                    // A contact is therefore never built with a partial number.
                                    contact = ReferralContact(name, E164!!)
                                } catch (e: Exception) {
                                    e(e)
                                }
                            }
                    }
                // Runs whether or not parsing succeeded. A null contact falls back to the chooser
                // share instead of an SMS.
                sendReferral(viewModel.referralPackage.value, contact)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Progress stays visible while the package has no value yet, and the watcher below hides
        // it once a value arrives.
        showAppBarProgress(viewModel.referralPackage.hasNullValue())
        viewModel.referralPackage.watch { rp ->
            showAppBarProgress(false)
            if (rp != null) {
                // Animating CHANGING transitions makes layout changes in the root animate, such as
                // the subtext appearing or disappearing.
                requireView().findViewById<ConstraintLayout>(R.id.referral_root).layoutTransition =
                    LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }

                requireView().findViewById<TextView>(R.id.referral_text).text = rp.text
                requireView().findViewById<TextView>(R.id.referral_subText)
                    .setTextOrGone(rp.subText)
                requireView().findViewById<MaterialButton>(R.id.referral_copyReferralCode).apply {
                    text = rp.referralCode
                }

                // The warning's visibility is tied to whether READ_CONTACTS is already granted at
                // the moment the package is shown.
                requireView().findViewById<TextView>(R.id.referral_referContactWarning)
                    .gone(
                        checkPermissions(context, Manifest.permission.READ_CONTACTS)
                    )
                requireView().findViewById<Button>(R.id.referral_referContact).onClick {
                    // The picker is launched with the phone content type, so the returned row
                    // carries the Phone.NUMBER column that is read in onActivityResult.
                    withPermissions(Manifest.permission.READ_CONTACTS) {
                        this@ReferralFragment.startActivityForResult(
                            Intent(
                                Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI
                            ).setType(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
                            ),
                            CODE_PICK_CONTACT
                        )
                    }
                }
                requireView().findViewById<MaterialButton>(R.id.referral_copyReferralCode)
                    .onClick {
                        // The snackbar is shown only when addToClipboard reports success for the
                        // referral link.
                        if (rp.referralLink.addToClipboard(context)) {
                            this.snackbar(R.string.personal_link_copied)
                        }
                    }
                requireView().findViewById<MaterialButton>(R.id.referral_shareReferralCode)
                    .onClick { sendReferral(rp) }

                requireView().findViewById<Button>(R.id.referral_viewPastReferrals).onClick {
                    // The whole package is passed to the past-referrals modal as a navigation
                    // argument.
                    navController.navigateSafely(
                        ReferralFragmentDirections.actionNavigationReferralToPastReferralsModal(
                            rp
                        )
                    )
                }

                // The root is made visible only after every view is populated and wired.
                requireView().findViewById<ConstraintLayout>(R.id.referral_root).visible()
            } else {
                // A null package is treated as a load failure: the user is told and the screen is
                // popped.
                view.snackbar(R.string.oops_something_went_wrong)
                navController.navigateUp()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
