/*
 * Gson model of one coverage entry, as held in the standard list of CoverageInfo. All values,
 * including the start and end dates and coverage length, stay raw strings, so comparing or
 * formatting dates is left to the reader, and an absent key leaves its field null.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoverageDetail {

    @SerializedName("coverage_type")
    @Expose
    public String coverageType;
    @SerializedName("start_date")
    @Expose
    public String startDate;
    @SerializedName("end_date")
    @Expose
    public String endDate;
    @SerializedName("coverage_length")
    @Expose
    public String coverageLength;
    @SerializedName("coverage_description")
    @Expose
    public String coverageDescription;
    @SerializedName("original_equipment_owner")
    @Expose
    public String originalEquipmentOwner;
    @SerializedName("installed_after_date")
    @Expose
    public String installedAfterDate;
    @SerializedName("brand")
    @Expose
    public String brand;
    @SerializedName("status")
    @Expose
    public String status;

}
