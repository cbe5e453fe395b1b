package com.brivotec.bridge;

/**
 * Hands a bridge created by a screen to the code that wires it into the WebView.
 */
public class BridgeWrapper {
    private final WebBridge bridge;

    public BridgeWrapper(WebBridge bridge) {
        this.bridge = bridge;
    }

    public WebBridge getBridge() {
        return bridge;
    }
}
