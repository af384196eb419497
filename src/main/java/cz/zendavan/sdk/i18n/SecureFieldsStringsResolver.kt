/*
 * Builds the Secure Fields strings for a Translation in two stages. builtInOf first finds the
 * built-in translation that the given one was copied from, by counting equal texts position by
 * position. The when block then maps that result to a bundled string set. The merge takes each
 * overridable field from the translation when it is non-null and otherwise from the bundled set.
 * The 3DS error texts and most of the mock 3DS copy come from the bundled set in every case.
 */
package cz.zendavan.sdk.i18n

import cz.zendavan.sdk.ZendavanSecureSession

/**
 * Resolves [SecureFieldsStrings] for a [Translation]: values set on the translation win,
 * the rest come from the bundled strings of its language (English for any other language).
 */
internal fun secureFieldsStrings(translation: Translation): SecureFieldsStrings {
    // The match is made on builtInOf's result, not on the translation itself, so a lightly edited
    // copy of Czech still gets the Czech bundled set. A translation with no majority match falls
    // to the English branch unless it equals one of the listed entries.
    val bundled = when (builtInOf(translation)) {
        Translation.Bulgarian -> cz.zendavan.sdk.i18n.bg.BulgarianTexts.strings
        Translation.Czech -> cz.zendavan.sdk.i18n.cs.CzechTexts.strings
        Translation.Danish -> cz.zendavan.sdk.i18n.da.DanishTexts.strings
        Translation.German -> cz.zendavan.sdk.i18n.de.GermanTexts.strings
        Translation.Greek -> cz.zendavan.sdk.i18n.el.GreekTexts.strings
        Translation.Spanish -> cz.zendavan.sdk.i18n.es.EsStrings.messages
        Translation.Estonian -> cz.zendavan.sdk.i18n.et.EtStrings.messages
        Translation.Finnish -> cz.zendavan.sdk.i18n.fi.FiStrings.messages
        Translation.French -> cz.zendavan.sdk.i18n.fr.FrStrings.messages
        Translation.Croatian -> cz.zendavan.sdk.i18n.hr.HrStrings.messages
        Translation.Hungarian -> cz.zendavan.sdk.i18n.hu.HuStrings.messages
        Translation.Italian -> cz.zendavan.sdk.i18n.it.ItStrings.messages
        Translation.Lithuanian -> cz.zendavan.sdk.i18n.lt.LtStrings.messages
        Translation.Latvian -> cz.zendavan.sdk.i18n.lv.LvStrings.messages
        Translation.Dutch -> cz.zendavan.sdk.i18n.nl.DutchTexts.texts
        Translation.Norwegian -> cz.zendavan.sdk.i18n.no.NorwegianTexts.texts
        Translation.Polish -> cz.zendavan.sdk.i18n.pl.PolishTexts.texts
        Translation.Portuguese -> cz.zendavan.sdk.i18n.pt.PortugueseTexts.texts
        Translation.Romanian -> cz.zendavan.sdk.i18n.ro.RomanianTexts.texts
        Translation.Russian -> cz.zendavan.sdk.i18n.ru.RussianTexts.texts
        Translation.Slovak -> cz.zendavan.sdk.i18n.sk.SlovakTexts.texts
        Translation.Slovenian -> cz.zendavan.sdk.i18n.sl.SlovenianStrings.strings
        Translation.Swedish -> cz.zendavan.sdk.i18n.sv.SwedishStrings.strings
        Translation.Ukrainian -> cz.zendavan.sdk.i18n.uk.UkrainianStrings.strings
        Translation.Vietnamese -> cz.zendavan.sdk.i18n.vi.VietnameseStrings.strings
        else -> cz.zendavan.sdk.i18n.en.EnStrings.messages
    }
    // The elvis fallback reacts only to null, so an override set to any non-null string, empty
    // included, replaces the bundled value.
    return SecureFieldsStrings(
        panLabel = translation.panLabel ?: bundled.panLabel,
        expiryLabel = translation.expiryLabel ?: bundled.expiryLabel,
        cvvLabel = translation.cvvLabel ?: bundled.cvvLabel,
        fullNameLabel = translation.fullNameLabel ?: bundled.fullNameLabel,
        panHint = translation.panHint ?: bundled.panHint,
        expiryHint = translation.expiryHint ?: bundled.expiryHint,
        cvvHint = translation.cvvHint ?: bundled.cvvHint,
        fullNameHint = translation.fullNameHint ?: bundled.fullNameHint,
        panInvalidError = translation.panInvalidError ?: bundled.panInvalidError,
        expiryInvalidMonthError = translation.expiryInvalidMonthError ?: bundled.expiryInvalidMonthError,
        expiryExpiredError = translation.expiryExpiredError ?: bundled.expiryExpiredError,
        fullNameRequiredError = translation.fullNameRequiredError ?: bundled.fullNameRequiredError,
        payButtonText = translation.payButtonText ?: bundled.payButtonText,
        payButtonProcessingText = translation.payButtonProcessingText ?: bundled.payButtonProcessingText,
        statusPaid = translation.statusPaid ?: bundled.statusPaid,
        statusAuthorized = translation.statusAuthorized ?: bundled.statusAuthorized,
        statusPending = translation.statusPending ?: bundled.statusPending,
        loadingProcessingText = translation.loadingProcessingText ?: bundled.loadingProcessingText,
        errorThreeDSDenied = bundled.errorThreeDSDenied,
        errorThreeDSChallengeCancelled = bundled.errorThreeDSChallengeCancelled,
        errorThreeDSChallengeTimedOut = bundled.errorThreeDSChallengeTimedOut,
        errorCancelled = bundled.errorCancelled,
        // Only the cancel button of the 3DS copy can be overridden by the translation.
        mock3dsHeading = bundled.mock3dsHeading,
        mock3dsInstructions = bundled.mock3dsInstructions,
        mock3dsOtpLabel = bundled.mock3dsOtpLabel,
        mock3dsSubmitButton = bundled.mock3dsSubmitButton,
        mock3dsCancelButton = translation.threeDSCancelButton ?: bundled.mock3dsCancelButton,
        mock3dsDevBadge = bundled.mock3dsDevBadge,
    )
}

/**
 * The built-in translation that [translation] is a copy of: the one sharing more than half of its
 * texts, so a copy with a few texts changed keeps its language. Any other translation is returned
 * as it is.
 */
private fun builtInOf(translation: Translation): Translation {
    // Both lists have 19 entries in the same order, so zip pairs like fields and no text is
    // dropped.
    val texts = translation.texts()
    // Each supported code is turned into its built-in translation and paired with how many of its
    // texts equal the given one's; two nulls count as equal. maxBy keeps the first candidate with
    // the highest count and throws if there are no supported codes.
    val (builtIn, shared) = ZendavanSecureSession.supportedLanguageCodes
        .map { Translation.forLanguageCode(it) }
        .map { candidate -> candidate to candidate.texts().zip(texts).count { (a, b) -> a == b } }
        .maxBy { it.second }
    // With 19 texts the copy must share at least 10. A Czech copy with 9 texts changed shares 10,
    // and 20 > 19 picks Czech. With 10 texts changed it shares 9, 18 is not above 19, and the
    // translation is returned unchanged.
    return if (2 * shared > texts.size) builtIn else translation
}

/**
 * The order here sets the positional comparison in builtInOf, and the length sets the majority
 * threshold. A text left out of this list plays no part in matching, even if the merge reads it.
 */
private fun Translation.texts(): List<String?> = listOf(
    panLabel, expiryLabel, cvvLabel, fullNameLabel, panHint, expiryHint, cvvHint, fullNameHint,
    panInvalidError, expiryInvalidMonthError, expiryExpiredError, fullNameRequiredError,
    payButtonText, payButtonProcessingText, statusPaid, statusAuthorized, statusPending,
    loadingProcessingText, threeDSCancelButton,
)
