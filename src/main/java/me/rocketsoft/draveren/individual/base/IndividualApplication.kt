package me.rocketsoft.draveren.individual.base

import me.draveren.client.data.api.support.ApiSupportImpl
import wash.rocket.xor.rocketwash.DraveRenBaseApplication
import wash.rocket.xor.rocketwash.util.Constants

/**
 * The manifest's Application. It reads the settings resource into Constants and the API client
 * before DraveRenBaseApplication.onCreate, which needs them.
 */
class IndividualApplication : DraveRenBaseApplication() {

    override fun onCreate() {
        Constants.init(
            resources.getInteger(R.integer.organization_id),
            getString(R.string.onesignal_app_id),
            getString(R.string.preselected_brand_id).toIntOrNull(),
            getString(R.string.api_token),
            getString(R.string.api_secret),
            getString(R.string.api_iv)
        )
        ApiSupportImpl.BASE_URL = getString(R.string.api_base_url)
        ApiSupportImpl.SIGN_TOKEN = getString(R.string.api_sign_token)
        super.onCreate()
    }
}
