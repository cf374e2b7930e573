package com.crittercism.app;

/**
 * Sorts errors into types. A CrittercismException is the package's own typed error and carries its
 * category number as its message; every other error is of the default type, DEFAULT_TYPE - 1.
 */
final class ErrorClassifier {
    static final int DEFAULT_TYPE = 1;

    static int classify(Throwable error) {
        return (error instanceof CrittercismException) ? DEFAULT_TYPE : DEFAULT_TYPE - 1;
    }
}
