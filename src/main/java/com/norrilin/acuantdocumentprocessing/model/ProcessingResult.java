/*
 * Shared base class that holds the error a subclass parser may set when parsing fails.
 */
package com.norrilin.acuantdocumentprocessing.model;

public class ProcessingResult {
	public com.norrilin.acuantcommon.model.Error error;
}
