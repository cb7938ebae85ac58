/*
 * The events the SDK reports to its host under the name the profile screens use: lk.c_2.
 */
package sdk

typealias SdkEvent = lk.c_2
