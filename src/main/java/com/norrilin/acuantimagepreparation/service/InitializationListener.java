/*
 * Callback interface that reports an initialization failure as a common-model Error.
 */
package com.norrilin.acuantimagepreparation.service;

@Deprecated
public interface InitializationListener {
    @Deprecated
    void onInitializationError(com.norrilin.acuantcommon.model.Error error);
}
