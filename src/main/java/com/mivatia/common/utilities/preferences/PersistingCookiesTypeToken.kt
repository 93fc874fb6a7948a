/*
 * Supplies Gson the generic list-of-strings type for the persisted cookie list.
 */
package com.mivatia.common.utilities.preferences

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class PersistingCookiesTypeToken : TypeToken<ArrayList<String>>()
