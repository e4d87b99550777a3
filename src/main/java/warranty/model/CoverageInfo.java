/*
 * Gson model that groups a unit's coverage entries by kind, with one JSON array per key. Only
 * standard and cma have typed elements; the other lists are List<Object>, so Gson fills them with
 * its generic maps, lists and primitives rather than model objects.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoverageInfo {
    @SerializedName("standard")
    @Expose
    public List<CoverageDetail> standard = null;
    @SerializedName("extended")
    @Expose
    public List<Object> extended = null;
    @SerializedName("esa")
    @Expose
    public List<Object> esa = null;
    @SerializedName("cma")
    @Expose
    public List<CoverageTerm> cma = null;
    @SerializedName("commercial")
    @Expose
    public List<Object> commercial = null;
    @SerializedName("residential")
    @Expose
    public List<Object> residential = null;
    @SerializedName("registered")
    @Expose
    public List<Object> registered = null;

    /**
     * A non-static inner class, so each instance belongs to an enclosing CoverageInfo; it carries
     * a subset of CoverageDetail's fields, without description, owner, brand or status.
     */
    public class CoverageTerm {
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
        @SerializedName("installed_after_date")
        @Expose
        public String installedAfterDate;
    }
}
