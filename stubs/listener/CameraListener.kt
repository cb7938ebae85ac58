// Stand-in for the camera layer's listener (device camera events) of the square camera screen: told when the
// stand-in camera (cameracore.StandInCamera) has opened.
package listener

interface CameraListener {
    fun onCameraReady()
}
