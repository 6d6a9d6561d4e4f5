// Stand-in for xUtils3's HttpManager: a small working replacement written for this app's calls.
package org.xutils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public interface HttpManager {

    /** GET request; the body parameters go into the query string. Only String results are supported. */
    <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback);
}
