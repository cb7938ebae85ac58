/*
 * The SDK's error log under the name the profile screens use: kj0.ErrorLog.
 */
package logging

typealias AppLogger = kj0.ErrorLog
