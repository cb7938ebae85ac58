/*
 * Exposes the repository's menu list as a cold flow that emits that list once per collection,
 * running the repository call on the injected IO dispatcher; its exceptions reach the collector.
 */
package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import tv.garrorel.app.domain.model.MenuModel
import tv.garrorel.app.domain.repo.Repository

class GetMenuItemsUseCaseImplement(
    val repository: Repository,
    val coroutineDispatcherIO: CoroutineDispatcher
): GetMenuItemsUseCase {

    override fun execute(): Flow<List<MenuModel>> {
        return flow {
            val menuItems = repository.getMenuItems()
            emit(menuItems)
        }.flowOn(coroutineDispatcherIO)
    }
}
