package errors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import data.ErrorDetail;

/**
 * Error body of a failed warranty or search call, parsed from the HTTP error response.
 */
public class ErrorResponse {

    @SerializedName("errors")
    @Expose
    public List<ErrorDetail> errors;

}
