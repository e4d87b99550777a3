/*
 * Reads the product ID string out of seven model types, so callers can use one overloaded
 * getProductId name whatever model they hold. Each public overload is @JvmStatic for Java callers
 * and delegates to the matching ProductIdResolver function. That function reads one property path:
 * some models keep the ID at top level, and others keep it inside a nested object (data, partsList
 * or productDetail).
 */
package app.contractor.web

import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail
import com.selveno.domain.models.supersedes.PrecededBy
import com.selveno.domain.models.supersedes.SupersededBy
import com.selveno.domain.models.supersedes.SupersedesProduct
import app.brivino.PartsHolder
import product.ProductAssociated
import app.products.ProductModel

object ProductIdExtractor {

    /**
     * Holds one property read per model type, and returns each value as stored, with no trimming,
     * defaulting or validation.
     */
    object ProductIdResolver {
        /**
         * The ID sits on the response's data object, not on the response itself.
         */
        fun fromProductDetail(successResultsProductDetail: SuccessResultsProductDetail): String {
            return successResultsProductDetail.data.productId
        }

        fun fromPrecededBy(precededBy: PrecededBy): String {
            return precededBy.productId
        }

        fun fromSupersededBy(supersededBy: SupersededBy): String {
            return supersededBy.productId
        }

        fun fromSupersedesProduct(supersedesProduct: SupersedesProduct): String {
            return supersedesProduct.productId
        }

        /**
         * The ID comes from the partsList held inside the holder.
         */
        fun fromPartsListDetails(itemPartsListDetailsResult: PartsHolder): String {
            return itemPartsListDetailsResult.partsList.productId
        }

        fun fromProductAssociated(productAssociated: ProductAssociated): String {
            return productAssociated.productId
        }

        /**
         * Reads through the model's productDetail object rather than the model itself.
         */
        fun fromProductDetailWrapper(product: ProductModel): String {
            return product.productDetail.productId
        }
    }

    /**
     * Kotlin picks the overload by the argument's static type at compile time, and Java sees one
     * static method per model type.
     */
    @JvmStatic
    fun getProductId(productDetailResponse: SuccessResultsProductDetail): String {
        return ProductIdResolver.fromProductDetail(productDetailResponse)
    }

    @JvmStatic
    fun getProductId(precededBy: PrecededBy): String {
        return ProductIdResolver.fromPrecededBy(precededBy)
    }

    @JvmStatic
    fun getProductId(supersededBy: SupersededBy): String {
        return ProductIdResolver.fromSupersededBy(supersededBy)
    }

    @JvmStatic
    fun getProductId(supersedesProduct: SupersedesProduct): String {
        return ProductIdResolver.fromSupersedesProduct(supersedesProduct)
    }

    @JvmStatic
    fun getProductId(itemPartsListDetailsResult: PartsHolder): String {
        return ProductIdResolver.fromPartsListDetails(itemPartsListDetailsResult)
    }

    @JvmStatic
    fun getProductId(productAssociated: ProductAssociated): String {
        return ProductIdResolver.fromProductAssociated(productAssociated)
    }

    @JvmStatic
    fun getProductId(product: ProductModel): String {
        return ProductIdResolver.fromProductDetailWrapper(product)
    }
}
