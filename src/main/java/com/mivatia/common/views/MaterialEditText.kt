/*
 * Wraps one inflated EditText, or an autocomplete field, inside a TextInputLayout and configures
 * it from the MaterialEditText XML attributes. Each constructor inflates the inner field first,
 * then calls init. init applies the tint, the input type chosen by the textType code, text
 * watchers, input filters, the maximum length and the initial text, and then adds the field as a
 * child. Most public members forward to the inner field. radioType and suspendListener change
 * state that init set up: the radio filter and the reflective listener.
 */
package com.mivatia.common.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.MovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.ViewCompat

import com.mivatia.common.R
import com.mivatia.common.utilities.DimensionUtils
import com.mivatia.common.utilities.getText as getFieldText
import com.mivatia.common.utilities.text.AfterTextWatcher
import com.mivatia.common.utilities.text.MoneyTextWatcher
import com.mivatia.common.utilities.text.RadioInputFilter
import com.google.android.material.textfield.TextInputLayout

import java.util.Locale

class MaterialEditText : TextInputLayout {

    private val LOG_TAG = "MaterialEditText"

    /**
     * These are the integer codes compared against the textType attribute in init. RADIO_INPUT and
     * EMAIL_INPUT are declared separately below.
     */
    val PASSWORD_INPUT = 1
    val CAP_WORDS_INPUT = 2
    val PHONE_INPUT = 3
    val DATE_INPUT = 4
    val NAME_INPUT = 5
    val NUMBER_INPUT = 6
    val ZIP_CODE_INPUT = 7
    val ALL_CAPS_INPUT = 8
    val CURRENCY_INPUT = 9

    val RADIO_INPUT = 10
    var radioType = RadioInputFilter.RadioType.FM
        set(value) {
            if (radioType == value) {
                return
            }
            field = value
            val value = editText().getFilters()
            for (filter in value!!) {
                val radioFilter = filter as? RadioInputFilter
                radioFilter?.type = radioType
            }
            editText().setFilters(value)
            editText().setText(editText().text)
        }

    /**
     * Read only by the reflective textListener watcher added in init. Other watchers ignore it.
     */
    private var listenerSuspended: Boolean = false
    /**
     * This is null until a constructor or init inflates the field. editText() throws if it is
     * called before then.
     */
    private var _editText: EditText? = null

    /**
     * Because this is 0, a textType attribute of 0 selects email input. The default of -1 matches
     * no code.
     */
    var EMAIL_INPUT = 0
        private set
    private fun editText(): EditText {
        return _editText!!
    }

    /**
     * With no attributes, init applies only the tint default and the shared setup at its end.
     */
    constructor(context: Context) : super(context) {
        _editText = View.inflate(context, R.layout.default_edit_text, null) as AppCompatEditText
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MaterialEditText)

        // The autoComplete attribute chooses between the autocomplete layout and the plain layout.
        // An exception thrown while inflating or casting is discarded.
        try {
            _editText = View.inflate(context,
                if (a.getBoolean(R.styleable.MaterialEditText_autoComplete, false))
                    R.layout.default_autocomplete_text
                else
                    R.layout.default_edit_text, null) as AppCompatEditText
        } catch (e: Exception) {
        }
        a.recycle()

        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MaterialEditText)

        try {
            _editText = View.inflate(context,
                if (a.getBoolean(R.styleable.MaterialEditText_autoComplete, false))
                    R.layout.default_autocomplete_text
                else
                    R.layout.default_edit_text, null) as AppCompatEditText
        } catch (e: Exception) {
        }
        a.recycle()

        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // In the layout editor preview, all attributes are skipped and a plain field replaces any
        // field inflated by the constructor.
        if (!isInEditMode) {
            val a = context.obtainStyledAttributes(attrs,
                    R.styleable.MaterialEditText)
            try {
                /*
                 * Determine base colors:
                 */
                val color = a.getColor(R.styleable.MaterialEditText_baseColor, Color.BLACK)
                // The background tint comes from baseColor and defaults to black.
                ViewCompat.setBackgroundTintList(editText(), ColorStateList.valueOf(color))


                // The codes are checked in order and at most one branch runs. For example,
                // textType 3 gives the phone input class plus a US number-formatting watcher.
                // Unknown values leave the input type from the layout unchanged.
                val textType = a.getInt(R.styleable.MaterialEditText_textType, -1)
                if (textType == EMAIL_INPUT) {
                    editText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                            or InputType.TYPE_CLASS_TEXT)
                } else if (textType == PASSWORD_INPUT) {
                    editText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
                } else if (textType == CAP_WORDS_INPUT) {
                    editText().setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_CLASS_TEXT)
                } else if (textType == DATE_INPUT) {
                    editText().setInputType(InputType.TYPE_CLASS_DATETIME
                            or InputType.TYPE_DATETIME_VARIATION_DATE)
                } else if (textType == NAME_INPUT) {
                    editText().setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME
                            or InputType.TYPE_CLASS_TEXT)
                } else if (textType == ZIP_CODE_INPUT) {
                    // Zip codes use the phone keypad class, not the number class.
                    editText().setInputType(InputType.TYPE_CLASS_PHONE)
                } else if (textType == ALL_CAPS_INPUT) {
                    editText().setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                            or InputType.TYPE_CLASS_TEXT)
                } else if (textType == NUMBER_INPUT) {
                    editText().setInputType(InputType.TYPE_CLASS_NUMBER)
                } else if (textType == PHONE_INPUT) {
                    editText().setInputType(InputType.TYPE_CLASS_PHONE)
                    try {
                        // If creating or adding the formatter throws, the error is dropped and the
                        // field stays phone-typed but unformatted.
                        editText().addTextChangedListener(PhoneNumberFormattingTextWatcher(Locale.US.country))
                    } catch (ex: Exception) {
                    }

                } else if (textType == CURRENCY_INPUT) {
                    editText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
                            or InputType.TYPE_CLASS_NUMBER)
                    editText().addTextChangedListener(MoneyTextWatcher(editText()))
                } else if (textType == RADIO_INPUT) {
                    editText().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
                            or InputType.TYPE_CLASS_NUMBER)

                    // The existing filters are copied into an array one slot longer, and a
                    // RadioInputFilter is appended at the end. For example, with 1 existing
                    // filter, the new array has 2 and the radio filter sits at index 1. The
                    // radioType setter later finds and retypes this filter.
                    val filters = editText().getFilters()
                    val newFilters = arrayOfNulls<InputFilter>(filters!!.size + 1)
                    for (i in filters.indices) {
                        newFilters[i] = filters[i]
                    }
                    newFilters[newFilters.size - 1] = RadioInputFilter()
                    editText().setFilters(newFilters)
                }

                /*
                 * Determine on text change listener, if any:
                 */
                val listenerName = a.getString(R.styleable.MaterialEditText_textListener)
                // After each text change, unless suspended, a public method with this name is
                // looked up on the context and invoked. Three signatures are tried in turn: (View,
                // String), (View), and (). Each failed lookup or invocation is ignored. If the
                // context declares several of these overloads, every one of them is called on each
                // change.
                if (listenerName != null) {
                    editText().addTextChangedListener(AfterTextWatcher { s ->
                        if (!listenerSuspended) {
                            val host = this@MaterialEditText.context
                            try {
                                // Allow the use of full text
                                // fallback form.
                                val m = host.javaClass.getMethod(listenerName,
                                        View::class.java, String::class.java)
                                m.invoke(host, this@MaterialEditText,
                                        s.toString())
                            } catch (e: Exception) {
                            }

                            try {
                                // Allow the use of a limited field
                                // form.
                                val m = host.javaClass.getMethod(listenerName, View::class.java)
                                m.invoke(host, this@MaterialEditText)
                            } catch (e: Exception) {
                            }

                            try {
                                // Allow the use of general methods:
                                val m = host.javaClass.getMethod(listenerName)
                                m.invoke(host)
                            } catch (e: Exception) {
                            }

                        }
                    })
                }

                /*
                 * Determine max length, if any:
                 */
                val maxLength = a.getInt(R.styleable.MaterialEditText_textLength, -1)
                // Zero, negative or absent values (-1) add nothing. For example, textLength 5
                // appends LengthFilter(5) after any radio filter already added.
                if (maxLength > 0) {
                    val filters = editText().getFilters()
                    val newFilters = arrayOfNulls<InputFilter>(filters!!.size + 1)
                    for (i in filters.indices) {
                        newFilters[i] = filters[i]
                    }
                    newFilters[newFilters.size - 1] = InputFilter.LengthFilter(maxLength)
                    editText().setFilters(newFilters)
                }

                /*
                 * Determine initial text value, if any:
                 */
                val value = a.getString(R.styleable.MaterialEditText_textValue)
                // The initial text is posted to a Handler on the current thread's looper. It is
                // therefore applied after the current work, such as construction, finishes, not
                // inside init.
                value?.let { configValue -> Handler().post({ editText().setText(configValue) }) }
            } finally {
                a.recycle()
            }
        } else {
            _editText = View.inflate(context, R.layout.default_edit_text, null) as EditText
        }

        // From here on, the setup runs for both the normal path and the preview path.
        editText().setEms(10)
        // Only the top padding is changed, to 1dp. The other sides keep the layout's values.
        editText().setPadding(editText().paddingLeft,
                DimensionUtils.dpToPx(1),
                editText().paddingRight,
                editText().paddingBottom)
        // The inner field copies the layout's enabled state as it is at this point. setEnabled
        // keeps the two in step afterwards.
        editText().isEnabled = isEnabled

        // The layout's own bottom padding grows by 4dp, on top of any padding from XML.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + DimensionUtils.dpToPx(4))

        // Attaching the field last means every setting above is already in place when
        // TextInputLayout receives it as a child.
        addView(editText())
    }

    /**
     * Watchers added here run whether or not suspendListener is set.
     */
    fun addTextChangedListener(textWatcher: TextWatcher) {
        editText().addTextChangedListener(textWatcher)
    }



    var movementMethod: MovementMethod?
        get() = editText().movementMethod
        set(movementMethod) {
            editText().movementMethod = movementMethod
        }

    /**
     * Returns a String copy of the current text, so it never returns null even though the type
     * allows it.
     */
    fun getText(): CharSequence? {
        return editText().text.toString()
    }
    /**
     * The current text is checked against the current radioType, not against the type the filter
     * had when it was created.
     */
    val isValidRadio: Boolean
        get() = RadioInputFilter.isValid(getFieldText(), radioType)

    fun length(): Int {
        return editText().length()
    }

    /**
     * Enable or disable the field (and adjust its appearance).
     *
     * @param enabled the new enabled state
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Keeps the inner field's enabled state in step with the layout's. TextInputLayout's own
        // constructor calls this before the inner field exists.
        _editText?.isEnabled = enabled
    }

    /**
     * Set the selection for this field (the same as the selection in the
     * underlying EditText object).
     *
     * @param index the new index for the selection
     */
    fun setSelection(index: Int) {
        // The index is passed through unchanged, so it must lie within the current text length.
        editText().setSelection(index)
    }

    /**
     * Set the text for this field (the same as the selection in the underlying
     * EditText object).
     *
     * @param text the new text for the field
     */
    fun setText(text: CharSequence?) {
        // Null text moves the cursor to 0. For "abc", the cursor moves to 3.
        editText().setText(text)
        // Ensures that the selection follows the pattern of the EditText object:
        editText().setSelection(text?.length ?: 0)

    }

    /**
     * Set the text color for this field (the same as the text color in the
     * underlying EditText object).
     *
     * @param color the new color for the field
     */
    fun setTextColor(@ColorInt color: Int) {
        editText().setTextColor(color)
    }

    /**
     * Suspend activity on the listener.
     *
     * If for some reason it is needed to suspend calling the activity back on
     * change, such as when clearing a field for example, this could could be
     * used to suspend that activity.
     *
     * @param suspended the suspension state
     */
    fun suspendListener(suspended: Boolean) {
        // This only silences the reflective textListener from init. For example, call
        // suspendListener(true), then setText(""), then suspendListener(false) to clear the field
        // without calling the host.
        listenerSuspended = suspended
    }


    fun setText(@StringRes stringId: Int) {
        // Unlike the CharSequence overload, this does not move the selection to the end of the new
        // text.
        editText().setText(stringId)
    }
}
