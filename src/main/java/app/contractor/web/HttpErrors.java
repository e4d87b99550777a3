/*
 * Helpers for Retrofit HTTP failures. Two methods read an HttpException's error body into a Gson
 * model, and three classify any Throwable by status code. The parsers return null when reading the
 * body throws an IOException, so callers must handle a null result.
 */
package app.contractor.web;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.io.IOException;

import app.errors.ApiErrorBody;
import errors.ErrorResponse;
import okhttp3.ResponseBody;

import retrofit2.adapter.rxjava.HttpException;

public class HttpErrors {

    /**
     * A new Gson adapter is built on each call. ResponseBody.string() consumes the body, so only
     * the first parse of a given exception, by either method, can read its content.
     */
    public static ErrorResponse parseErrorResponse(HttpException exception) {
        TypeAdapter<ErrorResponse> errorAdapter = new Gson().getAdapter(ErrorResponse.class);
        ErrorResponse errorResponse = null;

        ResponseBody errorBody = exception.response().errorBody();
        try {
            errorResponse = errorAdapter.fromJson(errorBody.string());
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return errorResponse;
    }

    public static ApiErrorBody parseApiErrorBody(HttpException exception) {
        TypeAdapter<ApiErrorBody> errorAdapter = new Gson().getAdapter(ApiErrorBody.class);
        ApiErrorBody apiErrorBody = null;

        ResponseBody errorBody = exception.response().errorBody();
        try {
            apiErrorBody = errorAdapter.fromJson(errorBody.string());
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return apiErrorBody;
    }

    /**
     * A Throwable that is not an HttpException, such as a network I/O error, always yields false,
     * here and in the two checks below.
     */
    public static boolean isNotFound(Throwable e) {
        return e instanceof HttpException && ((HttpException) e).code() == 404;
    }

    public static boolean isUnauthorizedOrForbidden(Throwable e) {
        // 401 and 403 are grouped together; every other status code gives false.
        return e instanceof HttpException && (((HttpException) e).code() == 401 || ((HttpException) e).code() == 403);
    }

    public static boolean isUnprocessable(Throwable e) {
        return e instanceof HttpException && ((HttpException) e).code() == 422;
    }
}
