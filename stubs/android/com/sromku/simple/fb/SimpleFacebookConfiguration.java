// Stand-in for the Simple Facebook library's configuration: the app id and the permissions asked.
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

    private final String mAppId;
    private final Permission[] mPermissions;

    private SimpleFacebookConfiguration(String appId, Permission[] permissions) {
        mAppId = appId;
        mPermissions = permissions;
    }

    String getAppId() {
        return mAppId;
    }

    public static class Builder {
        private String mAppId;
        private Permission[] mPermissions;

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            mPermissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(mAppId, mPermissions);
        }
    }
}
