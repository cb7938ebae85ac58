// Stand-in for the camera layer's host interface of the vertical camera screen: called back when the stand-in
// camera (cameracore.StandInCamera) has opened and its selection (flash, speed, a finished clip) is restored.
package bl

interface CameraHost {
    fun applySavedSelection()
}
