package tv.garrorel.app.di

import org.junit.Test
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import tv.garrorel.app.TvStandInTest

class DomainModuleTest : TvStandInTest() {

    /** Every definition of the started modules (use cases, repository, holders, network) resolves. */
    @OptIn(KoinInternalApi::class)
    @Test
    fun everyDefinitionResolves() {
        val koin = GlobalContext.get()
        koin.instanceRegistry.instances.values.map { it.beanDefinition }.forEach { koin.get<Any>(it.primaryType, it.qualifier) }
    }
}
