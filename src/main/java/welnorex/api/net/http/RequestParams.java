package welnorex.api.net.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Body fields of a request, in the order they were added. A String value is a form field, a File
 * value turns the request into multipart/form-data. A request copies the fields when it is sent,
 * so fields added later only reach requests sent later.
 */
public class RequestParams {

    /** {name, value}; value is a String or a File. */
    final List<Object[]> entries = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        // value may be null and is then sent as an empty field.
        entries.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        // The file is only opened and read when the request is sent.
        entries.add(new Object[]{name, file});
    }

    /** True when a field of this name was added (used by HttpUtilsUse for the token field). */
    public boolean hasBodyParameter(String name) {
        for (Object[] e : entries) {
            // Names match exactly and case-sensitively. A null name never matches, so
            // hasBodyParameter(null) is false.
            if (e[0] != null && e[0].equals(name)) {
                return true;
            }
        }
        return false;
    }
}
