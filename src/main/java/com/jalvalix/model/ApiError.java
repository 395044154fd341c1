package com.jalvalix.model;

import com.firebase.client.FirebaseError;
import com.firebase.client.FirebaseException;
import com.firebase.client.annotations.Nullable;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

/**
 * Wrapper around all errors that can be encountered when using the API.
 */
@SuppressWarnings({"FinalMethod", "FinalClass"})
public final class ApiError {
    /**
     * Unknown error.
     */
    public static final String CODE_UNKNOWN_ERROR = "unknown_error";
    /**
     * Invalid token or bad request to server. Indicates that your {@code accessToken} has expired
     * or is corrupt
     */
    public static final String CODE_INVALID_TOKEN = "token_invalid";
    /**
     * Indicates an invalid request was sent to the REST API. This typically occurs when
     * invalid or missing field values have been sent to the server.
     */
    public static final String CODE_INVALID_REQUEST = "invalid_request";
    /**
     * Indicates that the current user doesn't have permission to perform this action.
     */
    public static final String CODE_UNAUTHORIZED = "unauthorized";
    /**
     * Indicates that the user's access token has expired. The user must login again.
     */
    public static final String CODE_EXPIRED_TOKEN = "expired_token";
    /**
     * Network error such as a timeout, bad request to a server, or no wireless
     * connection.
     */
    public static final String CODE_NETWORK_ERROR = "network_error";
    /**
     * Indicates that the server does not support the requested operation.
     */
    public static final String CODE_FEATURE_UNSUPPORTED = "feature_unsupported";
    /**
     * Indicates that a user tried to update an email but there is an existing account with that
     * email address.
     */
    public static final String CODE_EMAIL_IN_USE = "email_in_use";
    /**
     * Validation error code sent by the server; reported as {@link #CODE_INVALID_REQUEST}.
     */
    private static final String CODE_VALIDATION = "validation";
    /**
     * Indicates that an update to the hub/light data partially succeeded and the user should
     * be presented with a more detailed error message.
     */
    public static final String CODE_PARTIAL_UPDATE = "partial_update";
    /**
     * Indicates that an event creation failed because it overlaps with another event.
     */
    public static final String CODE_EVENT_OVERLAP = "event_overlap";
    /**
     * Indicates that the password-grant/access-token REST call failed.
     */
    public static final String CODE_OAUTH_FAILURE = "oauth_failed";
    /**
     * Indicates that a hub-related network operation failed.
     */
    public static final String CODE_HUBS_UNREACHABLE = "hubs_unreachable";
    public static final String CODE_LAST_ADMIN = "last_admin";

    // A throwable whose message equals this text maps to revoked permission.
    static final String PERMISSION_TERMINATED = "permission terminated";
    private final String code;
    private final String message;

    public ApiError(String code, String message) {
        this.message = message;
        this.code = code;
    }

    /**
     * Creates error representation from a Throwable. Used internally by the SDK.
     *
     * @hide
     */
    public static ApiError from(Throwable throwable) {
        ApiError error;

        // The order of checks matters. Permission revocation and event overlap are matched before
        // type checks. A throwable from toThrowable() lands in the cause branch, so code and
        // message survive the round trip unless the message equals one of the strings above.
        if (PERMISSION_TERMINATED.equals(throwable.getMessage()) || throwable instanceof FirebaseException) {
            error = createPermissionRevoked();
        } else if (CODE_EVENT_OVERLAP.equals(throwable.getMessage())) {
            error = new ApiError(CODE_EVENT_OVERLAP, "Use EventValidator to check for overlapping event");
        } else if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            Response<?> errorResponse = httpException.response();
            error = from(errorResponse);
        } else if (throwable instanceof IOException) {
            error = new ApiError(CODE_NETWORK_ERROR, throwable.toString());
        } else if (throwable.getCause() != null) {
            // The cause's message is taken as the code, matching the layout toThrowable()
            // produces.
            String code = throwable.getCause().getMessage();
            String message = throwable.getMessage();
            error = new ApiError(code, message);
        } else {
            // Without a cause there is no code to recover. The stack trace goes to debug output,
            // and a generic error is returned.
            throwable.printStackTrace();
            String msg = "See debug output for more info";
            error = new ApiError(ApiError.CODE_UNKNOWN_ERROR, msg);
        }
        return error;
    }

    static ApiError from(FirebaseError firebaseError) {
        // Code -3 is reported as revoked permission. Every other Firebase error becomes a network
        // error carrying Firebase's message.
        if (firebaseError.getCode() == -3) {
            return createPermissionRevoked();
        }

        String message = firebaseError.getMessage();

        return new ApiError(ApiError.CODE_NETWORK_ERROR, message);
    }

    // A null body gives "", a write failure gives null, and otherwise the result is "RequestBody"
    // followed by the body's UTF-8 text.
    private static String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();

            if (copy != null)
                copy.writeTo(buffer);
            else
                return "";

            return "RequestBody" + buffer.readUtf8();
        } catch (final IOException e) {
            return null;
        }
    }

    /**
     * Create an error representation from a retrofit {@link Response}.
     * Used internally by the SDK.
     *
     */
    public static ApiError from(Response<?> response) {
        ApiError error;

        // HTTP 405 (method not allowed) maps to CODE_FEATURE_UNSUPPORTED, with the request URL as
        // the message.
        if (response.code() == 405) {
            String url = response.raw().request().url().toString();
            error = new ApiError(CODE_FEATURE_UNSUPPORTED, url);
        } else {
            ResponseBody rawError = response.errorBody();
            String rawText = null;
            try {
                // keep a copy of the body text, since the converter consumes the body
                BufferedSource source = rawError.source();
                source.request(Long.MAX_VALUE);
                rawText = source.buffer().clone().readUtf8();
                // get the error converter and convert to the ErrorResponse
                Converter<ResponseBody, ErrorResponse> errorResponseConverter = AccountApi.getRetrofit()
                        .responseBodyConverter(ErrorResponse.class, new Annotation[0]);

                ErrorResponse errorResponse = errorResponseConverter.convert(rawError);

                // from ErrorResponse get the code and message
                String code = errorResponse.getCode();
                // A missing code becomes CODE_UNKNOWN_ERROR, and the server's "validation" is
                // reported as CODE_INVALID_REQUEST.
                if (code == null) {
                    code = ApiError.CODE_UNKNOWN_ERROR;
                } else if (code.equals(CODE_VALIDATION)) {
                    code = CODE_INVALID_REQUEST;
                }

                String message = errorResponse.getMessage();

                // return error code and message
                error = new ApiError(code, message);
            } catch (Exception e) {
                // A null, empty or unparsable body ends up here and gives CODE_UNKNOWN_ERROR.
                e.printStackTrace();

                String msg;
                if (rawError == null) {
                    msg = null;
                } else {
                    msg = rawText;
                }

                error = new ApiError(ApiError.CODE_UNKNOWN_ERROR, msg);
            }
        }

        return error;
    }

    static ApiError createPermissionRevoked() {
        return new ApiError(CODE_UNAUTHORIZED, "Permission to listen has been revoked");
    }

    /**
     * Returns an optional message associated with the error. May be null.
     *
     */
    public
    @Nullable
    String getMessage() {
        return message;
    }

    /**
     * Returns the code associated with this error.
     *
     */
    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ApiError apiError = (ApiError) o;

        // Code and message must both match. Two nulls count as equal.
        if (code != null ? !code.equals(apiError.code) : apiError.code != null) return false;
        return message != null ? message.equals(apiError.message) : apiError.message == null;

    }

    @Override
    public int hashCode() {
        // Consistent with equals(): 31 * hash(code) + hash(message), with null counting as 0. When
        // both are null, the result is 0.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }

    /**
     * Convert to the SDKs Throwable equivalent. Useful when performing reactive constructions. The
     * code is kept as the message of the cause.
     *
     * @hide
     *
     */
    public Throwable toThrowable() {
        // The code travels as the cause's message, which is where from(Throwable) reads it back.
        return new Throwable(message, new Throwable(code));
    }

    @Override
    public String toString() {
        return "GlowWorksError{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    // used to interpret JSON error body
    private static class ErrorResponse {
        @SerializedName("error")
        private ErrorDetail error;
        @SerializedName("code")
        private String code;
        @SerializedName("response")
        private String response;

        /**
         * Two body shapes are accepted: {"error": {"code", "message"}} or top-level "code" and
         * "response". The nested error wins when present.
         */
        String getMessage() {
            return error == null ? response : error.getMessage();
        }

        String getCode() {
            return error == null ? code : error.getCode();
        }

        private static class ErrorDetail {
            @SerializedName("message")
            private String message;

            @SerializedName("code")
            private String code;

            String getCode() {
                return code;
            }

            String getMessage() {
                return message;
            }
        }
    }
}
