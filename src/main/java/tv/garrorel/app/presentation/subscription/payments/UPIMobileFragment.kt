package tv.garrorel.app.presentation.subscription.payments

/**
 * Bundle key; sender and reader must use this same constant.
 */
const val UPI_MOBILE_PRODUCT = "upi_mobile_product_transactionID"
