package cz.zendavan.sdk

import java.util.Collections

/**
 * A data class holding all essential parameters required to initiate a Zendavan payment.
 *
 * @property email The customer's email address.
 * @property price The payment amount.
 * @property curr The ISO 4217 currency code. Supported values are defined in [supportedCurrencies].
 * @property country The country code identifying the customer's country.
 *   Supported values are defined in [supportedCountries]. Defaults to `"CZ"`.
 * @property label A short description of the payment.
 * @property refId A merchant-provided reference identifier for the payment.
 * @property fullName Full name of the customer (first name + surname). Defaults to an empty string.
 * @property require3ds An optional value for 3D Secure integration. `null` leaves it unspecified.
 * @property errorReason An optional way how to handle payment errors.
 *   See [ErrorReason] for more details.
 * @property initRecurring Indicates whether this payment is used for future recurring payments.
 *   Do not combine the `initRecurring` and `preauth` parameters.
 * @property preauth Indicates whether this payment is preauthorized and to be captured later.
 * @property account Optional parameter that defines the merchant's account (shop).
 * @property name A combined customer name (first name + surname).
 * @property billingAddrCity Billing address city.
 * @property billingAddrStreet Billing address street.
 * @property billingAddrPostalCode Billing address ZIP or postal code.
 * @property billingAddrCountry Billing address country.
 * @property delivery The delivery type.
 * @property homeDeliveryCity Delivery location city.
 * @property homeDeliveryStreet Delivery location street.
 * @property homeDeliveryPostalCode Delivery location postal code.
 * @property homeDeliveryCountry Delivery location country.
 * @property category Payment category.
 */
data class PaymentParams(
  val email: String,
  val price: Int,
  val curr: String,
  val country: String = "CZ",
  val label: String,
  val refId: String,
  val fullName: String = "",
  val require3ds: Boolean? = null,
  val errorReason: ErrorReason? = null,
  val initRecurring: Boolean? = null,
  val preauth: Boolean? = null,
  val account: String? = null,
  val name: String? = null,
  val billingAddrCity: String? = null,
  val billingAddrStreet: String? = null,
  val billingAddrPostalCode: String? = null,
  val billingAddrCountry: String? = null,
  val delivery: String? = null,
  val homeDeliveryCity: String? = null,
  val homeDeliveryStreet: String? = null,
  val homeDeliveryPostalCode: String? = null,
  val homeDeliveryCountry: String? = null,
  val category: String? = null,
) {
  /**
   * Construction fails with IllegalArgumentException only when both initRecurring and preauth are
   * exactly true. A null in either one counts as not set, so null with true is accepted. Because
   * the check sits in init, copy() is held to the same rule. Only this pair is checked here; curr
   * and country are not compared with the lists below.
   */
  init {
    require(initRecurring != true || preauth != true) {
      "initRecurring and preauth cannot both be true"
    }
  }

  companion object {
    /** Supported ISO 4217 currency codes for [PaymentParams.curr]. */
    @JvmField
    val supportedCurrencies: List<String> = Collections.unmodifiableList(
      listOf("BGN", "CHF", "CZK", "DKK", "EUR", "GBP", "HUF", "NOK", "PLN", "RON", "SEK", "USD")
    )

    /** Supported country codes for [PaymentParams.country]. */
    @JvmField
    val supportedCountries: List<String> = Collections.unmodifiableList(
      listOf(
        "ALL", "AT", "BE", "CY", "CZ", "DE", "EE", "EL", "ES", "FI", "FR",
        "GB", "HR", "HU", "IE", "IT", "LT", "LU", "LV", "MT", "NL", "NO",
        "PL", "PT", "RO", "SE", "SI", "SK", "US"
      )
    )
  }
}
