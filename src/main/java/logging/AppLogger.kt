/*
 * The SDK's error log under the name the profile screens use: kj0.a_2.
 */
package logging

typealias AppLogger = kj0.a_2
