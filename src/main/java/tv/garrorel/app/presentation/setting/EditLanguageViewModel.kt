/*
 * Holds the language choices for editing one profile: a viewing language and a content language,
 * both exposed as LiveData. setProfileForEdit stores a contact record and seeds both languages
 * from it. The two setters then change them, and onNextBtnClick posts a copy of the stored record
 * carrying the current pair. Other suspend methods read catalogue languages, actor image values
 * and localized text through use cases.
 */
package tv.garrorel.app.presentation.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.usecase.GetContentLanguageUseCase
import tv.garrorel.app.domain.usecase.GetLocalizedMessageUseCase
import tv.garrorel.app.domain.usecase.GetSavedSystemConfigurationParamUseCase
import tv.garrorel.app.network.model.EvergenGetContactResponse.GetContactResponseMessage

class EditLanguageViewModel(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val getLocalizedMessageUseCase: GetLocalizedMessageUseCase,
    private val getSavedSystemConfigurationParamUseCase: GetSavedSystemConfigurationParamUseCase,
    private val getContentLanguageUseCase: GetContentLanguageUseCase
) : ViewModel() {

    /**
     * Set only by setProfileForEdit; onNextBtnClick copies it, so it posts null if no record was
     * set.
     */
    private var profile: GetContactResponseMessage.ContactMessage? = null
    private val _viewingLanguage: MutableLiveData<String?> = MutableLiveData(null)
    private val _contentLanguage: MutableLiveData<String?> = MutableLiveData(null)
    private val _selectedProfileForEdit: MutableLiveData<GetContactResponseMessage.ContactMessage?> =
        MutableLiveData<GetContactResponseMessage.ContactMessage?>(null)

    suspend fun getLocalizedText(key: String): String {
        return withContext(coroutineDispatcher) {
            getLocalizedMessageUseCase.execute(key)
        }
    }

    /**
     * The same two configuration keys are read together by getActors.
     */
    suspend fun getNameActorImage(telugu: Boolean): String {
        val tag = if (telugu) "teluguActorImage" else "tamilActorImage"
        return getSavedSystemConfigurationParamUseCase.execute(tag)
    }

    /**
     * Runs in the caller's context, unlike getLocalizedText and getLanguages, which switch to the
     * injected dispatcher.
     */
    suspend fun getContentLang(): String? {
        return getContentLanguageUseCase.execute()
    }

    fun getViewingLanguage(): LiveData<String?> {
        return _viewingLanguage
    }

    fun getContentLanguage(): LiveData<String?> {
        return _contentLanguage
    }

    /**
     * postValue hands the value to the main thread later, so this check sees the last delivered
     * value and not one still pending.
     */
    fun setViewingLanguage(lang: String) {
        if (lang != _viewingLanguage.value)
            _viewingLanguage.postValue(lang)
    }

    suspend fun getLanguages(): Flow<List<String>> {
        return flow {
            // A comma-separated list, such as "Telugu,Tamil", becomes ["Telugu", "Tamil"]; entries
            // are not trimmed, so spaces after commas are kept.
            val s: String = getSavedSystemConfigurationParamUseCase.execute("catalogueLanguage")
            val l = s.split(',')
            emit(l)
        }.flowOn(coroutineDispatcher)
    }

    /**
     * The Telugu image always comes first and the Tamil image second.
     */
    suspend fun getActors(): List<String> {
        val l = ArrayList<String>()
        l.add(getSavedSystemConfigurationParamUseCase.execute("teluguActorImage"))
        l.add(getSavedSystemConfigurationParamUseCase.execute("tamilActorImage"))
        return l;
    }

    fun setLanguage(language: String) {
        if (language != _contentLanguage.value)
            _contentLanguage.postValue(language)

    }

    fun getSelectedProfileForEdit(): LiveData<GetContactResponseMessage.ContactMessage?> {
        return _selectedProfileForEdit
    }

    fun setProfileForEdit(contactProfile: GetContactResponseMessage.ContactMessage) {
        profile = contactProfile
        _contentLanguage.postValue(contactProfile.contentLanguage)
        _viewingLanguage.postValue(contactProfile.language)
    }

    /**
     * Both languages must be non-null; these reads use .value, so values posted just before may
     * not be visible yet.
     */
    fun onNextBtnClick() {
        if (_contentLanguage.value == null || _viewingLanguage.value == null)
            return
        _selectedProfileForEdit.postValue(
            profile?.copy(
                contentLanguage = _contentLanguage.value,
                language = _viewingLanguage.value
            )
        )
    }

}
