/*
 * Kind of ad the SDK asks the host for.
 */
package xm

enum class b_2 { AD_MOB_BANNER, AD_MOB_INTERSTITIAL, AD_MOB_NATIVE, GAM_NATIVE }
