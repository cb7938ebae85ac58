/*
 * Koin definitions of the rewards screens (RewardsActivity loads them).
 */
package com.miriria.rewards

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import repository.RewardsRepository
import viewmodel.CouponViewModel
import viewmodels.PointsHistoryViewModel

object RewardsModules {
    /**
     * Built once; rewardsModule returns this same module on every call, and its single repository
     * is passed by get() to both view models.
     */
    private val module = module {
        single { RewardsRepository() }
        viewModel { CouponViewModel(get()) }
        viewModel { PointsHistoryViewModel(get()) }
    }

    fun rewardsModule(): Module = module
}
