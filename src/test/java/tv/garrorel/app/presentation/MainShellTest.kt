package tv.garrorel.app.presentation

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.garrorel.app.R
import tv.garrorel.app.presentation.browse.presentation.DashFragment
import tv.garrorel.app.presentation.menu.presenter.MenuItemsAdapter
import tv.garrorel.app.presentation.movie.MovieFragment
import tv.garrorel.app.presentation.subscription.SubscriptionInfoDialogFragment

/** J3 main shell and J17 "subscribe" info: MainActivity with its side menu from the stand-in store front. */
class MainShellTest : TvUserTest() {

    @Test
    fun menuListsTheStoreFrontTabsAndSelectingOneSwitchesTheTab() {
        val main = mainScreen("subscriber").get()
        until(10) { main.shown() is DashFragment }
        // The menu lays its rows out by itself beside the home rows.
        until { (main.findViewById<RecyclerView>(R.id.rv_menu_items)?.childCount ?: 0) > 0 }
        main.select("movies")
        until { main.shown() is MovieFragment }
        assertEquals("tab-movies", main.shown()!!.requireArguments().getString("tid"))
        val menu = main.findViewById<RecyclerView>(R.id.rv_menu_items)!!.adapter as MenuItemsAdapter
        val aliases = menu.differ.currentList.map { it.alias }
        // The store front's tabs carry the aliases the tab links look for; the menu adds Search and My Videos once itself.
        assertTrue(aliases.containsAll(listOf("all", "movies", "shows")))
        assertEquals(listOf(1, 1), listOf("search", "my videos").map { a -> aliases.count { it == a } })
    }

    @Test
    fun subscribeShowsTheInfoDialogUntilOk() {
        val main = mainScreen("basic").get()
        main.select("subscribe")
        val tag = SubscriptionInfoDialogFragment::class.java.simpleName
        fun dialog() = (main.supportFragmentManager.findFragmentByTag(tag) as? SubscriptionInfoDialogFragment)?.dialog
        until { dialog()?.findViewById<TextView>(R.id.info_text)?.text?.isNotEmpty() == true }
        assertEquals("Plive", dialog()!!.findViewById<TextView>(R.id.info_text)!!.text.toString())
        dialog()!!.findViewById<Button>(R.id.button_yes)!!.performClick()
        until { main.supportFragmentManager.findFragmentByTag(tag) == null }
    }
}
