/*
 * Gson model of the response's meta block, which describes the reply itself; every value is a
 * string except authors, which stays null when absent.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseMeta {

    @SerializedName("version")
    @Expose
    public String version;
    @SerializedName("copyright")
    @Expose
    public String copyright;
    @SerializedName("env")
    @Expose
    public String env;
    @SerializedName("authors")
    @Expose
    public List<String> authors = null;
    @SerializedName("now")
    @Expose
    public String now;
}
