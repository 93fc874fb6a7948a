/*
 * Lets the user add a new booking location, or view, update or delete one passed in through an
 * intent extra. onCreate fills the fields from the incoming BookingAddress. newAddress rebuilds an
 * address from the current field text, so edited can compare the two. Save and delete run in a
 * coroutine through ClutchService; they close the screen on success or show a snackbar on failure.
 * Leaving an editable address with unsaved changes asks for confirmation first.
 */
package com.mivatia.clutch.rewrite.ui.account.locations

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.mivatia.clutch.R
import com.mivatia.clutch.rewrite.network.ClutchService
import com.mivatia.clutch.rewrite.ui.BaseClientActivity
import com.mivatia.common.utilities.has
import com.mivatia.registration.data.model.BookingAddress
import com.mivatia.shared.data.onFailure
import com.mivatia.shared.data.onFailureWithMessage
import com.mivatia.shared.data.onSuccess
import com.mivatia.shared.util.BKG
import com.mivatia.shared.util.Logger
import com.mivatia.shared.util.extensions.alert
import com.mivatia.shared.util.extensions.cancelButton
import com.mivatia.shared.util.extensions.extra
import com.mivatia.shared.util.extensions.lazyString
import com.mivatia.shared.util.extensions.orNull
import com.mivatia.shared.util.extensions.snackbar
import com.mivatia.shared.util.extensions.yesButton
import com.mivatia.shared.util.extensions.checkRequiredField
import com.mivatia.shared.util.extensions.text
import com.mivatia.shared.util.extensions.onClick
import com.mivatia.shared.util.extensions.setText
import com.mivatia.shared.util.extensions.setUpPlaceholderText
import com.mivatia.shared.util.extensions.showKeyboardAndRequestFocus
import com.mivatia.shared.util.extensions.visible
import kotlinx.android.synthetic.main.activity_add_location.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddLocationActivity : BaseClientActivity(R.layout.activity_add_location)
{
    override val logTag = "FlipLocationView"

    /**
     * When the intent carries no address, a blank editable BookingAddress is used, so isNew is
     * true and the screen acts as an add form.
     */
    val namedAddress by extra(ClientKeys.Location.name) { BookingAddress(editable = true) }

    val isNew get() = namedAddress.id.isNullOrBlank()
    private val editable get() = namedAddress.editable
    /**
     * Keeps the incoming id so an update targets the same record, while editable is always set to
     * true for the rebuilt address.
     */
    val newAddress get() = BookingAddress(namedAddress.id, addLocation_name.text.orNull(), addLocation_address.text.orNull(), addLocation_specialInstructions.text.orNull(), true)
    /**
     * Both sides drop id and editable before comparing, so only name, address and notes count as
     * changes. Without this, a non-editable original compared against newAddress, whose editable
     * is true, would always differ.
     */
    private val edited get() = namedAddress.copy(id = null, editable = false) != newAddress.copy(id = null, editable = false)

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setSupportActionBar(addLocation_toolbar)
        // The title depends on whether the intent has the location key, not on isNew.
        setTitle(if (intent.has(ClientKeys.Location)) R.string.update_location else R.string.add_new_location)

        with(addLocation_address) { setUpPlaceholderText(R.string.text_fake_address) }
        with(addLocation_name) { setUpPlaceholderText(R.string.location_names) }

        addLocation_delete.onClick {
            // Deletion runs in a coroutine on BKG; success closes the screen and failure shows a
            // snackbar on the toolbar.
            GlobalScope.launch(BKG) {
                Logger.track("FlipLocationDelete", "LocationId" to namedAddress.id)

                ClutchService.deleteBookingAddress(namedAddress)
                    .onSuccess { finish() }
                    .onFailure { addLocation_toolbar.snackbar(R.string.unable_to_delete_location) }
            }
        }

        addLocation_address.setText(namedAddress.address)
        // Non-editable addresses get disabled fields here; the save item is hidden and the back
        // confirmation is skipped for them elsewhere.
        addLocation_address.isEnabled = editable

        addLocation_name.setText(namedAddress.name)
        addLocation_name.isEnabled = editable

        addLocation_specialInstructions.setText(namedAddress.notes)
        addLocation_specialInstructions.isEnabled = editable

        // can only delete if editable and already saved
        addLocation_delete.visible(editable && !isNew)
    }

    override fun onSupportNavigateUp(): Boolean { onBackPressed(); return true }
    override fun onBackPressed()
    {
        // The confirmation dialog appears only for an editable address whose fields differ from
        // the original; the cancel button just dismisses it and keeps the screen open.
        if (editable && edited)
        {
            alert {
                setTitle(R.string.are_you_sure)
                setMessage(R.string.are_you_sure_lose_changes)
                setCancelable(true)
                yesButton { super.onBackPressed() }
                cancelButton { }
            }
        }
        else
        {
            super.onBackPressed()
        }
    }

    /**
     * Inflates the save menu and hides its save item for non-editable addresses, then returns
     * whatever the superclass returns.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean = menuInflater.inflate(R.menu.menu_save, menu).apply { menu?.findItem(R.id.menuSave_save)?.isVisible = editable }.let { super.onCreateOptionsMenu(menu) }
    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        when (item.itemId)
        {
            R.id.menuSave_save -> { saveData() }
            else -> { return super.onOptionsItemSelected(item) }
        }

        // Returning true marks the save item as handled.
        return true
    }

    /**
     * validates the required fields, then saves the location if it was changed
     */
    private fun saveData()
    {
        // Both fields are checked before branching so each shows its own required-field state.
        // Focus goes to the address first and to the name only when the address is valid.
        val addressValid = addLocation_address.checkRequiredField()
        val nameValid = addLocation_name.checkRequiredField()
        if (!addressValid)
        {
            addLocation_address.showKeyboardAndRequestFocus()
        }
        else if (!nameValid)
        {
            addLocation_name.showKeyboardAndRequestFocus()
        }

        if (!addressValid || !nameValid) return

        // An unchanged address closes the screen without any network call.
        if (!edited) { finish(); return }

        GlobalScope.launch(BKG) {
            if (isNew)
            {
                Logger.track("FlipLocationAdd")
            }
            else
            {
                Logger.track("FlipLocationSave", "LocationId" to namedAddress.id)
            }

            // The fallback message is used only when the failure carries no message of its own.
            val errorMessage by lazyString { if (isNew) R.string.unable_to_add_location else R.string.unable_to_update_location }
            // isNew picks create or update, and newAddress is read from the fields at this point
            // inside the coroutine.
            val call = if (isNew) ClutchService.createBookingAddress(newAddress) else ClutchService.updateBookingAddress(newAddress)
            call.onSuccess { finish() }
                .onFailureWithMessage { addLocation_toolbar.snackbar(it ?: errorMessage) }
        }
    }

    override fun onResume()
    {
        super.onResume()
        // Records the current location id each time the screen resumes.
        track("LocationId" to namedAddress.id)
    }
}
