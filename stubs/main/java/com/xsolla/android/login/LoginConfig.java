/*
 * Stand-in for Xsolla Login SDK's LoginConfig (com.xsolla.android:login): the project settings
 * XLogin.init takes, made by LoginConfig.JwtBuilder.
 */
package com.xsolla.android.login;

public class LoginConfig {
    private final String projectId;

    private LoginConfig(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public static class JwtBuilder {
        private String projectId;

        public JwtBuilder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public LoginConfig build() {
            return new LoginConfig(projectId);
        }
    }
}
