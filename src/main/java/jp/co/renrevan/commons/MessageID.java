/*
 * Shared constants: user-facing messages for HTTP failure cases, and the codes a socket reply
 * carries, where "0" marks success and "1" an error.
 */
package jp.co.renrevan.commons;

public class MessageID {
    public static final String HTTP_UNAUTHORIZED       = "Unauthorized Access.";
    public static final String HTTP_NOT_FOUND          = "URL not found";
    public static final String HTTP_BAD_GATEWAY        = "Bad Gateway. Gateway not found.";
    public static final String HTTP_INTERNAL_ERROR     = "System busy. Please try again later.";
    public static final String HTTP_CLIENT_TIMEOUT     = "Client has timed out.";

    public static final String SOCKET_RESPONSE_OK      = "0";
    public static final String SOCKET_RESPONSE_ERROR   = "1";
}
