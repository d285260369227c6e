// Stand-in for the APICloud engine's request parameters (com.uzmap.pkg.uzkit.request, the host
// program, not served): the form fields of a request, in the order they are added.
package com.uzmap.pkg.uzkit.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    final Map<String, String> values = new LinkedHashMap<String, String>();

    public void addValue(String name, String value) {
        values.put(name, value);
    }
}
