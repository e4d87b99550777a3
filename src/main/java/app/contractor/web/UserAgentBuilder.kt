/*
 * Builds a user agent string from the CE brand code, the app version and the current user id, in
 * the format noted below.
 */
package app.contractor.web

import android.content.Context
import app.contractor.ContractorAssistController
import app.locator.ServiceLocator
import app.deeplink.BrandCode

class UserAgentBuilder {

    companion object {

        @JvmStatic
        fun build(context: Context) = with(BrandCode.lookup("CE") ?: "") {
            // ".JENKINS_BUILD" is removed, so 5.2.JENKINS_BUILD becomes 5.2. A null brand lookup
            // leaves that part empty, giving e.g. ContractorAssist--5.2-42.
            val version = Utility.getVersionOrFallback(context).replace(".JENKINS_BUILD","")
            val userId = ServiceLocator.get(ContractorAssistController::class.java).getUserId()

            //format = <app-name>-<brand-code>-<version>-<user-id>
            "ContractorAssist-$this-$version-$userId"
        }
    }

}
