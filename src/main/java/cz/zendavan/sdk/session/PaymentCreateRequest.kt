package cz.zendavan.sdk.session

/**
 * Inputs for the create-payment call.
 */
internal data class PaymentCreateRequest(
    val email: String,
    val price: Int,
    val curr: String,
    val country: String,
    val label: String,
    val refId: String,
    val fullName: String,
    val googlepay: Boolean,
    val test: Boolean,
    val initRecurring: Boolean?,
    val preauth: Boolean?,
    val sdkUserAgent: String?,
    val account: String?,
    val name: String?,
    val billingAddrCity: String?,
    val billingAddrStreet: String?,
    val billingAddrPostalCode: String?,
    val billingAddrCountry: String?,
    val delivery: String?,
    val homeDeliveryCity: String?,
    val homeDeliveryStreet: String?,
    val homeDeliveryPostalCode: String?,
    val homeDeliveryCountry: String?,
    val category: String?,
    val lang: String?,
)
