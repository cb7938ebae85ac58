/*
 * Decides whether a logged-in account may play a resource, and picks the localized label for its
 * primary action button. primaryButtonText turns entitlement records into package strings with
 * availableEntitlements. It then asks isPlayable, and through it isEntitledToPlay, whether the
 * resource can be played. From that it chooses a login, pay, subscribe, continue, start or preview
 * key for GetLocalizedMessageUseCase. Package rules are plain string comparisons on URNs, and the
 * account type comes from a lowercased accountSubType. getAccountDeletionDescription separately
 * maps subtype and packages to fixed English confirmation text.
 */
package tv.garrorel.app.presentation.utils

import tv.garrorel.app.domain.model.NetworkResult
import tv.garrorel.app.domain.model.ResourceDomainModel
import tv.garrorel.app.domain.usecase.GeVodEntitlementUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.network.model.EvergenAccountProfileResponse
import tv.garrorel.app.network.model.EvergenGetEntitlementsResponse

fun availableEntitlements(
    svodData: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage?>?
): List<String?>? {
    // Null input stays null; otherwise each record becomes its ovpSKU, and null records or SKUs
    // become null entries rather than being dropped.
    return svodData?.let {
        if (it.isEmpty()) {
            arrayListOf()
        } else {
            it.map { it?.ovpSKU }
        }
    }
}

fun isDTHUser(accountProfile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?): Boolean {
    // Compares after lowercase, so "PrePaid" also counts; a null profile or subtype gives false.
    return accountProfile?.accountSubType?.lowercase() == "postpaid" || accountProfile?.accountSubType?.lowercase() == "prepaid"
}

fun isOverFiberUser(accountProfile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?): Boolean {
    return accountProfile?.accountSubType?.lowercase() == "overfiber"
}

/**
 * Content is DTH-exclusive only when some package mentions the dth URN and none opens it to DTC
 * premium or the free live package. Example: ["urn:package:dth:linked"] gives true; adding
 * "urn:package:dtc:premium75" gives false.
 */
fun isContentDTHExclusive(entitlementPackages: ArrayList<String>?): Boolean {
    if (entitlementPackages.isNullOrEmpty()) return false

    // These are substring checks, so any URN that extends these prefixes also matches.
    if (!entitlementPackages.any { it.contains("urn:package:dth") }) {
        return false
    }

    if (entitlementPackages.any { it.contains("urn:package:dtc:premium75") }) {
        return false
    }

    if (entitlementPackages.any { it.contains("urn:package:dtc:premium200") }) {
        return false
    }

    // Unlike the checks above, this one needs an exact element match.
    if (entitlementPackages.contains("urn:package:plivefree")) {
        return false
    }
    return true
}

/**
 * An overfiber account gets the exclusive label whatever the packages are.
 */
fun isExclusive(entitlementPackages: ArrayList<String>?, accountProfile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?): Boolean {
    return isOverFiberUser(accountProfile) || isContentDTHExclusive(entitlementPackages)
}

fun isPremium(entitlementPackages: ArrayList<String>?): Boolean {
    // Only exact element matches count; a null list gives false.
    return entitlementPackages?.contains("urn:package:dtc:premium200") == true || entitlementPackages?.contains("urn:package:dtc:premium75") == true
}

suspend fun subscriptionButtonText(
    availableEntitlements: List<String?>?,
    entitlementPackages: ArrayList<String>?,
    accountProfile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?,
    getLocalizedMessageUseCase: GetLocalizedMessageUseCase
): String {
    if (isExclusive(entitlementPackages, accountProfile)) {
        return getLocalizedMessageUseCase.execute("content_detail.exclusive")
    }
    return getLocalizedMessageUseCase.execute("content_detail.getPremium")
}

fun isPreviewable(resource: ResourceDomainModel, isSubscribed: Boolean): Boolean {
    // Preview applies only when the resource carries a free preview and the caller is not
    // subscribed.
    return resource.freePreview != null && !isSubscribed
}

suspend fun primaryButtonText(
    resource: ResourceDomainModel,
    offset: Int,
    entitlements: List<EvergenGetEntitlementsResponse.GetEntitlementsResponseMessage.AccountServiceMessage?>?,
    accountProfile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?,
    isLoggedIn: Boolean,
    getVodEntitlementUseCase: GeVodEntitlementUseCase,
    getLocalizedMessageUseCase: GetLocalizedMessageUseCase
): String {
    val availableEntitlements = availableEntitlements(entitlements)
    // Unplayable content gets a call to action in this order: log in first, then pay for TVOD
    // (case-insensitive), otherwise subscription text.
    return if (!isPlayable(resource, availableEntitlements, isLoggedIn, getVodEntitlementUseCase)) {
        if (!isLoggedIn) {
            getLocalizedMessageUseCase.execute("content_detail.login_to_watch")
        } else if (resource.purchaseType?.equals("tvod", true) == true) {
            getLocalizedMessageUseCase.execute("content_detail.pay_to_play")
        } else {
            subscriptionButtonText(
                availableEntitlements(entitlements),
                resource.entitlementPackages,
                accountProfile,
                getLocalizedMessageUseCase
            )
        }
    } else {
        // Subscription state comes from the profile, and a null profile counts as not subscribed.
        // So a playable resource with freePreview shows the preview label.
        if (!isPreviewable(resource, accountProfile?.subscriptionStatus == true)) {
            // A positive offset means a saved position exists, so the label offers to continue.
            if (offset > 0) {
                getLocalizedMessageUseCase.execute("global.continue_btn")
            } else {
                getLocalizedMessageUseCase.execute("content_detail.start_watching")
            }
        } else {
            getLocalizedMessageUseCase.execute("content_detail.free_preview")
        }
    }
}

suspend fun isPlayable(
    mainResource: ResourceDomainModel,
    subscribedEntitlements: List<String?>?,
    isLoggedIn: Boolean,
    getVodEntitlementUseCase: GeVodEntitlementUseCase
): Boolean {
    // Logged-out users never play, even free content, and isEntitledToPlay is not called.
    if (!isLoggedIn) return false
    return isEntitledToPlay(mainResource, subscribedEntitlements, getVodEntitlementUseCase)
}

fun getAccountDeletionDescription(accountProfile: EvergenAccountProfileResponse.GetAccountProfileResponseMessage?, userEntitlements: List<String>): String {
    // Branches run in order. A null profile or subtype is neither postpaid nor standalone, so it
    // gets the permanent-deletion text. Only standalone accounts reach the package checks below.
    return when {
        // Postpaid or Overfiber subtype
        accountProfile?.accountSubType?.lowercase() == "postpaid" ||
                accountProfile?.accountSubType?.lowercase() == "overfiber" ->
            "Sorry to see you go. Account cancellation will take effect within 24 hours.\n\nDo you wish to proceed?"

        // Any subtype other than postpaid or standalone
        accountProfile?.accountSubType?.lowercase() != "postpaid" &&
                accountProfile?.accountSubType?.lowercase() != "standalone" ->
            "Sorry to see you go. Account deletion is a permanent action. Once your account is deleted, it will no longer be available and cannot be restored.\n\nDo you wish to proceed?"

        // Standalone subtype with no packages
        userEntitlements.isEmpty() ->
            "Sorry to see you go. Account deletion is a permanent action. Once your account is deleted, it will no longer be available and cannot be restored.\n\nDo you wish to proceed?"

        // Standalone subtype with exactly one package "urn:package:dth:linked"
        userEntitlements.size == 1 && userEntitlements.contains("urn:package:dth:linked") ->
            "Sorry to see you go. Account deletion is a permanent action. Once your account is deleted, it will no longer be available and cannot be restored.\n\nDo you wish to proceed?"

        // userEntitlements contains "urn:package:dtc:premium75" or "urn:package:dtc:premium200"
        userEntitlements.contains("urn:package:dtc:premium75") ||
                userEntitlements.contains("urn:package:dtc:premium200") ->
            "Sorry to see you go. Deleting your account will IMMEDIATELY cancel your Premium access.\n\nDo you wish to proceed?"

        // Default case
        else ->
            "Sorry to see you go. Account deletion is a permanent action. Once your account is deleted, it will no longer be available and cannot be restored.\n\nDo you wish to proceed?"
    }
}

suspend fun isEntitledToPlay(
    resource: ResourceDomainModel,
    availableEntitlements: List<String?>?,
    getVodEntitlementUseCase: GeVodEntitlementUseCase
): Boolean {
    // SVOD is matched case-sensitively here, while TVOD below ignores case; a null purchaseType is
    // treated like SVOD.
    val isContentVisible = (resource.purchaseType == "SVOD" || resource.purchaseType == null)
    if (isContentVisible) {
        if (resource.isFreeContent) {
            return true
        }
        // An SVOD resource that has no packages and is not free is never playable.
        if (resource.entitlementPackages.isNotEmpty()) {
            return if (resource.entitlementPackages.contains("urn:package:plivefree")) {
                true
            } else {
                // Any overlap between the user's SKUs and the resource's packages grants access. A
                // null user list makes this comparison false and falls through to the premium
                // checks.
                if (availableEntitlements?.none { it in resource.entitlementPackages } == false) {
                    true
                }
                else if (resource.entitlementPackages.contains("urn:package:dtc:premium200")) {
                    availableEntitlements?.any { it == "urn:package:dtc:premium200" } == true
                } else if (resource.entitlementPackages.contains("urn:package:dtc:premium75")) {
                    (availableEntitlements?.contains("urn:package:dtc:premium75") == true ||
                        availableEntitlements?.contains("urn:package:dtc:premium200") == true)
                } else
                    false
            }
        } else {
            return false
        }
    } else if (resource.purchaseType.equals("TVOD", true)) {
        // The VOD entitlement use case runs on every TVOD check; any non-Success result counts as
        // not entitled.
        val result = getVodEntitlementUseCase.execute()
        when (result) {
            is NetworkResult.Success -> {
                // Entitled when any VOD detail matches the resource's service ID
                return result.data?.vodEntitlementResponseMessage?.vodDetailsMessage.let {
                    // Missing data or a missing detail list yields false.
                    if (it == null) false else it.any { detail -> detail.serviceID == resource.serviceID }
                }
            }
            else -> {
                return false
            }
        }
    } else return false
}
