package com.tellafen.identity.asynctask;

/** Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): whether the screen is still there to take the result. */
public interface IIsViewActive {
    boolean isViewActive();
}
