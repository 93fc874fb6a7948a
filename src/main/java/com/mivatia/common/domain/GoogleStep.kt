/*
 * Declares an empty class with no fields or methods.
 */
package com.mivatia.common.domain

class GoogleStep
