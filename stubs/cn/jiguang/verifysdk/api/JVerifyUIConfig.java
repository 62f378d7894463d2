/* Stand-in for JVerification's JVerifyUIConfig (not served here): the authorization page's settings. */
package cn.jiguang.verifysdk.api;

public class JVerifyUIConfig {
    final int privacyCheckboxSize;
    final boolean privacyState;

    private JVerifyUIConfig(Builder builder) {
        privacyCheckboxSize = builder.privacyCheckboxSize;
        privacyState = builder.privacyState;
    }

    public static class Builder {
        private int privacyCheckboxSize;
        private boolean privacyState;

        public Builder setPrivacyCheckboxSize(int size) {
            privacyCheckboxSize = size;
            return this;
        }

        /** Whether the privacy checkbox starts checked. */
        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
