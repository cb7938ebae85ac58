/*
 * Under the name the delete account screen uses: device.DeviceInformation.
 */
package vl

typealias DeviceInformation = device.DeviceInformation
