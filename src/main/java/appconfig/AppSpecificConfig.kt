/*
 * The creator's intent-extra keys for the preselected sound, and the label it shows for created content.
 */
package appconfig

object AppSpecificConfig {
    var label: String = ""
        private set

    fun getSoundIdKey(): String = "sound_id"

    fun getTitleKey(): String = "sound_title"

    fun getThumbnailKey(): String = "sound_thumbnail"

    fun setLabel(label: String) {
        this.label = label
    }
}
