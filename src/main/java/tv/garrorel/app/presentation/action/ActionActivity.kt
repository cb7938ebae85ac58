package tv.garrorel.app.presentation.action

/**
 * Action string that asks for navigation to the QR screen.
 */
const val ACTION_GO_TO_QR: String = "action_go_to_qr"
