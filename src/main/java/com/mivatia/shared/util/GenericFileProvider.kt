/*
 * Declares a FileProvider subclass that adds no behavior of its own.
 */
package com.mivatia.shared.util

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
