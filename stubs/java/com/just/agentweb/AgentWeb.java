/*
 * Stand-in for the AgentWeb library (com.just.agentweb): the builder chain as the app writes it;
 * go(url) adds an AgentWebView to the given parent and loads the URL there.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.ViewGroup;

public class AgentWeb {

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public static class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            this.parent = parent;
            this.layoutParams = layoutParams;
            return this;
        }

        public AgentBuilder closeIndicator() {
            return this;
        }

        /**
         * The way is ignored here, while in AgentWeb DISALLOW stops links in the page from opening
         * other apps.
         */
        public AgentBuilder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public AgentBuilder createAgentWeb() {
            return this;
        }

        public AgentBuilder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            AgentWebView webView = new AgentWebView(activity);
            parent.addView(webView, layoutParams);
            webView.loadUrl(url);
            return new AgentWeb();
        }
    }
}
