/*
 * Declares a public class with no fields, constants or methods.
 */
package com.norrilin.mobilesdk.util;

public class Constants {
	}
