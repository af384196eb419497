/*
 * Builds one shared Translation per supported language and picks one of them for a device locale.
 * The companion creates every instance once, when the class is initialized, by passing a
 * per-language strings object through fromStrings. forLanguageCode lowercases its argument, wraps
 * it in a Locale and hands it to forLocale. forLocale compares only the language part and returns
 * one of the prebuilt instances, never a new one. Callers who want different wording for a single
 * key can call copy on a shared instance; because every field is a val, the shared instance stays
 * unchanged.
 */
package cz.zendavan.sdk.i18n

import cz.zendavan.sdk.i18n.bg.BulgarianTexts
import cz.zendavan.sdk.i18n.cs.CzechTexts
import cz.zendavan.sdk.i18n.da.DanishTexts
import cz.zendavan.sdk.i18n.de.GermanTexts
import cz.zendavan.sdk.i18n.el.GreekTexts
import cz.zendavan.sdk.i18n.en.EnStrings
import cz.zendavan.sdk.i18n.es.EsStrings
import cz.zendavan.sdk.i18n.et.EtStrings
import cz.zendavan.sdk.i18n.fi.FiStrings
import cz.zendavan.sdk.i18n.fr.FrStrings
import cz.zendavan.sdk.i18n.hr.HrStrings
import cz.zendavan.sdk.i18n.hu.HuStrings
import cz.zendavan.sdk.i18n.it.ItStrings
import cz.zendavan.sdk.i18n.lt.LtStrings
import cz.zendavan.sdk.i18n.lv.LvStrings
import cz.zendavan.sdk.i18n.nl.DutchTexts
import cz.zendavan.sdk.i18n.no.NorwegianTexts
import cz.zendavan.sdk.i18n.pl.PolishTexts
import cz.zendavan.sdk.i18n.pt.PortugueseTexts
import cz.zendavan.sdk.i18n.ro.RomanianTexts
import cz.zendavan.sdk.i18n.ru.RussianTexts
import cz.zendavan.sdk.i18n.sk.SlovakTexts
import cz.zendavan.sdk.i18n.sl.SlovenianStrings
import cz.zendavan.sdk.i18n.sv.SwedishStrings
import cz.zendavan.sdk.i18n.uk.UkrainianStrings
import cz.zendavan.sdk.i18n.vi.VietnameseStrings
import java.util.Locale
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Translation texts for the SDK's 19 UI localization keys.
 *
 * All fields are optional.
 */
data class Translation(
    val panLabel: String? = null,
    val expiryLabel: String? = null,
    val cvvLabel: String? = null,
    val fullNameLabel: String? = null,
    val panHint: String? = null,
    val expiryHint: String? = null,
    val cvvHint: String? = null,
    val fullNameHint: String? = null,
    val panInvalidError: String? = null,
    val expiryInvalidMonthError: String? = null,
    val expiryExpiredError: String? = null,
    val fullNameRequiredError: String? = null,
    val payButtonText: String? = null,
    val payButtonProcessingText: String? = null,
    val statusPaid: String? = null,
    val statusAuthorized: String? = null,
    val statusPending: String? = null,
    val loadingProcessingText: String? = null,
    val threeDSCancelButton: String? = null,
) {
    companion object {
        /**
         * Copies the 19 texts one by one under the same names, except that mock3dsCancelButton
         * fills threeDSCancelButton. It is private, so the public entry points are the prebuilt
         * instances, the lookups below and the data class constructor.
         */
        private fun fromStrings(s: SecureFieldsStrings): Translation = Translation(
            panLabel = s.panLabel,
            expiryLabel = s.expiryLabel,
            cvvLabel = s.cvvLabel,
            fullNameLabel = s.fullNameLabel,
            panHint = s.panHint,
            expiryHint = s.expiryHint,
            cvvHint = s.cvvHint,
            fullNameHint = s.fullNameHint,
            panInvalidError = s.panInvalidError,
            expiryInvalidMonthError = s.expiryInvalidMonthError,
            expiryExpiredError = s.expiryExpiredError,
            fullNameRequiredError = s.fullNameRequiredError,
            payButtonText = s.payButtonText,
            payButtonProcessingText = s.payButtonProcessingText,
            statusPaid = s.statusPaid,
            statusAuthorized = s.statusAuthorized,
            statusPending = s.statusPending,
            loadingProcessingText = s.loadingProcessingText,
            threeDSCancelButton = s.mock3dsCancelButton,
        )

        /** English texts; also the fallback for unsupported languages. */
        @JvmField val English: Translation = fromStrings(EnStrings.messages)

        /**
         * The source objects end in strings, texts or messages depending on the language. Each one
         * is still passed where a SecureFieldsStrings is expected.
         */
        @JvmField val Czech: Translation = fromStrings(CzechTexts.strings)
        /**
         * forLocale returns this instance for the language code "sk".
         */
        @JvmField val Slovak: Translation = fromStrings(SlovakTexts.texts)
        /**
         * Any German locale maps here, for example de_AT, because forLocale reads only the
         * language part and ignores the country.
         */
        @JvmField val German: Translation = fromStrings(GermanTexts.strings)
        @JvmField val Russian: Translation = fromStrings(RussianTexts.texts)
        @JvmField val Polish: Translation = fromStrings(PolishTexts.texts)
        /**
         * Hungarian uses an object named after its code, like several languages below. Each must
         * still supply all 19 texts that fromStrings reads.
         */
        @JvmField val Hungarian: Translation = fromStrings(HuStrings.messages)

        /**
         * This group and the next one follow the same pattern: each field is matched by exactly
         * one language code in forLocale.
         */
        @JvmField val Bulgarian: Translation = fromStrings(BulgarianTexts.strings)
        @JvmField val Danish: Translation = fromStrings(DanishTexts.strings)
        @JvmField val Greek: Translation = fromStrings(GreekTexts.strings)
        /**
         * Croatian maps from "hr". A Locale of hr_HR also resolves here, because its region is
         * never read.
         */
        @JvmField val Croatian: Translation = fromStrings(HrStrings.messages)
        @JvmField val Italian: Translation = fromStrings(ItStrings.messages)
        @JvmField val Lithuanian: Translation = fromStrings(LtStrings.messages)
        @JvmField val Latvian: Translation = fromStrings(LvStrings.messages)
        /**
         * Slovenian maps from "sl". Do not confuse this with Slovak, which is "sk".
         */
        @JvmField val Slovenian: Translation = fromStrings(SlovenianStrings.strings)
        @JvmField val Finnish: Translation = fromStrings(FiStrings.messages)
        @JvmField val Swedish: Translation = fromStrings(SwedishStrings.strings)
        /** Selected by the language "no" and by Bokmål ("nb") and Nynorsk ("nn"). */
        @JvmField val Norwegian: Translation = fromStrings(NorwegianTexts.texts)
        /**
         * Spanish is returned for any es locale, such as es_MX or es_ES.
         */
        @JvmField val Spanish: Translation = fromStrings(EsStrings.messages)
        /**
         * Both pt_BR and pt_PT give this same instance, because the region is never consulted.
         */
        @JvmField val Portuguese: Translation = fromStrings(PortugueseTexts.texts)
        @JvmField val Dutch: Translation = fromStrings(DutchTexts.texts)
        @JvmField val French: Translation = fromStrings(FrStrings.messages)
        @JvmField val Romanian: Translation = fromStrings(RomanianTexts.texts)
        @JvmField val Estonian: Translation = fromStrings(EtStrings.messages)
        /**
         * Ukrainian maps from the code "uk". The country code of the United Kingdom never reaches
         * this lookup, because only the language part is read.
         */
        @JvmField val Ukrainian: Translation = fromStrings(UkrainianStrings.strings)
        /**
         * A language added here also needs its own branch in forLocale's when; without one, its
         * locale falls through to English.
         */
        @JvmField val Vietnamese: Translation = fromStrings(VietnameseStrings.strings)

        /**
         * Returns the canonical [Translation] for a device [Locale].
         * Falls back to English for unsupported languages — no regional/script suffixes matter.
         */
        @JvmStatic
        fun forLocale(locale: Locale): Translation = when (locale.language.lowercase(Locale.ROOT)) {
            "cs" -> Czech
            "sk" -> Slovak
            "de" -> German
            "ru" -> Russian
            "pl" -> Polish
            "hu" -> Hungarian
            "bg" -> Bulgarian
            "da" -> Danish
            "el" -> Greek
            "hr" -> Croatian
            "it" -> Italian
            "lt" -> Lithuanian
            "lv" -> Latvian
            "sl" -> Slovenian
            "fi" -> Finnish
            "sv" -> Swedish
            "no", "nb", "nn" -> Norwegian
            "es" -> Spanish
            "pt" -> Portuguese
            "nl" -> Dutch
            "fr" -> French
            "ro" -> Romanian
            "et" -> Estonian
            "uk" -> Ukrainian
            "vi" -> Vietnamese
            else -> English
        }

        /** Convenience — accepts a language code (`"fr"`, `"de"`, …). */
        @JvmStatic
        fun forLanguageCode(code: String): Translation = forLocale(Locale(code.lowercase(Locale.ROOT)))
    }
}
