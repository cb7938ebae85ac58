/*
 * Launch options of the social SDK: c_2 who launches it (the host app or the SDK itself), a_2 the screen
 * the launch opens on top of the feed (NONE: just the feed).
 */
package ub

class b_2 {
    enum class c_2 { APP, SDK }

    enum class a_2 { NONE }
}
