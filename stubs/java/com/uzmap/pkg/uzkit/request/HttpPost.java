// Stand-in for the APICloud engine's POST request (com.uzmap.pkg.uzkit.request, the host
// program, not served): a URL and the form it posts.
package com.uzmap.pkg.uzkit.request;

public class HttpPost {

    final String url;
    final HttpParams params;

    public HttpPost(String url, HttpParams params) {
        this.url = url;
        this.params = params;
    }
}
