/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.norrilin.mobilesdk;

public class CardType {}
