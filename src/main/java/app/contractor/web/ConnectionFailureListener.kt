/*
 * OkHttp event listener that clears the refresh signal on the service-located
 * ContractorAssistController whenever a connection attempt fails. OkHttp can report this more than
 * once for one call as routes are retried.
 */
package app.contractor.web

import app.contractor.ContractorAssistController
import app.locator.ServiceLocator
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Protocol

class ConnectionFailureListener : EventListener() {
    override fun connectFailed(call: Call, address: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        ServiceLocator.get(ContractorAssistController::class.java).clearRefreshSignal()
    }
}
