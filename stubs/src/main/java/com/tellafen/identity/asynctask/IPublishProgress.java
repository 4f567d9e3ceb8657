package com.tellafen.identity.asynctask;

/** Stand-in for the identity (real-name) SDK com.tellafen.identity (an outside SDK, not served by any registry): handed to the background work for reporting progress (no caller reports any). */
public interface IPublishProgress<Progress> {
}
