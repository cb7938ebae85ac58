package tv.garrorel.app.domain.usecase

import kotlinx.coroutines.flow.Flow
import tv.garrorel.app.domain.model.MenuModel

/*
* This interface is to fetch the menu items
*
* */

interface GetMenuItemsUseCase {
    /**
     * Returns the menu items as a flow of lists.
     */
    fun execute(): Flow<List<MenuModel>>
}
