/* Stand-in for the Facebook SDK (an AAR, not served): sign-in gives a local test account. */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

/** Signs in with the publish permissions set on it, or out when signed in; its text says which. */
public class LoginButton extends Button {
    private List<String> publishPermissions = new ArrayList<>();
    private Object fragment;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateText();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    getLoginManager().logOut();
                } else {
                    getLoginManager().logInWithPublishPermissions((Activity) getContext(), publishPermissions);
                }
                updateText();
            }
        });
    }

    private void updateText() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Log in with Facebook");
    }

    public void setPublishPermissions(List<String> permissions) {
        publishPermissions = new ArrayList<>(permissions);
    }

    public void setFragment(Object fragment) {
        this.fragment = fragment;
    }

    public LoginManager getLoginManager() {
        return LoginManager.getInstance();
    }
}
