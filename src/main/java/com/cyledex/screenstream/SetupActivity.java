/*
 * Hosts a one-screen setup form that edits four info strings and an access password in the default
 * shared preferences. The fragment fills its fields from stored values and saves them all when
 * Finish is tapped. Saving turns authentication on only for a non-empty password and marks setup
 * as done with skip_setup. When the password differs from the stored one, the activity returns
 * RESULT_OK to its caller; Generate fills the password field with a random 8-character string.
 */
package com.cyledex.screenstream;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyledex.screencast.R;

import java.security.SecureRandom;

public class SetupActivity extends Activity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_left);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // the first create avoids a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.setup_container, new SetupFragment()).commit();
        }
    }

    /**
    * Setup Application fragment.
    */
    public static class SetupFragment extends Fragment {
        public EditText info1Input = null;
        public EditText info2Input = null;
        public EditText info3Input = null;
        public EditText info4Input = null;
        public EditText authPassInput = null;
        public Button finishButton = null;
        public Button generateButton = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mainView = inflater.inflate(R.layout.fragment_setup, container, false);

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

            info1Input = (EditText)mainView.findViewById(R.id.setupInfo1);
            // With nothing stored, the null default leaves the field empty.
            info1Input.setText(preferences.getString("setup_info1_value", null));
            info2Input = (EditText)mainView.findViewById(R.id.setupInfo2);
            info2Input.setText(preferences.getString("setup_info2_value", null));
            info3Input = (EditText)mainView.findViewById(R.id.setupInfo3);
            info3Input.setText(preferences.getString("setup_info3_value", null));
            info4Input = (EditText)mainView.findViewById(R.id.setupInfo4);
            info4Input.setText(preferences.getString("setup_info4_value", null));
            authPassInput = (EditText)mainView.findViewById(R.id.setupInfo5);
            authPassInput.setText(preferences.getString("auth_pass_value", null));

            finishButton = (Button)mainView.findViewById(R.id.setupButtonFinish);
            finishButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // If user changed auth pass, report it to the calling activity
                    if(!authPassInput.getText().toString().equals(preferences.getString("auth_pass_value", null))) {
                        // Without this call the caller receives the default RESULT_CANCELED.
                        getActivity().setResult(RESULT_OK);
                    }

                    // Save setup options
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("setup_info1_value", info1Input.getText().toString());
                    editor.putString("setup_info2_value", info2Input.getText().toString());
                    editor.putString("setup_info3_value", info3Input.getText().toString());
                    editor.putString("setup_info4_value", info4Input.getText().toString());
                    editor.putString("auth_pass_value", authPassInput.getText().toString());
                    // Saved on every finish, whatever the fields hold.
                    editor.putBoolean("skip_setup", true);
                    // Activate authentication if password was set
                    if(!authPassInput.getText().toString().equals("")) {
                        editor.putBoolean("authenticate_value", true);
                    } else {
                        editor.putBoolean("authenticate_value", false);
                    }
                    // apply writes to disk asynchronously, but the in-memory values are already
                    // updated when finish runs.
                    editor.apply();

                    getActivity().finish();
                }
            });
            generateButton = (Button)mainView.findViewById(R.id.setupButtonGenerate);
            generateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Draws 8 characters from 36 lowercase letters and digits, about 41 bits of
                    // randomness.
                    SecureRandom secureRandom = new SecureRandom();
                    final String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
                    final int PASSWORD_LENGTH = 8;
                    StringBuilder stringBuilder = new StringBuilder(PASSWORD_LENGTH);
                    for (int i = 0; i < PASSWORD_LENGTH; i++)
                        stringBuilder.append(chars.charAt(secureRandom.nextInt(chars.length())));

                    // Only fills the field; nothing is stored until Finish is tapped.
                    authPassInput.setText(stringBuilder);
                }
            });

            return mainView;
        }
    }
}
