/*
 * Maps HTTP status codes and two application codes to enum constants, and maps each constant to a
 * message for display. Every constant stores its integer code. findByCode turns a raw code back
 * into a constant, falling back to Unknown. toString chooses the message by that code rather than
 * by the constant's name. innerStack defaults to an empty string, and no constant here sets it.
 */
package io.zalmelia.zalmelia_core.error

import java.net.HttpURLConnection

/**
 * innerStack is never passed by any constant below, so it is always "" for these entries.
 */
enum class ZalmeLiaCoreErrors(val code: Int, val innerStack: String = "") {

    /**
     * HttpURLConnection constants supply the standard values, for example HTTP_BAD_REQUEST is 400
     * and HTTP_ENTITY_TOO_LARGE is 413.
     */
    Bad_Request(HttpURLConnection.HTTP_BAD_REQUEST),
    Unauthorized(HttpURLConnection.HTTP_UNAUTHORIZED),
    Forbidden(HttpURLConnection.HTTP_FORBIDDEN),
    Not_Found(HttpURLConnection.HTTP_NOT_FOUND),
    Method_Not_Allowed(HttpURLConnection.HTTP_BAD_METHOD),
    Not_Acceptable(HttpURLConnection.HTTP_NOT_ACCEPTABLE),
    Proxy_Authentication_Required(HttpURLConnection.HTTP_PROXY_AUTH),
    Request_Timeout(HttpURLConnection.HTTP_CLIENT_TIMEOUT),
    Conflict(HttpURLConnection.HTTP_CONFLICT),
    Gone(HttpURLConnection.HTTP_GONE),
    Length_Required(HttpURLConnection.HTTP_LENGTH_REQUIRED),
    Precondition_Failed(HttpURLConnection.HTTP_PRECON_FAILED),
    Payload_Too_Large(HttpURLConnection.HTTP_ENTITY_TOO_LARGE),
    Uri_Too_Long(HttpURLConnection.HTTP_REQ_TOO_LONG),
    Unsupported_MediaType(HttpURLConnection.HTTP_UNSUPPORTED_TYPE),
    /**
     * HttpURLConnection defines no constants for these statuses, so their codes are written as
     * literals.
     */
    Range_Not_Satisfiable(416),
    Expectation_Failed(417),
    Misdirected_Request(421),
    Unprocessable_Entity(422),
    Locked(423),
    Failed_Dependency(424),
    Upgrade_Required(426),
    Precondition_Required(428),
    Too_Many_Requests(429),
    Request_HeaderFields_Too_Large(431),
    Unavailable_For_Legal_Reasons(451),
    Internal_Server_Error(HttpURLConnection.HTTP_INTERNAL_ERROR),
    Not_Implemented(HttpURLConnection.HTTP_NOT_IMPLEMENTED),
    Bad_Gateway(HttpURLConnection.HTTP_BAD_GATEWAY),
    Service_Unavailable(HttpURLConnection.HTTP_UNAVAILABLE),
    Gateway_Timeout(HttpURLConnection.HTTP_GATEWAY_TIMEOUT),
    Http_Version_Not_Supported(HttpURLConnection.HTTP_VERSION),
    Variant_Also_Negotiates(506),
    Insufficient_Storage(507),
    Loop_Detected(508),
    Not_Extended(510),
    Network_Authentication_Required(511),
    /**
     * Underscores are only digit separators: 1_0_0_0_1 is 10001. These codes lie outside the HTTP
     * status range, so they cannot collide with a real status.
     */
    Unable_To_Initialize_Login(1_0_0_0_1),
    Authentication_Error(1_0_0_0_2),
    /**
     * The code is -10000, and findByCode also returns this constant for any code that matches no
     * entry.
     */
    Unknown(-1_0_0_0_0);


    companion object {
        /**
         * This converts an int error code to an Enum instance.
         */
        fun findByCode(code: Int): ZalmeLiaCoreErrors {
            // Scans the constants in declaration order. Every code is unique, so the first match
            // is the only match. For example, 404 gives Not_Found, while 418 matches nothing and
            // gives Unknown.
            return values().firstOrNull { it.code == code } ?: Unknown
        }
    }

    /**
     * Printing or concatenating a constant yields this message. For example, Unauthorized (code
     * 401) prints the restart hint instead of "Unauthorized".
     */
    override fun toString(): String {
        return when (this.code) {
            -1_0_0_0_0 -> {
                "Unknown error"
            }
            400 -> {
                "400 - Bad Request"
            }
            401 -> {
                "Not authorized. Please restart the app and try again."
            }
            // Forbidden and Not_Found share one message, so the two statuses look the same to a
            // user.
            403, 404 -> {
                "We couldn't find your user. If you think this is a mistake, please contact your administrator."
            }
            405 -> {
                "405 Method Not Allowed"
            }
            406 -> {
                "406 Not Acceptable"
            }
            407 -> {
                "407 Proxy Authentication Required"
            }
            408 -> {
                "408 Request Timeout"
            }
            409 -> {
                "409 Conflict"
            }
            410 -> {
                "410 Gone"
            }
            411 -> {
                "411 Length Required"
            }
            412 -> {
                "412 Precondition Failed"
            }
            413 -> {
                "413 Payload too large"
            }
            414 -> {
                "414 URI Too Long"
            }
            415 -> {
                "415 Unsupported Media Type"
            }
            416 -> {
                "416 Range Not Satisfiable"
            }
            417 -> {
                "417 Expectation Failed"
            }
            421 -> {
                "421 Misdirected Request"
            }
            422 -> {
                "422 Unprocessable Entity"
            }
            423 -> {
                "423 Locked"
            }
            424 -> {
                "424 Failed Dependency"
            }
            426 -> {
                "426 Upgrade Required"
            }
            428 -> {
                "428 Precondition Required"
            }
            // Rate limiting gets a retry hint instead of the plain status text.
            429 -> {
                "429 Too many request, please  try again later"
            }
            431 -> {
                "431 Request Header Fields Too Large"
            }
            451 -> {
                "451 Unavailable For Legal Reasons"
            }
            // The server error message asks the user to retry later.
            500 -> {
                "500 The server encountered an error and could not complete your request. Please try again later."
            }

            501 -> {
                "501 Not Implemented"
            }
            502 -> {
                "502 Bad Gateway"
            }
            503 -> {
                "503 Service Unavailable"
            }
            504 -> {
                "504 Gateway timeout"
            }
            505 -> {
                "505 HTTP Version Not Supported"
            }
            506 -> {
                "506 Variant Also Negotiates"
            }
            507 -> {
                "507 Insufficient Storage"
            }
            508 -> {
                "508 Loop Detected"
            }
            510 -> {
                "510 Not Extended"
            }
            511 -> {
                "511 Network Authentication Required"
            }
            // Application codes keep the same "code - text" style as the HTTP entries.
            10001 -> {
                "10001 Unable to initialize login"
            }
            10002 -> {
                "10002 Authentication exception "
            }
            else -> {
                "Unknown error"
            }
        }
    }
}
