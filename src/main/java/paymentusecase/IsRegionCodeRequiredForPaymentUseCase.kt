package paymentusecase

import app.deeplink.BrandCode
import config.AppConstants

/**
 * Whether a payment summary must name the user's region: it must for the brands whose back end
 * keeps orders per region (CE and HM).
 */
class IsRegionCodeRequiredForPaymentUseCase {

    operator fun invoke(): Boolean =
        AppConstants.BRAND_CODE.equals(BrandCode.CE.toString(), ignoreCase = true) ||
            AppConstants.BRAND_CODE.equals(BrandCode.HM.toString(), ignoreCase = true)
}
