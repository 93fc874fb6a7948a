package com.norrilin.acuantfacecapture;

public final class BuildConfig {}
