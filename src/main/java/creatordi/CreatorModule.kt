/*
 * The creator's Koin definitions.
 */
package creatordi

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import viewmodel.PostVideoViewModel

private val module = module {
    viewModel { PostVideoViewModel() }
}

fun creatorModule(): Module = module
