/*
 * Enum of intent-extra keys that these activities use to pass values to one another.
 */
package com.mivatia.common.activities

enum class CommonKeys
{
    NotesKey,
    NotesType,
    ActionTitle,
    ActionAffirm,
    ActionNextStep,
    FlipId,
    GoogleDirections,
    ImageCaptureFileName,
    CaptureId,
    ResetPasswordToken
}
