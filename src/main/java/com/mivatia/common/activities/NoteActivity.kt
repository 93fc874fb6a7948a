/*
 * Shows one text field for writing or editing a note and returns the text to the caller. onCreate
 * fills and focuses the field with any existing note and keeps the note type. It also sets the
 * title and the send-button label from the intent, or from defaults. A click hides the keyboard
 * and returns the text with the unchanged note type as RESULT_OK, while back returns
 * RESULT_CANCELED.
 */
package com.mivatia.common.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import com.mivatia.common.R
import com.mivatia.common.activities.CommonKeys.*
import com.mivatia.common.utilities.extra
import com.mivatia.common.utilities.string
import com.mivatia.common.utilities.stringRes
import com.mivatia.common.utilities.text

@Deprecated(message = "Migrate to sticky note")
class NoteActivity : BaseClutchActivity()
{
    // Kind of note, passed back with the result
    private var noteType : String? = null

    /******************************************************************************************************************
     * Protected Functions - Override
     ******************************************************************************************************************/

    override val logTag: String = "NOTES"

    override fun onBackPressed()
    {
        // super.onBackPressed runs first; the cancel result and slideDown follow it.
        super.onBackPressed()

        setResult(RESULT_CANCELED)
        slideDown()
    }

    override val segmentTrack: String
        get() = "Note"

    /******************************************************************************************************************
     * Protected Functions - View.onClickListener
     ******************************************************************************************************************/

    override fun onClick(view: View?)
    {
        // The view is not inspected, so any click routed here submits the current text.
        val result = Intent().extra(NotesKey, findViewById<EditText>(R.id.note_text).text.toString())
                .extra(NotesType, noteType)

        // The keyboard is hidden before the result is set and the activity finishes.
        hideKeyboard()
        setResult(RESULT_OK, result)
        slideDown()
        finish()
    }

    /******************************************************************************************************************
     * Protected Functions - Override
     ******************************************************************************************************************/

    override fun onCreate(savedInstanceState : Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Setup Activity View
        setContentView(R.layout.activity_note)

        val existingNote = intent.string(NotesKey)
        noteType = intent.string(NotesType)
        // Without a title extra, the tell_us_more string is used with each "..." in it removed.
        val actionTitle = intent.string(ActionTitle) ?: resources.getString(R.string.tell_us_more).replace("...", "")
        // The button label defaults to R.string.done when no ActionAffirm extra is given.
        val actionAffirm = intent.string(ActionAffirm, R.string.done.stringRes())

        setActionBar(R.layout.action_bar_note, actionTitle)

        // Prompt The Person For Their Note
        findViewById<Button?>(R.id.send_button).text(actionAffirm)
        // Prefills the existing note and requests focus only when text returns a non-null view.
        findViewById<EditText?>(R.id.note_text)
                .text(existingNote)?.requestFocus()
    }
}
