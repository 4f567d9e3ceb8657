package com.wk.mobilesignaar.activity;

import android.content.Intent;

import com.wk.mobilesignaar.activity.IDReceive.MSaarReceiveActivity;
import com.wk.mobilesignaar.activity.IDReceive.MSaarReceiveWithPeiDuiActivity;

/**
 * Real-name check with pairing (opType 115): the same check as IdentityActivity (name and unit
 * number from the task's certificate, person or unit from the CA), but confirming leads to
 * MSaarReceiveWithPeiDuiActivity, which gets this phone its certificate and pairs it, instead of
 * MSaarReceiveActivity.
 */
public class IdentityWithPeiDuiActivity extends IdentityActivity {

    /**
     * Only an explicit start of MSaarReceiveActivity is redirected, keeping all its extras.
     * Intents without a component, or for other screens, pass unchanged.
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null
                && MSaarReceiveActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent.setClass(this, MSaarReceiveWithPeiDuiActivity.class);
        }
        super.startActivity(intent);
    }
}
