package app.payment

/**
 * A card as the user entered it, to be turned into a one-time payment token: number, expiry month
 * and year, and the optional CVV, ZIP code and card holder name.
 */
data class CardInformation(
    val cardNumber: String,
    val expMonth: Int,
    val expYear: Int,
    val cvvCode: String? = null,
    val zipCode: String? = null,
    val cardHolderName: String? = null,
)
