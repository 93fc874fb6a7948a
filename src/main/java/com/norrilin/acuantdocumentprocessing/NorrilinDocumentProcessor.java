/*
 * Has no members, and its private constructor blocks instantiation from outside the class.
 */
package com.norrilin.acuantdocumentprocessing;

public class NorrilinDocumentProcessor {

    private NorrilinDocumentProcessor() {}
}
