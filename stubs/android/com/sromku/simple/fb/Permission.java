// Stand-in for the Simple Facebook library's permissions.
package com.sromku.simple.fb;

public enum Permission {
    EMAIL, USER_BIRTHDAY;

    public enum Type {
        READ, PUBLISH
    }
}
