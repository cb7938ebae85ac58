/*
 * The creator's intent-extra keys for the preselected sound, and the label it shows for created content.
 */
package appconfig

object AppSpecificConfig {
    var label: String = ""
        private set

    fun getSoundIdKey(): String = "soundId"

    fun getTitleKey(): String = "soundTitle"

    fun getThumbnailKey(): String = "soundThumbnail"

    fun setLabel(label: String) {
        this.label = label
    }
}
