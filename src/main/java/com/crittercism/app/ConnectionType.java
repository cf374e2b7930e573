/*
 * Maps the integer codes 0 to 3 to connection states, with fromCode turning a code back into its
 * constant.
 */
package com.crittercism.app;

import android.util.SparseArray;

import java.text.ParseException;

public enum ConnectionType {

    MOBILE (0),
    WIFI (1),
    UNKNOWN (2),
    NOT_CONNECTED (3);

    private static SparseArray<ConnectionType> codesByValue =
            new SparseArray<ConnectionType>();

    static {
        codesByValue.put(0, MOBILE);
        codesByValue.put(1, WIFI);
    }

    int code;

    private ConnectionType(int code) {
        this.code = code;
    }

    /**
     * Scans every constant, so codes 2 and 3 resolve even though codesByValue holds only 0 and 1.
     * Any other code, such as 4, throws a ParseException with error offset 0.
     */
    public static ConnectionType fromCode(int code) throws ParseException {
        for (ConnectionType connectionType : ConnectionType.values())
            if (connectionType.code == code)
                return connectionType;
        throw new ParseException("Unknown status code: " + Integer.toString(code),
                                 0);
    }
}
