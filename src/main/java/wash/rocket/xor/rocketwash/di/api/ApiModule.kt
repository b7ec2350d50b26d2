/*
 * Builds the network stack once per app. A single Retrofit with Gson and the Deferred call adapter
 * creates both Api and ApiSupportService. ApiMapper and ApiSupportImpl are built on top of them.
 */
package wash.rocket.xor.rocketwash.di.api

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory

import dagger.Module
import dagger.Provides

import me.draveren.client.data.api.mapper.ApiMapper
import me.draveren.client.data.api.support.ApiSupportImpl
import me.draveren.client.data.api.support.ApiSupportService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import wash.rocket.xor.rocketwash.data.api.Api
import wash.rocket.xor.rocketwash.di.AppScope

@Module
class ApiModule {

    /**
     * Reads ApiSupportImpl.BASE_URL when first needed, so the Application must set it before that.
     */
    @Provides
    @AppScope
    fun provideRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(ApiSupportImpl.BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()

    /**
     * Api and ApiSupportService share this one Retrofit, so they share its base URL and its
     * converters.
     */
    @Provides
    @AppScope
    fun provideApi(retrofit: Retrofit): Api = retrofit.create(Api::class.java)

    @Provides
    @AppScope
    fun provideApiSupportService(retrofit: Retrofit): ApiSupportService =
        retrofit.create(ApiSupportService::class.java)

    /**
     * A single mapper is shared by every API call that ApiSupportImpl makes.
     */
    @Provides
    @AppScope
    fun provideApiMapper(): ApiMapper = ApiMapper()

    /**
     * This is the instance that AppComponent.apiSupport hands out.
     */
    @Provides
    @AppScope
    fun provideApiSupportImpl(service: ApiSupportService, apiMapper: ApiMapper): ApiSupportImpl =
        ApiSupportImpl(service, apiMapper)
}
