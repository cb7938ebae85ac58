/*
 * The "see all" lists of the discover screen: every entry of one kind (categories, challenges, hashtags) in a
 * discover rail (GET v1/discover/rail/{id}/{kind}); tapping an entry opens its videos in the vertical feed.
 */
package fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.miriria.feed.vertical.TimelineVerticalActivity
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import res.R

abstract class RailListFragment : Fragment() {
    /** The kind of entry listed, as the backend names it. */
    protected abstract val kind: String

    /** The vertical feed of the entry with this id and title. */
    protected abstract fun feedOf(intent: Intent, id: String, title: String): Intent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_rail_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.title_text)?.text = requireArguments().getString(TITLE)
        val list = view.findViewById<RecyclerView>(R.id.rail_list)!!
        list.layoutManager = LinearLayoutManager(requireContext())
        val railId = requireArguments().getString(ID).orEmpty()
        viewLifecycleOwner.lifecycleScope.launch {
            val entries = runCatching {
                withContext(Dispatchers.IO) { SdkHttp.call("GET", "v1/discover/rail/$railId/$kind").getJSONArray("result") }
            }.getOrDefault(JSONArray())
            list.adapter = EntryAdapter(List(entries.length()) { entries.getJSONObject(it) }.map { it.getString("id") to it.getString("title") })
        }
    }

    private inner class EntryAdapter(private val entries: List<Pair<String, String>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_rail_entry, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (id, title) = entries[position]
            (holder.itemView as TextView).text = title
            holder.itemView.setOnClickListener {
                startActivity(feedOf(Intent(requireContext(), TimelineVerticalActivity::class.java), id, title))
            }
        }
    }

    companion object {
        const val ID = "id"
        const val TITLE = "title"
    }
}

/** All categories of a rail; a category opens its widget videos. */
class AllCategoriesFragment : RailListFragment() {
    override val kind = "categories"

    override fun feedOf(intent: Intent, id: String, title: String): Intent =
        intent.putExtra("from", "category").putExtra("category_id", id)

    companion object {
        fun newInstance(id: String) = AllCategoriesFragment().apply { arguments = Bundle().apply { putString(ID, id) } }
    }
}

/** All challenges of a rail; a challenge opens its videos. */
class ChallengesFragment : RailListFragment() {
    override val kind = "challenges"

    override fun feedOf(intent: Intent, id: String, title: String): Intent = intent.putExtra("hashtag_id", id)

    companion object {
        fun newInstance(id: String) = ChallengesFragment().apply { arguments = Bundle().apply { putString(ID, id) } }
    }
}

/** All hashtags of a rail, under the rail's category name; a hashtag opens its videos. */
class HashtagFragment : RailListFragment() {
    override val kind = "hashtags"

    override fun feedOf(intent: Intent, id: String, title: String): Intent = intent.putExtra("hashtag_id", id)

    companion object {
        fun newInstance(id: String, categoryName: String) =
            HashtagFragment().apply { arguments = Bundle().apply { putString(ID, id); putString(TITLE, categoryName) } }
    }
}
