/*
 * Under the name the profile screens use: block.BlockedUsersStore.
 */
package blocklist

typealias BlockedUsersStore = block.BlockedUsersStore
