/*
 * Static helpers that turn product search results and per-branch inventory records into part-key
 * arrays and availability labels. The key collectors walk a result list and keep trimmed,
 * non-blank part numbers that pass the exclusion, discontinued, obsolete or stock-item checks each
 * method applies. They return null instead of an empty array when nothing qualifies. The
 * min-availability methods fold a list of DataInventory records into a flag plus the smallest
 * quantity. setupInventoryDisplay chains getMinAvailability into setInStockText, setOutOfStockText
 * or setMultiInventoryText, while the setupAvailability variants style one TextView from a single
 * record. The only shared state is the log tag.
 */
package app.contractor.web;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriProductBase;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.domain.models.supersedes.PrecededBy;
import com.selveno.domain.models.supersedes.SupersededBy;
import com.selveno.domain.models.supersedes.SupersedesProduct;

import items.DocumentItem;
import app.brivino.PartsHolder;
import app.brivino.ValueHolder;
import app.locator.ServiceLocator;
import logging.Logger;
import res.ColorIds;
import res.StringIds;
import res.ViewIds;
import app.session.UserSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A helper class for setting or returning availability data from {@link DataInventory}.
 * Includes functions to collect product keys from search results, and functions to format
 * the availability labels of list views.
 */

public class AvailabilityHelper {

    /**
     * Tag handed to the logger when either setupAvailability method receives a null inventory
     * object.
     */
    private static String TAG = "SetAvailabilityHelper";


    /**
     * Sets the availability label, followed by the highlighted request link when potentially available.
     *
     * @param context               pass getActivity() or context
     * @param is_potentially_avail  whether the item is potentially available
     * @param availabilityTextView  the label to fill
     * @param v                     the row holding the potential indicator
     */
    private static void setAvailabilityLabel(Context context, boolean is_potentially_avail,
                                             TextView availabilityTextView, View v) {
        // The potential branch builds an HTML string so the link colour resource can wrap the
        // text; the other branch uses plain text and a colour resource instead.
        if (is_potentially_avail) {
            v.findViewById(ViewIds.potentialIndicator).setVisibility(View.VISIBLE);
            // The markup joins the link colour, the unavailable text and the request-link text
            // into one font element, so the whole label takes the link colour.
            AppUtils.setHtmlText(availabilityTextView, "<font color=" +
                    context.getResources().getString(StringIds.linkColor) + ">" +
                    context.getResources().getText(StringIds.unavailable) +
                    " - " + context.getResources().getString(StringIds.requestLink) + "</font>");
        } else {
            v.findViewById(ViewIds.potentialIndicator).setVisibility(View.GONE);
            // setText with a resource id makes the TextView resolve the string itself, unlike the
            // HTML branch, which fetches it through Resources.
            availabilityTextView.setText(StringIds.unavailable);
            availabilityTextView.setTextColor(AppUtils.getColorCompat(context, ColorIds.unavailable));
        }
    }

    /**
     * Sets the backorder label, or the highlighted request link when potentially available.
     *
     * @param context               pass getActivity() or context
     * @param is_potentially_avail  whether the item is potentially available
     * @param availabilityTextView  the label to fill
     * @param v                     the row holding the potential indicator
     */
    public static void setBackorderLabel(Context context, boolean is_potentially_avail,
                                             TextView availabilityTextView, View v) {
        // Unlike setAvailabilityLabel, the potential branch shows only the request link and not
        // the backorder text.
        if (is_potentially_avail) {
            v.findViewById(ViewIds.potentialIndicator).setVisibility(View.VISIBLE);
            AppUtils.setHtmlText(availabilityTextView, "<font color=" +
                    context.getResources().getString(StringIds.linkColor) + ">" +
                    context.getResources().getString(StringIds.requestLink) + "</font>");
        } else {
            v.findViewById(ViewIds.potentialIndicator).setVisibility(View.GONE);
            availabilityTextView.setText(StringIds.backorder);
            availabilityTextView.setTextColor(AppUtils.getColorCompat(context, ColorIds.partial));
            // Alpha is changed only in this branch; the potential branch leaves whatever alpha the
            // view already had.
            availabilityTextView.setAlpha(.54f);
        }
    }

    /**
     * Sets the partial availability label to the potentially available quantity,
     * followed by the highlighted request link when potentially available.
     *
     * @param context              pass getActivity() or context
     * @param is_potentially_avail whether the item is potentially available
     * @param availabilityTextView the label to fill
     * @param num_avail            the potentially available quantity
     * @param v                    the row holding the potential indicator
     */
    private static void setPartialAvailabilityLabel(Context context, boolean is_potentially_avail,
                                                    TextView availabilityTextView, int num_avail, View v) {
        // Example: num_avail 3 in the potential branch gives "3 <potentiallyAvailable> - "
        // followed by the request link in the link colour. The quantity and its label stay
        // uncoloured.
        if (is_potentially_avail) {
            v.findViewById(ViewIds.potentialIndicator).setVisibility(View.VISIBLE);
            AppUtils.setHtmlText(availabilityTextView,
                    num_avail + " " + context.getResources().getText(StringIds.potentiallyAvailable) + " - " +
                            "<font color=" + context.getResources().getString(StringIds.linkColor) + ">" +
                            context.getResources().getString(StringIds.requestLink) + "</font>");
        } else {
            v.findViewById(ViewIds.potentialIndicator).setVisibility(View.GONE);
            availabilityTextView.setText(num_avail + " " + context.getResources().getText(StringIds.potentiallyAvailable));
            availabilityTextView.setTextColor(AppUtils.getColorCompat(context, ColorIds.partial));
        }
    }

    /**
     * Handles only the "searchProducts" flag and returns null for any other flag. result_object is
     * cast to SuccessResultsProductSearch, so a different type throws ClassCastException. A result
     * is kept only when its trimmed product number is non-blank, it is not discontinued and it is
     * a stock item.
     */
    public static String[] getProductNames(String webServiceFlag, Object result_object) {
        if (webServiceFlag.equals("searchProducts")) {
            SuccessResultsProductSearch successResults = (SuccessResultsProductSearch) result_object;
            String[] productName = null;
            boolean nonNulls = false;
            ArrayList<String> productNameList = new ArrayList<>();
            // getResults() is called again on each pass and in each check, so the list it returns
            // is assumed not to change during the loop.
            for (int i = 0; i < successResults.getResults().size(); i++) {
                if (!successResults.getResults().get(i).getProductNumber().trim().equals("") && !successResults.getResults().get(i).isDiscontinued() && successResults.getResults().get(i).isStockItem()) {
                    nonNulls = true;
                    String part_nbr = successResults.getResults().get(i).getProductNumber().trim();
                    productNameList.add(part_nbr);
                }
            }
            // The array is sized to the list so toArray fills it in place rather than allocating a
            // new one.
            String[] productNameArray = new String[productNameList.size()];
            //store keys in string array
            if (nonNulls) {
                productName = productNameList.toArray(productNameArray);
            }
            return productName;
        }
        return null;
    }

    /**
     * Same filter as getProductNames, plus excluded results are skipped. It accepts three flags,
     * and the "ahri" and "searchOutdoorModel" flags also cast result_object to
     * SuccessResultsProductSearch, so callers must pass that type for all three.
     */
    public static String[] getFilteredProductNames(String webServiceFlag, Object result_object) {

        if(webServiceFlag.equals("searchProducts") || webServiceFlag.equals("ahri") || webServiceFlag.equals("searchOutdoorModel")) {

            SuccessResultsProductSearch successResults = (SuccessResultsProductSearch) result_object;
            String[] productName = null;
            boolean nonNulls = false;
            ArrayList<String> productNameList = new ArrayList<>();
            for (int i = 0; i < successResults.getResults().size(); i++) {
                DataProductSearch dataProductSearch = successResults.getResults().get(i);
                if (!dataProductSearch.getProductNumber().trim().equals("") && !dataProductSearch.isExcluded()
                        && !dataProductSearch.isDiscontinued() && dataProductSearch.isStockItem()) {
                    nonNulls = true;
                    String part_nbr = successResults.getResults().get(i).getProductNumber().trim();
                    productNameList.add(part_nbr);
                }
            }
            String[] productNameArray = new String[productNameList.size()];
            //store keys in string array
            if (nonNulls) {
                productName = productNameList.toArray(productNameArray);
            }
            return productName;
        }
        return null;
    }

    /**
     * For each result row it looks at only the first product of the primary, secondary and
     * tertiary lists. A product is taken when its model number is non-null and non-empty. The set
     * removes duplicate model numbers but the list does not. Example: two rows whose first primary
     * product has model "X" give a set of one "X" and a list of two products. A null or empty
     * result still yields a pair holding an empty set and an empty list.
     */
    public static Pair<HashSet<String>, ArrayList<AhriProductBase>> collectAhriProducts(AhriSearchResults results) {

        ArrayList<AhriProductBase> allProductList = new ArrayList<>();
        HashSet<String> mHashSetMTM = new HashSet<>();
        if (results != null && results.resultsData != null && !results.resultsData.isEmpty()) {
            for (int i = 0; i < results.resultsData.size(); i++) {
                // Each row's three product lists are read with size(), so they must be non-null;
                // an empty list is skipped.
                if (results.resultsData.get(i).primaryProducts.size() > 0
                        && results.resultsData.get(i).primaryProducts.get(0).modelNumber != null && !results.resultsData.get(i).primaryProducts.get(0).modelNumber.equals("")) {
                    mHashSetMTM.add(results.resultsData.get(i).primaryProducts.get(0).modelNumber);
                    allProductList.add(results.resultsData.get(i).primaryProducts.get(0));
                }
                if (results.resultsData.get(i).secondaryProducts.size() > 0
                        && results.resultsData.get(i).secondaryProducts.get(0).modelNumber != null && !results.resultsData.get(i).secondaryProducts.get(0).modelNumber.equals("")) {
                    mHashSetMTM.add(results.resultsData.get(i).secondaryProducts.get(0).modelNumber);
                    allProductList.add(results.resultsData.get(i).secondaryProducts.get(0));
                }
                if (results.resultsData.get(i).tertiaryProducts.size() > 0
                        && results.resultsData.get(i).tertiaryProducts.get(0).modelNumber != null && !results.resultsData.get(i).tertiaryProducts.get(0).modelNumber.equals("")) {
                    mHashSetMTM.add(results.resultsData.get(i).tertiaryProducts.get(0).modelNumber);
                    allProductList.add(results.resultsData.get(i).tertiaryProducts.get(0));
                }
            }
        }

        return new Pair<>(mHashSetMTM, allProductList);
    }

    /**
     * Entries whose session equals UserSession.RESULT are cast to PartsHolder, so any such entry
     * must be one. Qualifying holders are appended to the caller's partsHoldersList, which acts as
     * an output. The keys are then built from that whole list, including holders the caller had
     * placed there before. If nothing qualified in this call, the result is null even when
     * partsHoldersList was not empty.
     */
    public static String[] collectResultKeys(ArrayList<ValueHolder> resultList, ArrayList<PartsHolder> partsHoldersList) {
        String[] resultKeys = null;
        boolean hasResultList = false;

        for (int i = 0; i < resultList.size(); i++) {
            // The session test comes first so the && short-circuit keeps non-RESULT entries from
            // reaching the PartsHolder cast. An entry also needs a non-empty part number and
            // product code, and it must be neither excluded nor obsolete.
            if (resultList.get(i).session.equals(UserSession.RESULT) && !((PartsHolder) resultList.get(i)).partsList.partNumber.isEmpty()
                    && !((PartsHolder) resultList.get(i)).partsList.productCode.isEmpty() && !((PartsHolder) resultList.get(i)).partsList.isExcluded()
                    && !((PartsHolder) resultList.get(i)).partsList.isObsolete()) {
                hasResultList = true;
                partsHoldersList.add((PartsHolder) resultList.get(i));
            }
        }
        // resultKeys[i] matches partsHoldersList.get(i), so a caller can map a key back to its
        // holder by position.
        resultKeys = new String[partsHoldersList.size()];
        for (int i = 0; i < partsHoldersList.size(); i++) {
            String partNbr = partsHoldersList.get(i).partsList.partNumber;
            resultKeys[i] = partNbr;
        }
        // hasResultList reflects only this call's matches, not the size of partsHoldersList.
        if (!hasResultList)
            resultKeys = null;
        return resultKeys;
    }

    /**
     * Same as collectResultKeys except obsolete parts are kept; only empty numbers or codes and
     * excluded parts are dropped.
     */
    public static String[] collectResultKeysNoFlag(ArrayList<ValueHolder> resultList, ArrayList<PartsHolder> partsHoldersList) {
        String[] resultKeys = null;
        boolean hasResultList = false;

        for (int i = 0; i < resultList.size(); i++) {
            if (resultList.get(i).session.equals(UserSession.RESULT)
                    && !((PartsHolder) resultList.get(i)).partsList.partNumber.isEmpty()
                    && !((PartsHolder) resultList.get(i)).partsList.productCode.isEmpty()
                    && !((PartsHolder) resultList.get(i)).partsList.isExcluded()) {
                hasResultList = true;
                partsHoldersList.add((PartsHolder) resultList.get(i));
            }
        }
        resultKeys = new String[partsHoldersList.size()];
        for (int i = 0; i < partsHoldersList.size(); i++) {
            String partNbr = partsHoldersList.get(i).partsList.partNumber;
            resultKeys[i] = partNbr;
        }
        if (!hasResultList)
            resultKeys = null;
        return resultKeys;
    }

    /**
     * For the three product-search flags it keeps non-blank, non-excluded, non-discontinued items
     * that are not stock items. That is the reverse of the stock-item test in
     * getFilteredProductNames, so the two methods split one result set. The "searchBom" flag casts
     * to PartsSearch instead. Any other flag returns null.
     */
    public static String[] getSearchKeys(String webServiceFlag, Object result_object) {
        if (webServiceFlag.equals("searchProducts") || webServiceFlag.equals("ahri") || webServiceFlag.equals("searchOutdoorModel")) {
            SuccessResultsProductSearch successResults = (SuccessResultsProductSearch) result_object;
            String[] productKey = null;
            boolean nonNulls = false;
            ArrayList<String> productKeyList = new ArrayList<>();
            for (int i = 0; i < successResults.getResults().size(); i++) {
                DataProductSearch dataProductSearch = successResults.getResults().get(i);
                if (!dataProductSearch.getProductNumber().trim().equals("") && !dataProductSearch.isExcluded()
                        && !dataProductSearch.isDiscontinued() && !dataProductSearch.isStockItem()) {
                    nonNulls = true;
                    String part_nbr = successResults.getResults().get(i).getProductNumber().trim();
                    productKeyList.add(part_nbr);
                }
            }
            String[] productKeyArray = new String[productKeyList.size()];
            //store keys in string array
            if (nonNulls) {
                productKey = productKeyList.toArray(productKeyArray);
            }
            return productKey;
        } else if (webServiceFlag.equals("searchBom")) {
            PartsSearch successResults = (PartsSearch) result_object;
            // The BOM array keeps the positions of the parts: a blank part number leaves a null
            // slot. Example: parts "A", " ", "B" give ["A", null, "B"]. The array is returned
            // whole as long as any slot was filled.
            String[] partsKey = new String[successResults.parts.size()];
            boolean nonNulls = false;

            for (int i = 0; i < successResults.parts.size(); i++) {
                if (!successResults.parts.get(i).partNumber.trim().equals("")) {
                    nonNulls = true;
                    partsKey[i] = successResults.parts.get(i).partNumber.trim();
                }
            }
            if (!nonNulls) {
                partsKey = null;
            }
            return partsKey;
        }

        return null;
    }

    /**
     * Same as getSearchKeys except the product branch does not check isExcluded, so excluded
     * non-stock items are included. The "searchBom" branch is identical.
     */
    public static String[] getSearchKeysExcludingOthers(String webServiceFlag, Object result_object) {
        if (webServiceFlag.equals("searchProducts") || webServiceFlag.equals("ahri") || webServiceFlag.equals("searchOutdoorModel")) {
            SuccessResultsProductSearch successResults = (SuccessResultsProductSearch) result_object;
            String[] productKey = null;
            boolean nonNulls = false;
            ArrayList<String> productKeyList = new ArrayList<>();
            for (int i = 0; i < successResults.getResults().size(); i++) {
                if (!successResults.getResults().get(i).getProductNumber().trim().equals("") && !successResults.getResults().get(i).isDiscontinued() && !successResults.getResults().get(i).isStockItem()) {
                    nonNulls = true;
                    String part_nbr = successResults.getResults().get(i).getProductNumber().trim();
                    productKeyList.add(part_nbr);
                }
            }
            String[] productKeyArray = new String[productKeyList.size()];
            //store keys in string array
            if (nonNulls) {
                productKey = productKeyList.toArray(productKeyArray);
            }
            return productKey;
        } else if (webServiceFlag.equals("searchBom")) {
            PartsSearch successResults = (PartsSearch) result_object;
            String[] partsKey = new String[successResults.parts.size()];
            boolean nonNulls = false;

            for (int i = 0; i < successResults.parts.size(); i++) {
                if (!successResults.parts.get(i).partNumber.trim().equals("")) {
                    nonNulls = true;
                    partsKey[i] = successResults.parts.get(i).partNumber.trim();
                }
            }
            if (!nonNulls) {
                partsKey = null;
            }
            return partsKey;
        }

        return null;
    }

    /**
     * Builds an array aligned with documentNoteItems. Slot i holds the trimmed part number of item
     * i or stays null. A SupersededBy item is skipped when it is excluded, or when it is obsolete
     * and includeObselete is false. PrecededBy and SupersedesProduct items are always taken, and
     * any other item type leaves a null. Example: [obsolete SupersededBy, PrecededBy "P1"] with
     * includeObselete false gives [null, "P1"]. If no slot is filled, null is returned.
     */
    public static String[] getSupersessionNumbers(ArrayList<DocumentItem> documentNoteItems, boolean includeObselete) {
        String[] key = new String[documentNoteItems.size()];
        Boolean hasKey = false;

        for (int i = 0; i < documentNoteItems.size(); i++) {
            String partNbr = "";
            if (documentNoteItems.get(i).item instanceof SupersededBy) {
                SupersededBy supersessionObject = (SupersededBy) documentNoteItems.get(i).item;
                if (supersessionObject.isExcluded() || (supersessionObject.isObsolete() && !includeObselete)) {
                    partNbr = ""; //don't send the key for obsolete supersession if include obsolete is set to false
                } else {
                    partNbr = supersessionObject.partNumber.trim();
                }

            } else if (documentNoteItems.get(i).item instanceof PrecededBy) {
                PrecededBy precededObject = (PrecededBy) documentNoteItems.get(i).item;
                partNbr = precededObject.partNumber.trim();
            } else if (documentNoteItems.get(i).item instanceof SupersedesProduct) {
                SupersedesProduct supercedeProductObject = (SupersedesProduct) documentNoteItems.get(i).item;
                partNbr = supercedeProductObject.partNumber.trim();
            }
            // partNbr is left empty for a skipped supersession,
            // so compare using !partNbr.equals("")
            if (!partNbr.trim().equals("")) {
                hasKey = true;
                key[i] = partNbr;
            }
        }

        if (!hasKey)
            key = null;

        return key;
    }

    /**
     * Returns whether every entry has a non-zero quantity, and the smallest quantity seen before
     * the first zero. The minimum is seeded from entry 0, hence the i > 0 guard. Example:
     * quantities 5, 2, 0, 1 trace to min 5, then 2, then a zero that stops the loop, giving
     * (false, 2). An empty list gives (true, 0). Only == 0 counts as unavailable, so a negative
     * quantity passes as available.
     */
    public static Pair<Boolean, Integer> getMinAvailability(List<DataInventory> dataInventoryList) {
        int minAvailability = 0;
        boolean availableNow = true;
        if (dataInventoryList.size() > 0) {
            minAvailability = dataInventoryList.get(0).availability.quantity;
        }

        for (int i = 0; i < dataInventoryList.size(); i++) {
            if (dataInventoryList.get(i).availability.quantity == 0) {
                availableNow = false;
                break;
            } else {
                availableNow = true;
                if (i > 0 && minAvailability > dataInventoryList.get(i).availability.quantity) {
                    minAvailability = dataInventoryList.get(i).availability.quantity;
                }
            }
        }
        return new Pair<>(availableNow, minAvailability);

    }

    /**
     * The flag is true only when both the market and account branches were found, and also the
     * inventory branch when invAvailBranchId is non-null and non-empty. The number is the smallest
     * quantity among those branches. A branch that was not found contributes 0. Example: market 4,
     * account 7, inventory branch 2 gives (true, 2). With the account branch missing, the result
     * is (false, 0).
     */
    public static Pair<Boolean, Integer> getAvailabilityForBranches(List<DataInventory> dataInventoryMobileList, String marketBranchId, String accountBranchId, @Nullable String invAvailBranchId) {
        int resultInt = 0;
        boolean resultAvailable = false;
        int marketBranchAvail = 0;
        int accountBranchAvail = 0;
        boolean doInvInvBranchesMatch = invAvailBranchId != null && !(invAvailBranchId.isEmpty());
        int invInvAvailBranchAvail = 0;
        boolean marketBranchFound = false;
        boolean accountBranchFound = false;
        boolean invInvAvailBranchFound = false;

        // An entry matching the market id also counts for the account when both ids are equal;
        // otherwise an entry counts only for the first id it matches, checking
        // market, then account, then the inventory branch. The loop leaves early once every
        // required branch has been seen.
        for (int i = 0; i < dataInventoryMobileList.size(); i++) {
            // Each match overwrites the stored quantity, so if a branch id repeats before the loop
            // breaks, the later entry's quantity wins.
            if (dataInventoryMobileList.get(i).branchId.equals(marketBranchId)) {
                marketBranchAvail = dataInventoryMobileList.get(i).availability.quantity;
                marketBranchFound = true;
                // When the market and account ids are equal, this is the only place the account is
                // recorded, because the else-if below is never reached for that entry.
                if (dataInventoryMobileList.get(i).branchId.equals(accountBranchId)) {
                    accountBranchAvail = marketBranchAvail;
                    accountBranchFound = true;
                }
                // Keep scanning while the account, or a required inventory branch, is still
                // missing; break only once everything needed has been seen.
                if (!(accountBranchFound && (!doInvInvBranchesMatch || invInvAvailBranchFound)))
                    continue;
                break;
            } else if (dataInventoryMobileList.get(i).branchId.equals(accountBranchId)) {
                accountBranchAvail = dataInventoryMobileList.get(i).availability.quantity;
                accountBranchFound = true;
                if (!(marketBranchFound && (!doInvInvBranchesMatch || invInvAvailBranchFound)))
                    continue;
                break;
            } else if (doInvInvBranchesMatch && dataInventoryMobileList.get(i).branchId.equals(invAvailBranchId)) {
                invInvAvailBranchAvail = dataInventoryMobileList.get(i).availability.quantity;
                invInvAvailBranchFound = true;
                if (!(marketBranchFound && accountBranchFound))
                    continue;
                break;
            }
        }

        // Takes the smaller of the market and account quantities, so a missing branch (left at 0)
        // forces the result to 0.
        if (marketBranchAvail < accountBranchAvail) {
            resultInt = marketBranchAvail;
        } else {
            resultInt = accountBranchAvail;
        }

        if (marketBranchFound && accountBranchFound) {
            resultAvailable = true;
        }

        // The inventory branch can only lower the quantity and, when required, must also have been
        // found for the flag to stay true.
        if (doInvInvBranchesMatch) {
            resultAvailable = resultAvailable && invInvAvailBranchFound;
            if (invInvAvailBranchAvail < resultInt)
                resultInt = invInvAvailBranchAvail;
        }

        return new Pair<>(resultAvailable, resultInt);
    }

    /**
     * Same fold as getMinAvailability but over backorderQuantity: the flag is false at the first
     * zero backorder, and an empty list gives (true, 0).
     */
    public static Pair<Boolean, Integer> getMinSecondaryAvailability(List<DataInventory> dataInventoryList) {
        int minAvailability = 0;
        boolean availableNow = true;
        if (dataInventoryList.size() > 0) {
            minAvailability = dataInventoryList.get(0).backorderQuantity;
        }

        for (int i = 0; i < dataInventoryList.size(); i++) {
            if (dataInventoryList.get(i).backorderQuantity == 0) {
                availableNow = false;
                break;
            } else {
                availableNow = true;
                if (i > 0 && minAvailability > dataInventoryList.get(i).backorderQuantity) {
                    minAvailability = dataInventoryList.get(i).backorderQuantity;
                }
            }
        }
        return new Pair<>(availableNow, minAvailability);

    }

    /**
     * Smallest sum of available and backorder quantities over all entries, with no early exit.
     * Example: (3 + 1) and (0 + 2) give 2. An empty list gives 0. Seeding from entry 0 makes its
     * second visit in the loop harmless.
     */
    public static int getMinTotalAvailable(List<DataInventory> dataInventoryList) {
        int minTotal = 0;
        if (!dataInventoryList.isEmpty()) {
            minTotal = dataInventoryList.get(0).availability.quantity + dataInventoryList.get(0).backorderQuantity;
        }

        for (int i = 0; i < dataInventoryList.size(); i++) {
            int total = dataInventoryList.get(i).availability.quantity + dataInventoryList.get(i).backorderQuantity;
            minTotal = Math.min(minTotal, total);
        }
        return minTotal;

    }

    /**
     * Reads entry 0 before any size check, so an empty list throws IndexOutOfBoundsException. The
     * shown callers reach it only with a non-empty list. Unlike the other folds, the flag starts
     * false. Example: potential quantities 4 and 6 give (true, 4); 4, 0, 1 gives (false, 4).
     */
    public static Pair<Boolean, Integer> getMinTertiaryAvailability(List<DataInventory> dataInventoryList) {
        int minAvailability = dataInventoryList.get(0).potentialQuantity;
        boolean availableNow = false;

        for (int i = 0; i < dataInventoryList.size(); i++) {
            if (dataInventoryList.get(i).potentialQuantity == 0) {
                availableNow = false;
                break;
            } else {
                availableNow = true;
                if (i > 0 && minAvailability > dataInventoryList.get(i).potentialQuantity) {
                    minAvailability = dataInventoryList.get(i).potentialQuantity;
                }
            }
        }
        return new Pair<>(availableNow, minAvailability);

    }

    /**
     * The view is always made visible. Its text changes only when productStatusFlag is true or
     * avail_qty is exactly "" or "0"; otherwise the existing text stays. The comparison is on the
     * string, so "00" or " 0" do not count as zero. When the flag is true, the request link and
     * indicator are shown whatever the quantity.
     */
    public static void setStockStatus(Context context, TextView textView, boolean productStatusFlag, String avail_qty, View viewRef) {
        textView.setVisibility(View.VISIBLE);
        if (productStatusFlag || avail_qty.equals("") || avail_qty.equals("0")) {
            if (!productStatusFlag) {
                viewRef.findViewById(ViewIds.potentialIndicator).setVisibility(View.GONE);
                textView.setText(context.getResources().getString(StringIds.outOfStock));
                textView.setTextColor(AppUtils.getColorCompat(context, ColorIds.outOfStock));
                textView.setAlpha(.54f);
            } else {
                viewRef.findViewById(ViewIds.potentialIndicator).setVisibility(View.VISIBLE);
                AppUtils.setHtmlText(textView, "<font color=" + context.getResources().getString(StringIds.linkColor) + ">"+
                        context.getResources().getString(StringIds.requestLink) + "</font>");
                // Alpha is reset to full here because the out-of-stock branch dims the same view
                // to .54.
                textView.setAlpha(1.0f);
            }
        }
    }

    /**
     * Shows zero in stock plus a backorder count equal to the smallest available-plus-backorder
     * sum across entries, the same value getMinTotalAvailable computes. Example: entries (0, 3)
     * and (2, 5) give sums 3 and 7, so the text reads 0 in stock and 3 on backorder. With a second
     * view the two parts go to separate labels; otherwise they share availText.
     */
    public static void setMultiInventoryText(Context context, List<DataInventory> inventoryInfoList, TextView availText, TextView potentialOrBackOrderText, String productCondition) {
        int minStockQty = 0; //find min qty for Available Stock

        if (inventoryInfoList.size() > 0) {
            minStockQty = inventoryInfoList.get(0).availability.quantity + inventoryInfoList.get(0).backorderQuantity;
        }

        for (int i = 0; i < inventoryInfoList.size(); i++) {
            int tempMinStock = inventoryInfoList.get(i).availability.quantity + inventoryInfoList.get(i).backorderQuantity;

            if (minStockQty > tempMinStock) {
                minStockQty = tempMinStock;
            }
        }
        // The partial colour applies only when a second view exists; the single-view branch
        // replaces it with the backorder colour.
        availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.partial));

        if (potentialOrBackOrderText != null) {
            availText.setText(0 + " " + context.getResources().getString(StringIds.inStock));
            potentialOrBackOrderText.setText(minStockQty + " " + context.getResources().getString(StringIds.onBackorder));
            potentialOrBackOrderText.setTextColor(AppUtils.getColorCompat(context, ColorIds.backorder));
        } else {
            availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.backorder));
            availText.setText(0 + " " + context.getResources().getString(StringIds.inStock) + ", " + minStockQty + " " + context.getResources().getString(StringIds.onBackorder));
        }
    }

    /**
     * Uses one record and shows the first positive of available, backorder and potential quantity,
     * in that order, each with its own colour. Example: 0, 0, 2 gives "0 <inStock>, 2
     * <potentiallyAvailable>" in the partial colour. A null record leaves the view untouched.
     */
    public static void setInventoryText(Context context, DataInventory dataInventory, TextView availText) {
        int minStockQty = 0;
        int minSecondaryStockQty = 0;
        int minTertiaryStockQty = 0;

        if (dataInventory != null) {
            minStockQty = dataInventory.availability.quantity;
            minSecondaryStockQty = dataInventory.backorderQuantity;
            minTertiaryStockQty = dataInventory.potentialQuantity;
            if (minStockQty > 0) {
                availText.setText(minStockQty + " " + context.getResources().getString(StringIds.inStock));
                availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.inStock));
            } else if (minSecondaryStockQty > 0) {
                availText.setText(minSecondaryStockQty + " " + context.getResources().getString(StringIds.onBackorder));
                availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.backorder));
            } else if (minTertiaryStockQty > 0) {
                availText.setText(0 + " " + context.getResources().getString(StringIds.inStock)
                        + ", " + minTertiaryStockQty + " " + context.getResources().getString(StringIds.potentiallyAvailable));
                availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.partial));
            } else {
                availText.setText(context.getResources().getString(StringIds.noneAvailable));
                availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.unavailable));
            }

        }
    }

    /**
     * A null list does nothing. An empty list comes back from getMinAvailability as available with
     * quantity 0 and goes down the in-stock path. When any entry has a zero quantity, the branch
     * below checks for an entry that has zero stock and zero backorder. If one exists,
     * setOutOfStockText runs; otherwise setMultiInventoryText does.
     */
    public static void setupInventoryDisplay(Context context, DocumentItem docItemObject, List<DataInventory> dataInventoryList, TextView availText, TextView potentialOrBackOrderText, String productCondition) {
        if (dataInventoryList != null) {
            Pair<Boolean, Integer> pairMin = getMinAvailability(dataInventoryList);
            boolean productStatusFlag = pairMin.first;
            int minStockQty = pairMin.second;
            if (productStatusFlag) {
                if (docItemObject != null) {
                    // inStock is only ever set to true here; the other paths leave the flag as it
                    // was.
                    docItemObject.inStock = true;
                }
                setInStockText(context, dataInventoryList, availText, potentialOrBackOrderText, productCondition, minStockQty);
            } else {
                //check list for an entry with zero available and zero backorder qty
                boolean isAllZeroQty = false;
                // isAllZeroQty becomes true when at least one entry has both quantities zero, not
                // only when every entry does.
                for (DataInventory dataInventoryObject : dataInventoryList) {
                    if (dataInventoryObject.availability.quantity == 0 && dataInventoryObject.backorderQuantity == 0) {
                        isAllZeroQty = true;
                    }
                }
                if (isAllZeroQty) {
                    setOutOfStockText(context, dataInventoryList, availText, potentialOrBackOrderText);
                } else {
                    //set text for backorder and potentially available when available qty are not zero
                    setMultiInventoryText(context, dataInventoryList, availText, potentialOrBackOrderText, productCondition);
                }
            }
        }
    }

    /**
     * result_object is cast to DataInventory. The indicator is first shown for search rows and
     * hidden otherwise; later branches may override that. The checks run in the order restricted,
     * then stock, backorder and potential quantity, then the unavailable fallback. A null object
     * is only logged and leaves the views unchanged.
     */
    public static void setupAvailability(Context context, Object result_object, boolean isSearch, TextView availabilityTV, LinearLayout viewRatingContainer, boolean sendBackOrder, View viewRef) {
        if (result_object != null) {
            DataInventory successResults = (DataInventory) result_object;
            int stockQuantity = successResults.availability.quantity;
            int backOrderQty = successResults.backorderQuantity;
            int potentiallyQty = successResults.potentialQuantity;
            viewRef.findViewById(ViewIds.potentialIndicator).setVisibility(isSearch ? View.VISIBLE : View.GONE);
            if (successResults.restricted) {
                viewRef.findViewById(ViewIds.potentialIndicator).setVisibility(View.GONE);
                availabilityTV.setText(context.getText(StringIds.restricted));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.unavailable));
                availabilityTV.setAlpha(.54f);
                //check available quantity
            } else if (stockQuantity > 0) {
                availabilityTV.setText(stockQuantity + " " + context.getResources().getText(StringIds.inStock));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.inStock));
            } else if (backOrderQty > 0) {
                availabilityTV.setText(0 + " " + context.getResources().getString(StringIds.inStock) + ", " + backOrderQty + " " + context.getResources().getText(StringIds.backordered));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.backorder));
            } else if (potentiallyQty > 0) {
                // Only the indicator visibility set by this helper remains; its label text and
                // colour are replaced by the next two lines.
                setPartialAvailabilityLabel(context, isSearch, availabilityTV, potentiallyQty, viewRef);
                availabilityTV.setText(0 + " " + context.getResources().getString(StringIds.inStock) + ", " + potentiallyQty + " " + context.getResources().getText(StringIds.potentiallyAvailable));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.partial));
            } else {
                // With isSearch true this shows the request link in the link colour; otherwise it
                // shows the plain unavailable text.
                setAvailabilityLabel(context, isSearch, availabilityTV, viewRef);
            }
            availabilityTV.setVisibility(View.VISIBLE);
            // Runs after every branch so that a view dimmed for a restricted item returns to full
            // opacity when it later shows an unrestricted one.
            availabilityTV.setAlpha(successResults.restricted ? .54f : 1.0f);
            // The rating container follows ratingHidden on every call, so it is both hidden and
            // re-shown here.
            viewRatingContainer.setVisibility(successResults.ratingHidden ? View.GONE : View.VISIBLE);
        } else {
            ServiceLocator.get(Logger.class).e(TAG, 'e', "setupAvailability/object is null");
        }
    }

    /**
     * Follows the same order of checks as setupAvailability, but it fills the text through format
     * strings and shows a plain not-available text instead of the request link. It leaves the
     * indicator alone except in the restricted and potential cases. Opacity is always full, even
     * for restricted items.
     */
    public static void setupAvailabilityForAhriOutdoorModels(Context context, Object result_object, boolean isSearch, TextView availabilityTV, LinearLayout viewRatingContainer, boolean sendBackOrder, View viewRef) {
        if (result_object != null) {
            DataInventory successResults = (DataInventory) result_object;
            int stockQuantity = successResults.availability.quantity;
            int backOrderQty = successResults.backorderQuantity;
            int potentiallyQty = successResults.potentialQuantity;
            if (successResults.restricted) {
                viewRef.findViewById(ViewIds.potentialIndicator).setVisibility(View.GONE);
                availabilityTV.setText(context.getText(StringIds.restricted));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.unavailable));
                //check available quantity
            } else if (stockQuantity > 0) {
                // The format pattern from resources receives the quantity as its only argument.
                availabilityTV.setText(String.format(context.getResources().getString(StringIds.inStockFormat), stockQuantity));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.inStock));
            } else if (backOrderQty > 0) {
                availabilityTV.setText(String.format(context.getResources().getString(StringIds.backorderFormat), backOrderQty));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.backorder));
            } else if (potentiallyQty > 0) {
                setPartialAvailabilityLabel(context, isSearch, availabilityTV, potentiallyQty, viewRef);
                availabilityTV.setText(String.format(context.getResources().getString(StringIds.potentiallyAvailableFormat), potentiallyQty));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.partial));
            } else {
                availabilityTV.setText(context.getResources().getString(StringIds.notAvailable));
                availabilityTV.setTextColor(AppUtils.getColorCompat(context, ColorIds.unavailable));
            }
            availabilityTV.setVisibility(View.VISIBLE);
            availabilityTV.setAlpha(1.0f);
            viewRatingContainer.setVisibility(successResults.ratingHidden ? View.GONE : View.VISIBLE);
        } else {
            ServiceLocator.get(Logger.class).e(TAG, 'e', "setupAvailabilityForAhriOutdoorModels/object is null");
        }
    }

    /**
     * Reached only when every entry has a non-zero quantity; minStockQty is the smallest of those.
     * With a second view, the backorder minimum is shown when every backorder is non-zero.
     * Otherwise the potential minimum is shown when every potential quantity is non-zero, and
     * failing both the second view is hidden. Without a second view, the singular string is used
     * for counts of 0 or 1 and the plural above 1.
     */
    private static void setInStockText(Context context, List<DataInventory> inventoryInfoList, TextView availText,
                                       TextView potentialOrBackOrderText, String productCondition, int minStockQty) {


        availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.inStock));
        if (potentialOrBackOrderText != null) {
            availText.setText(minStockQty + " " + context.getResources().getString(StringIds.inStock));
            Pair<Boolean, Integer> pairMinSecondary = getMinSecondaryAvailability(inventoryInfoList);
            boolean productSecondaryStatusFlag = pairMinSecondary.first;
            int minSecondaryStockQty = pairMinSecondary.second;
            if (productSecondaryStatusFlag) {
                if (minSecondaryStockQty > 1)
                    potentialOrBackOrderText.setText(minSecondaryStockQty + " " + context.getResources().getString(StringIds.backorderPlural));
                else
                    potentialOrBackOrderText.setText(minSecondaryStockQty + " " + context.getResources().getString(StringIds.backorderSingular));
            } else {
                // The secondary flag is false only after an entry was seen, so the list is
                // non-empty here, as getMinTertiaryAvailability requires.
                Pair<Boolean, Integer> pairMinTertiary = getMinTertiaryAvailability(inventoryInfoList);
                boolean productTertiaryStatusFlag = pairMinTertiary.first;
                int minTertiaryStockQty = pairMinTertiary.second;
                if (productTertiaryStatusFlag) {
                    if (minTertiaryStockQty > 1)
                        potentialOrBackOrderText.setText(minTertiaryStockQty + " " + context.getResources().getString(StringIds.potentiallyAvailablePlural));
                    else
                        potentialOrBackOrderText.setText(minTertiaryStockQty + " " + context.getResources().getString(StringIds.potentiallyAvailableSingular));
                } else {
                    potentialOrBackOrderText.setVisibility(View.GONE);
                }
            }
        } else {
            if (minStockQty > 1)
                availText.setText(minStockQty + " " + context.getResources().getString(StringIds.inStockPlural));
            else
                availText.setText(minStockQty + " " + context.getResources().getString(StringIds.inStockSingular));
        }

    }

    /**
     * Reached when some entry has zero stock and zero backorder, so the list is non-empty for
     * getMinTertiaryAvailability. If every entry has a non-zero potential quantity, it shows zero
     * in stock plus the smallest potential quantity. Otherwise it shows an unavailable text, with
     * the second view hidden when there is one.
     */
    private static void setOutOfStockText(Context context, List<DataInventory> inventoryInfoList, TextView availText, TextView potentialOrBackOrderText) {
        Pair<Boolean, Integer> pairMinTertiary = getMinTertiaryAvailability(inventoryInfoList);
        boolean productTertiaryStatusFlag = pairMinTertiary.first;
        int minTertiaryStockQty = pairMinTertiary.second;
        if (productTertiaryStatusFlag) {
            if (potentialOrBackOrderText != null) {
                availText.setText(0 + " " + context.getResources().getString(StringIds.inStock));
                availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.partial));
                if (minTertiaryStockQty > 1)
                    potentialOrBackOrderText.setText(minTertiaryStockQty + " " + context.getResources().getString(StringIds.potentiallyAvailablePlural));
                else
                    potentialOrBackOrderText.setText(minTertiaryStockQty + " " + context.getResources().getString(StringIds.potentiallyAvailableSingular));
                potentialOrBackOrderText.setTextColor(AppUtils.getColorCompat(context, ColorIds.partial));
            } else {
                // The single-view form always uses the plural potentially-available string, even
                // for a count of 1.
                availText.setText(0 + " " + context.getResources().getString(StringIds.inStock) +
                        ", " + minTertiaryStockQty + " " + context.getResources().getString(StringIds.potentiallyAvailablePlural));
            }
        } else {
            if (potentialOrBackOrderText != null) {
                // With two views this uses the unavailable string; the single-view branch below
                // uses noneAvailable instead.
                availText.setText(context.getResources().getString(StringIds.unavailable));
                availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.unavailable));
                potentialOrBackOrderText.setVisibility(View.GONE);
            } else {
                availText.setText(context.getResources().getString(StringIds.noneAvailable));
                availText.setTextColor(AppUtils.getColorCompat(context, ColorIds.unavailable));
            }

        }

    }

}
