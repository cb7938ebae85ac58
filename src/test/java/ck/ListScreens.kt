package ck

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf

/** The rows a list screen (res.R.id.rail_list, which may come with its data) shows, laid out on a phone-sized screen. */
fun Activity.listRows(): List<TextView> {
    val deadline = System.currentTimeMillis() + 5000
    while ((findViewById<RecyclerView>(res.R.id.rail_list)?.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    val list = findViewById<RecyclerView>(res.R.id.rail_list)!!
    list.measure(1080, 1920)
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) as TextView }
}
