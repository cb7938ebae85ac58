/*
 * Under the name the delete account screen uses: json.JsonUtils.
 */
package h30

typealias JsonUtils = json.JsonUtils
