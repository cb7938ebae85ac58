/*
 * The SDK's shop: the full-screen player holds it for its products (it asks nothing of it yet).
 */
package shop

class ShopManager
