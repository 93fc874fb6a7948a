/*
 * Empty type with no fields or methods, holding no state.
 */
package com.norrilin.mobilesdk;

public class ErrorType {
}
