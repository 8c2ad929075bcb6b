/*
 * Base activity that checks for a stored app update each time it starts and offers a
 * password-change menu item. Choosing the item shows a dialog with old, new and confirm fields;
 * its OK button checks the input on the spot and then runs UpdatePasswordAsyncTask, which sends a
 * modifyPassword request with the logged-in operator's id and shows the reply as a toast. The
 * dialog field is shared so the task can dismiss it, which happens only when the request succeeds.
 */
package beldato.com.szandroid.update;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.domain.StaticData;

import java.util.HashMap;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;
import yk.ykandroid.UIBase.activity.AbstractActivity;

public abstract class AutoUpdateActivity extends AbstractActivity {

    @Override
    protected void onStart() {
        super.onStart();
        // Built anew on every onStart, so returning to the activity reads the stored update
        // information again.
        AutoUpdateHandler handler = new AutoUpdateHandler(this);
        handler.handleUpdate();
    }

    @Override
    public int getMenu() {
        return R.menu.menu_pwd;
    }

    private AlertDialog dialog;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored; this method returns true for every item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_password:
                View view = View.inflate(this, R.layout.dialog_password, null);
                final EditText et_oldP = (EditText) view.findViewById(R.id.et_oldPwd);
                final EditText et_newP = (EditText) view.findViewById(R.id.et_newPwd);
                final EditText et_newCP = (EditText) view.findViewById(R.id.et_newConfirmPwd);
                dialog = new AlertDialog.Builder(this)
                        .setTitle("修改密码")
                        .setView(view)
                        .setPositiveButton("确定", null)
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldP = et_oldP.getText().toString().trim();
                        String newP = et_newP.getText().toString().trim();
                        String newCP = et_newCP.getText().toString().trim();

                        // Values are trimmed first, so a field of only spaces counts as empty.
                        if (TextUtils.isEmpty(oldP) || TextUtils.isEmpty(newP) || TextUtils.isEmpty(newCP)) {
                            Toast.makeText(AutoUpdateActivity.this, "请输入新旧密码", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Compared after trimming, so "abc " and "abc" count as the same password.
                        if (!newP.equals(newCP)) {
                            Toast.makeText(AutoUpdateActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Argument order must match doInBackground, which reads the user id, old
                        // and new password from positions 0, 1 and 2.
                        new UpdatePasswordAsyncTask().execute(StaticData.getInstance().getLoginEntity().getOperator().getUserId(), oldP, newP);
                    }
                });
                break;
        }
        return true;
    }

    private class UpdatePasswordAsyncTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Written by the request callback and read in onPostExecute; succeed is false unless
         * onResponse sets it, and on error msg holds the exception message.
         */
        private String msg;
        private boolean succeed;

        @Override
        protected Boolean doInBackground(String... strings) {
            String userId = strings[0];
            String oldp = strings[1];
            String newp = strings[2];

            Proxy proxy = Configuration.getConfiguration()
                    .getProxyFactory()
                    .build(new ProxyConfiguration()
                            .setAttr("method", "modifyPassword"));
            HashMap<String, String> param = new HashMap<>();
            param.put("opId", userId);
            param.put("oldPwd", oldp);
            param.put("newPwd", newp);
            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    msg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    msg = response.getResponse();
                    succeed = response.isSuccessful();
                }
            });

            // This value becomes the argument of onPostExecute.
            return succeed;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The message is shown on success and failure alike, but the dialog stays open after a
            // failure so the user can try again.
            Toast.makeText(AutoUpdateActivity.this, msg, Toast.LENGTH_LONG).show();
            if (aBoolean) {
                dialog.dismiss();
            }
        }
    }
}
