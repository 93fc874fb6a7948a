/*
 * Property delegate holding a nullable value, which reads back as null until assigned.
 */
package com.mivatia.clutch.rewrite.util

open class DelayedInitValueHolder<T> {
  internal var _value: T? = null

  operator fun getValue(any: Any, property: Any): T? {
        return _value
    }

    operator fun setValue(any: Any, property: Any, value: T?) {
        _value = value
    }
}
