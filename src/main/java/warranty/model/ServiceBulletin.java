/*
 * Gson model of a service bulletin, used both as an element of WarrantyData2's serviceBulletins
 * list and as its single serviceBulletinInfo; the expiration date is a raw string.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceBulletin {

    @SerializedName("bulletin_number")
    @Expose
    public String bulletinNumber;
    @SerializedName("bulletin_description")
    @Expose
    public String bulletinDescription;
    @SerializedName("expiration_date")
    @Expose
    public String expirationDate;
    @SerializedName("bulletin_details")
    @Expose
    public String bulletinDetails;

}
