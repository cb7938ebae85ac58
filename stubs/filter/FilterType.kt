// Stand-in for the camera layer's colour filters (the square camera screen's filter list): the stand-in camera
// (cameracore.StandInCamera) tints its frames by the filter's position.
package filter

enum class FilterType { NORMAL, WARM, COOL, VIVID, MONO, SEPIA, FADE, NOIR, DRAMA, BLOOM, DUSK, MINT, ROSE, GOLD }
