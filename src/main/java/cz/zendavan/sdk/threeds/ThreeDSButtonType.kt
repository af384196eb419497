package cz.zendavan.sdk.threeds

/** Kinds of buttons on a challenge screen. */
enum class ThreeDSButtonType { SUBMIT, CONTINUE, NEXT, CANCEL, RESEND }
