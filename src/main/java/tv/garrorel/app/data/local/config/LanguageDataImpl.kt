/*
 * Holds the content and viewing languages in memory as two separate fields. Each reads null until
 * its own setter runs, and setting one leaves the other unchanged.
 */
package tv.garrorel.app.data.local.config

class LanguageDataImpl : ILanguageData {
    private var _contentLanguage: String? = null
    override val contentLanguage
        get() = _contentLanguage

    override fun setContentLanguage(lang: String) {
        this._contentLanguage = lang
    }

    private var _viewingLanguage: String? = null
    override val viewingLanguage
        get() = _viewingLanguage

    override fun setViewingLanguage(lang: String) {
        this._viewingLanguage = lang
    }
}
