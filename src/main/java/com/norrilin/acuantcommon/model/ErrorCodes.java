/*
 * An empty public class with no fields, methods or declared constructor.
 */
package com.norrilin.acuantcommon.model;

public class ErrorCodes {
}
