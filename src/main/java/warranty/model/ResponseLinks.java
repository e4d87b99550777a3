/*
 * Gson model of the response's links block: the self and docs link strings, kept unparsed.
 */
package warranty.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseLinks {

    @SerializedName("self")
    @Expose
    public String selfLink;
    @SerializedName("docs")
    @Expose
    public String docsLink;

}
