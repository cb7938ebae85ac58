/*
 * The discover screen's store: the screen holds it (it asks nothing of it yet).
 */
package store

class DiscoverStore
