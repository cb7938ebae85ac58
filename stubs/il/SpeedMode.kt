// Stand-in for the camera layer's recording speeds (the vertical camera screen's speed list): the stand-in camera
// (cameracore.StandInCamera) keeps fewer frames at a faster speed.
package il

enum class SpeedMode(val factor: Float) { X0_3(0.3f), X0_5(0.5f), X1(1f), X2(2f), X3(3f) }
