package com.norrilin.acuantdocumentprocessing;

public final class BuildConfig {
}
