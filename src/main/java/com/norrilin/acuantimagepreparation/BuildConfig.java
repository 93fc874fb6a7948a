package com.norrilin.acuantimagepreparation;

public final class BuildConfig {}
