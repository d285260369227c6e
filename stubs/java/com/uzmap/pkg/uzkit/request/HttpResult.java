// Stand-in for the APICloud engine's request result (com.uzmap.pkg.uzkit.request, the host
// program, not served): the HTTP status and the body of the answer.
package com.uzmap.pkg.uzkit.request;

public class HttpResult {

    /** The HTTP status, or -1 when no answer came. */
    public int statusCode;
    /** The answer's body as text (UTF-8). */
    public String data;
}
