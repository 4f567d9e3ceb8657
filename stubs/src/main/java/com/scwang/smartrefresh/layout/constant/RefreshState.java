package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout 1.x's state: idle, refreshing (pulled down) or loading more
 * (pulled up).
 */
public enum RefreshState {
    None, Refreshing, Loading
}
