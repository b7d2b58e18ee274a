// Stand-in for the sign-in screen (no password, no server): the account id typed in is signed in
// through ContextDTO.
package com.jh.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jh.common.bean.ContextDTO;

public class LoginActivity extends Activity {

    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(this);
        account.setHint("账号");
        Button signIn = new Button(this);
        signIn.setText("登录");
        signIn.setOnClickListener(v -> {
            String id = account.getText().toString().trim();
            if (!TextUtils.isEmpty(id)) {
                ContextDTO.login(id);
                setResult(RESULT_OK);
                finish();
            }
        });
        layout.addView(account);
        layout.addView(signIn);
        setContentView(layout);
    }
}
