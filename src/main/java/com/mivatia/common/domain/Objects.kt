/*
 * Extension functions that track a user's way through a checklist made of sections of items, plus
 * one helper that reads a contact picked from the device's contacts. An item counts as done once
 * it has an outcome or has been skipped. getChecklistItem finds the first item that is not done,
 * and increment and decrement use it to decide which items to change. Progress helpers count done
 * items, and asSubmission turns every item into a submission record with its timestamp.
 */
package com.mivatia.common.domain

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import com.mivatia.common.utilities.Logger
import com.mivatia.common.utilities.isEmpty
import java.util.Calendar

/**
 * A null argument clears the outcome and its time. True is always stored, but false is stored only
 * when canReject allows it. Storing an outcome also clears the skip flag.
 */
fun ChecklistItem.setIsSuccessful(isSuccessful: Boolean?) {
    if (isSuccessful == null) {
        this.isSuccessful = null
        completeTime = null
    } else if (isSuccessful || this.canReject) {
        this.isSuccessful = isSuccessful
        skipped = null
        completeTime = Calendar.getInstance()
    }
}

/**
 * A null argument clears the skip and its time. Skipping is stored whenever canReject holds or the
 * value is true, and storing a skip also wipes any outcome.
 */
fun ChecklistItem.setSkipped(isSkipped: Boolean?) {
    if (isSkipped == null) {
        skipped = null
        skippedTime = null
    } else if (isSkipped || this.canReject) {
        skipped = isSkipped
        skippedTime = Calendar.getInstance()
        isSuccessful = null
        completeTime = null
    }
}

// An item is done once it has an outcome or was skipped.
private val ChecklistItem.isDone: Boolean get() = isSuccessful != null || skipped == true

/**
 * Uses the completion time if there is an outcome, otherwise the skip time, and falls back to the
 * current time.
 */
fun ChecklistItem.getTimestamp(): Long {
    val cal: Calendar = when {
        isSuccessful != null && completeTime != null -> {
            completeTime!!
        }
        skipped != null && skippedTime != null -> {
            skippedTime!!
        }
        else -> Calendar.getInstance()
    }
    return cal.timeInMillis
}

fun Checklist.getChecklistItem(sectionIndex: Int, itemIndex: Int): ChecklistItem? {
    return getChecklistItem(sections?.getOrNull(sectionIndex), itemIndex)
}

// Locates the first unanswered item and returns the item offset from it by itemIndex.
fun Checklist.getChecklistItem(itemIndex: Int = 0): ChecklistItem? {
    val sectionSize = sections?.size ?: 0
    var curr = 0
    var section = 0
    // Walks the sections until one has an item that is not done. Example: A has 3 items, all done,
    // and B has 4 items with only the first done. The walk ends at section 1 with curr 1, which is
    // B[1].
    for (i in 0 until sectionSize) {
        if (sections?.get(section) != null) {
            val items = sections?.get(section)
            curr = items?.items?.takeWhile { it.isDone }?.size ?: 0
            Logger.debug("TEST", "Next item: $curr")
            if (items != null) {
                if (curr < (sections?.get(section)?.items?.size ?: 0)) {
                    break
                }
            }
            section++
        }
    }

    Logger.debug("TEST", "Next item: $curr; Next section: $section")
    // If every item is done, the position becomes the last item of the last section, so an offset
    // of 0 returns that item.
    if (section >= sectionSize) {
        section = sectionSize - 1
        curr = (sections?.getOrNull(section)?.items?.size ?: 0) - 1

    }
    curr += itemIndex
    // A negative result steps back one section to its last item. For example, if the first open
    // item is B[0], an offset of -1 gives A[2]. Before the first section, the index stays negative
    // and the lookup returns null.
    if (curr < 0) {
        if (--section >= 0) {
            curr = (sections?.get(section)?.items?.size ?: 0) - 1
        }
    }
    // Positions past the end of a section are not carried forward, so getOrNull returns null for
    // them.
    return getChecklistItem(if (section >= 0) section else 0, curr)
}

fun getChecklistItem(section: ChecklistSection?, itemIndex: Int): ChecklistItem? {
    return section?.items?.getOrNull(itemIndex)
}

fun ChecklistSection.complete(): Boolean {
    // A section with null items counts as complete, and so does one with an empty list.
    return items == null || items?.all { it.isDone } ?: false
}

fun ChecklistSection.getProgress(): Int {
    return items?.count { it.isDone } ?: 0
}

fun Checklist.getSectionSize(section: Int): Int {
    return sections?.getOrNull(section)?.items?.size ?: 0
}

fun Checklist.getSectionProgress(section: Int): Int {
    return sections?.getOrNull(section)?.getProgress() ?: 0
}

val Checklist.currentSection: Int get() {
    // Gives the index of the first incomplete section, capped at the last index. With 3 complete
    // sections the result is 2, and an empty list gives -1.
    val size = sections?.size ?: 1
    val index = sections?.takeWhile { it.complete() }?.size ?: 0
    return Math.min(index, size - 1)
}

/**
 * The share of done items across all sections. For example, 3 done out of 7 gives about 0.43, and
 * no items at all gives 0.
 */
fun Checklist.getTrueProgress(): Float {
    var total = 0
    sections?.forEach {
        total += it?.items?.size ?: 0
    }
    var progress = 0
    sections?.forEach {
        if (it != null) {
            progress += it.getProgress()
        }
    }
    Logger.debug("TEST", "${total} : ${progress}")
    return if (total == 0) {
        0f
    } else {
        progress.toFloat() / total
    }
}

/**
 * Returns true when there is nothing left to answer or everything is done after this step. The
 * skip is applied second, so a non-null isSkipped removes the outcome that was just set.
 */
fun Checklist.increment(isSuccessful: Boolean?, isSkipped: Boolean?): Boolean {
    val item = getChecklistItem() ?: return true
    getTrueProgress()
    item.setIsSuccessful(isSuccessful)
    item.setSkipped(isSkipped)
    return getTrueProgress() >= 1f
}

/**
 * Clears the current position and the item just before it. The result tells whether a previous
 * item existed.
 */
fun Checklist.decrement(): Boolean {
    val item = getChecklistItem(0)
    val item2 = getChecklistItem(-1)
    if (item == null && item2 == null) {
        return false
    }
    item?.let {
        it.setIsSuccessful(null)
        it.setSkipped(null)
    }
    item2?.let {
        it.setIsSuccessful(null)
        it.setSkipped(null)
    }
    return item2 != null
}

/**
 * Skips sections with null or empty items. A skipped or unanswered item is sent with a null
 * outcome.
 */
fun Checklist.asSubmission(): List<ChecklistSubmit> {
    val items = mutableListOf<ChecklistSubmit>()
    sections?.filter { it.items.isNullOrEmpty().not() }
        ?.forEach {
            it.items?.forEach { item ->
                items.add(ChecklistSubmit(item.itemId, item.isSuccessful, item.getTimestamp()))
            }
        }
    return items
}

/**
 * Reads the ID and display name from the first row of the intent's data URI, then the phone rows
 * for that ID. It returns null when there is no intent or URI, or when neither a name nor a phone
 * number is found.
 */
fun Context.contactPicked(data: Intent?): ReferralContact? {
    data?.let {
        val cr = contentResolver

        val cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
                ?: return null
        cur.use {
            it.moveToFirst()
            val contactUri = data?.data
            contactUri?.let {
                val c = cr.query(contactUri, null, null, null, null) ?: return null
                c.use {
                    it.moveToFirst()

                    val id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))
                    var contactName: String? = null
                    var ret: ReferralContact? = null

                    val name = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))

                    if (!name.isEmpty()) {
                        contactName = name
                        ret = ReferralContact()
                        ret.contactName = contactName
                    }
                    val cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id), null)
                    // Each row overwrites the phone number, so the last row wins.
                    while (cursor!!.moveToNext()) {
                        var phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                        if (ret == null && !phoneNumber.isEmpty()) {
                            ret = ReferralContact()
                        }
                        ret?.phoneNumber = phoneNumber
                    }
                    cursor.close()
                    return ret
                }
            }

        }
    }

    return null
}
