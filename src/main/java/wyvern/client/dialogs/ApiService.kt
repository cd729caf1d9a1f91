/*
 * Picks the API base URL: the api.service.url property if set, otherwise the local or staging
 * default, otherwise production.
 */
package wyvern.client.dialogs

import wyvern.client.Config

val API_SERVICE_URL = Config.getProperty("api.service.url") ?: when {
    Config.isPropertySet ( "local.api.service") -> "https://wyvern-api-local.demo-studio.example"
    Config.isPropertySet ("staging.api.service") -> "https://wyvern-api-staging.demo-studio.example"
    else -> "https://wyvern-api.demo-studio.example"
}
