/*
 * Gson model of an error body: the JSON keys status, title, detail and meta map onto the fields of
 * the same name, and @Expose marks each field for Gson.
 */
package app.brivino;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.problem.ProblemMeta;

public class ProblemResponse
{
    @SerializedName("status")
    @Expose
    public String status;
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("detail")
    @Expose
    public String detail;
    @SerializedName("meta")
    @Expose
    public List<ProblemMeta> meta;
}
