/*
 * Answers configuration lookups by key from the repository. The exception is channelPartnerID,
 * which prefers a stored business unit and is otherwise derived from the repository's group.
 */
package tv.garrorel.app.domain.usecase

import tv.garrorel.app.data.local.ISystemPreferences
import tv.garrorel.app.domain.repo.Repository

class GetSystemConfigurationParamUseCaseImplement(
    val repository: Repository,
    private val iSystemPreferences: ISystemPreferences
)  : GetSavedSystemConfigurationParamUseCase {
    override suspend fun execute(key: String): String {
       return when(key){
            "channelPartnerID"->{
                // A stored business unit takes precedence:
                val channelPartnerID = iSystemPreferences.getValue("USER_BU")
                if(!channelPartnerID.isNullOrEmpty()){
                    iSystemPreferences.getValue("USER_BU")?:""
                } else {
                    // Otherwise derive it from the group:
                    val channelPartnerGroup = repository.getGroup()
                    // An empty group falls back to channelPartnerIdParent; otherwise the prefix
                    // and the group are joined, so prefix P and group 7 give P7.
                    if(channelPartnerGroup.isEmpty()){
                        repository.getSystemConfigurationParamUse("channelPartnerIdParent")
                    } else {
                        "${repository.getSystemConfigurationParamUse("channelPartnerIdPrefix")}${repository.getGroup()}"
                    }
                }
            }
            else -> {
                repository.getSystemConfigurationParamUse(key)
            }
        }
    }

    override suspend fun getContentLang(): String {
       // A null content language from the repository becomes an empty string.
       return  repository.getContentLanguage() ?: ""
    }
}
