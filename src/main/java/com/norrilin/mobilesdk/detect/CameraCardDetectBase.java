package com.norrilin.mobilesdk.detect;

/**
 * A card-detecting camera screen.
 */
public interface CameraCardDetectBase {
}
