// Stand-in for the camera layer's recording timer of the square camera screen: counts the recording down from
// its limit in ticks; each tick is the time recorded (CreatorViewModel.recordedMs, shown by CreatorStateJob); at
// the limit the record button is pressed again, which stops the recording.
package camera

import android.os.CountDownTimer
import com.miriria.creator.ui.square.CreatorFragment

class RecordingTimer(private val fragment: CreatorFragment, private val maxDuration: Long, tickInterval: Long) :
    CountDownTimer(maxDuration, tickInterval) {
    override fun onTick(millisUntilFinished: Long) {
        fragment.viewModel.recordedMs.value = maxDuration - millisUntilFinished
    }

    override fun onFinish() {
        fragment.viewModel.recordedMs.value = 0L
        fragment.binding?.recordButton?.performClick()
    }
}
