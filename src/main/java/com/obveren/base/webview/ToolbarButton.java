package com.obveren.base.webview;

/**
 * A toolbar button or option-menu item as a page configures it (jsbridge configToolbarBtns / configOptionMenu).
 */
public class ToolbarButton {
    String url;
    String title;
    String textColor;
    String badge;
    String icon;
    String bgColor;
}
