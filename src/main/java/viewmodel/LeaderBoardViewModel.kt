/*
 * The creators' leaderboard (GET v1/leaderboard), best first: "rank. name · points".
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import config.SdkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LeaderBoardViewModel : ViewModel() {
    private val board = MutableLiveData<List<String>>()

    fun board(): LiveData<List<String>> = board

    fun load() {
        // Launched on viewModelScope's main dispatcher so that board.value is set on the main
        // thread. Only the request and the parsing move to IO.
        viewModelScope.launch {
            board.value = runCatching {
                withContext(Dispatchers.IO) {
                    // The response's "result" array is read. A missing key or a wrong type throws,
                    // and the board then becomes empty.
                    val rows = SdkHttp.call("GET", "v1/leaderboard").getJSONArray("result")
                    // Rows are sorted ascending by rank, so ranks 3, 1, 2 come out as 1, 2, 3. A
                    // row with rank 1, name N and points 120 reads "1. N · 120". Any failure
                    // yields an empty list, so an error looks the same as an empty board.
                    List(rows.length()) { rows.getJSONObject(it) }.sortedBy { it.getInt("rank") }
                        .map { "${it.getInt("rank")}. ${it.getString("name")} · ${it.getLong("points")}" }
                }
            }.getOrDefault(emptyList())
        }
    }
}
