// Stand-in for the camera layer's recording timer of the vertical camera screen: counts on from the time already
// recorded up to the limit, each tick setting the time recorded (shown by the screen's observeRecording); at the
// limit the record button is pressed again, which posts the clip.
package el

import android.os.CountDownTimer
import android.view.View
import res.R
import yk.BaseCreatorFragment

class ProgressTimer(private val fragment: BaseCreatorFragment, private val recorded: Long, private val maxDuration: Long) :
    CountDownTimer(maxDuration - recorded, 100L) {
    override fun onTick(millisUntilFinished: Long) {
        fragment.setRecordedDuration(maxDuration - millisUntilFinished)
    }

    override fun onFinish() {
        fragment.setRecordedDuration(maxDuration)
        fragment.view?.findViewById<View>(R.id.record_button)?.performClick()
    }
}
