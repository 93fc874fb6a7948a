/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.norrilin.mobilesdk;

public class Permission {
}
