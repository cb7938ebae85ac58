package tv.garrorel.app.domain.usecase

/**
 * execute accepts a null key; executeAsync needs a key, is not suspending, and
 * returns non-null.
 */
interface GetLocalizedMessageUseCase {
    suspend fun execute(key:String?): String
    fun executeAsync(key:String): String
}
