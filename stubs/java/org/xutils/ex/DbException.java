// Stand-in for xUtils3's DbException: a small working replacement written for this app's calls.
package org.xutils.ex;

public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
