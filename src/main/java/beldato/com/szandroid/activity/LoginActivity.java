/*
 * Shows a login form, gets phone and storage permissions, reads the device ID and fills in the
 * account saved in the "OperatorSp" preference store. initComponent binds the views. It then
 * either reads the ID and fills the form at once, or asks for permissions and lets
 * onRequestPermissionsResult finish that step once they are granted. Pressing login sends the
 * account, password and device ID through a proxy call with method "login" on a background task.
 * On success the response becomes a LoginEntity held in StaticData, the account is saved back to
 * the same store, and MenuActivity replaces this screen.
 */
package beldato.com.szandroid.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.Gson;

import beldato.com.szandroid.Configuration;
import beldato.com.szandroid.R;
import beldato.com.szandroid.domain.LoginEntity;
import beldato.com.szandroid.domain.StaticData;
import beldato.com.szandroid.domain.User;
import beldato.com.szandroid.update.AutoUpdateActivity;

import java.util.HashMap;

import yk.ykandroid.NetWork.base.Proxy;
import yk.ykandroid.NetWork.base.ProxyConfiguration;
import yk.ykandroid.NetWork.base.RequestCallback;
import yk.ykandroid.NetWork.base.Response;
import yk.ykandroid.Persistence.Preference.PrefrenceRepository;
import yk.ykandroid.Persistence.base.RepositoryConfiguration;
import yk.ykandroid.Persistence.base.RepositoryFactory;

public class LoginActivity extends AutoUpdateActivity {

    private EditText et_account;
    private EditText et_password;
    private Button btn_login;
    private ImageButton ib_accunt_clear;
    private ImageButton ib_password_clear;
    private ImageButton ib_pwd_eye;
    /**
     * Device ID sent with each login request. It stays null until initComponent or
     * onRequestPermissionsResult reads it, and the login button can be pressed before either has
     * done so.
     */
    private String imei;

    @Override
    public void initComponent() {

        et_account = (EditText) findViewById(R.id.account);
        et_password = (EditText) findViewById(R.id.password);

        ib_accunt_clear = (ImageButton) findViewById(R.id.bt_account_clear);
        ib_password_clear = (ImageButton) findViewById(R.id.bt_pwd_clear);

        ib_pwd_eye = (ImageButton) findViewById(R.id.bt_pwd_eye);

        btn_login = (Button) findViewById(R.id.login);
        // From API 23 these permissions are granted at runtime, so both are checked first. Below
        // that level they come from the manifest, so the ID is read straight away.
        if(Build.VERSION.SDK_INT>=23){
            int checkPermission = this.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, "beldato.com.szandroidtwo");
            int checkWritePermission = this.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "beldato.com.szandroidtwo");

            boolean phonePermission=false;
            boolean writePermission=false;

            if(checkPermission==PackageManager.PERMISSION_GRANTED){
                phonePermission=true;
            }

            if(checkWritePermission==PackageManager.PERMISSION_GRANTED){
                writePermission=true;
            }
            // Only when both permissions are already granted are the ID and the stored account
            // loaded here. Otherwise the answer arrives later in onRequestPermissionsResult with
            // request code 1.
            if(phonePermission && writePermission){
                TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                doLogin();
            }else{
                // Five permissions are requested, but only the first two results decide whether
                // the login setup goes on.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.CAMERA},1);
            }
        }else {
            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            doLogin();
        }



        // Listeners are attached in every branch, so the form responds even while the permission
        // request is still pending.
        setListener();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                // Result slots follow the order of the request, so index 0 is phone state and
                // index 1 is external storage. The location and camera results are never looked
                // at.
                if(grantResults.length>1&&grantResults[0]==PackageManager.PERMISSION_GRANTED&&grantResults[1]==PackageManager.PERMISSION_GRANTED){
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

                    // Phone state is checked again just before getDeviceId, which needs that
                    // permission on runtime-permission devices.
                    if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(LoginActivity.this,"请授予手机电话权限",Toast.LENGTH_LONG).show();
                    }else{
                        imei = tm.getDeviceId();
                        doLogin();
                    }
                }else {
                    Toast.makeText(getApplicationContext(), "请授予权限！",
                            Toast.LENGTH_LONG).show();
                }
                break;
            default:
        }
    }

    @Override
    public void setDisplayValue() {

    }

    private void setListener(){

        // 清除账号文本框
        ib_accunt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_account.setText("");
            }
        });

        // 清除密码文本框
        ib_password_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_password.setText("");
            }
        });

        // 眼睛图标的按钮
        ib_pwd_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any transformation method other than the password singleton, including none,
                // counts as plain text. In that case a tap hides the text again.
                TransformationMethod type = et_password.getTransformationMethod();
                // 当前如果是密文，则点击后显示明文，图标也做切换
                if (PasswordTransformationMethod.getInstance().equals(type)) {

                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ib_pwd_eye.setBackgroundResource(R.drawable.button_eye_l);

                }
                // 当前如果是明文，则点击后显示密文，图标也做切

                else {
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ib_pwd_eye.setBackgroundResource(R.drawable.button_eye_n);
                }
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed. Input made only of spaces therefore counts as empty,
                // and leading or trailing spaces in a password are never sent.
                String account = et_account.getText().toString().trim();
                String pwd = et_password.getText().toString().trim();
                if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)){
                    Toast.makeText(LoginActivity.this, "账号密码不能为空！", Toast.LENGTH_LONG).show();
                    return;
                }

                (new loginAsyncTask()).execute(account,pwd,imei);
            }
        });

    }

    @Override
    public int getView() {
        return R.layout.activity_main;
    }

    @Override
    public int getMenu() {
        return NO_MENU;
    }

    /**
     * Runs the login request off the UI thread and hands a success flag to onPostExecute. The
     * fields keep the inputs and the error text so that onPostExecute can save the account or show
     * the message.
     */
    private class loginAsyncTask extends AsyncTask<String,Void,Boolean>{

        private String account;
        private String pwd;
        private String imei;
        private String errMsg;

        @Override
        protected Boolean doInBackground(String... params) {
            // Params arrive in the order passed to execute: account, password, then device ID.
            account = params[0];
            pwd = params[1];
            imei = params[2];
            Proxy proxy = Configuration.getConfiguration().getProxyFactory()
                    .build(new ProxyConfiguration()
                    .setAttr("method", "login"));

            HashMap<String,String> param = new HashMap<String,String>();
            param.put("account", account);
            param.put("password", pwd);
            param.put("imei", imei);
            // Both callbacks only write errMsg. It becomes empty on success, and otherwise holds
            // the exception message or the server's response text.
            proxy.request(param, new RequestCallback() {
                @Override
                public void onError(Proxy proxy, Exception e) {
                    errMsg = e.getMessage();
                }

                @Override
                public void onResponse(Proxy proxy, Response response) {
                    if (response.isSuccessful()) {
                        errMsg = "";
                        StaticData staticData = StaticData.getInstance();
                        LoginEntity loginEntity = new Gson().fromJson(response.getResponse(), LoginEntity.class);
                        // MenuActivity reads this entity back from StaticData to decide which menu
                        // entries to show.
                        staticData.setLoginEntity(loginEntity);
                    } else {
                        errMsg = response.getResponse();
                    }
                }
            });
            // Returns true only if onResponse has set errMsg to the empty string by this point. If
            // no callback has run yet, errMsg is still null and the result is false.
            return "".equals(errMsg);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if(aBoolean){
                RepositoryFactory repositoryFactory = Configuration
                        .getConfiguration().getRepositoryFactory();
                // This is the same "OperatorSp" store that doLogin reads, so the next launch shows
                // this account.
                PrefrenceRepository repository = (PrefrenceRepository) repositoryFactory
                        .build((new RepositoryConfiguration())
                                .setAttr("name", "OperatorSp"));
                User user = new User();
                user.setAccount(account);
                // Only the account is kept; a null password removes any one stored before.
                user.setPassword(null);
                repository.writeObject(user);
                Intent intent = new Intent(LoginActivity.this,
                        MenuActivity.class);
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG)
                        .show();
                startActivity(intent);
                // Finishing removes the login screen, so Back from the menu does not return here.
                finish();
            }else {
                // errMsg may be an exception message, the server's response text, or null if no
                // callback ran.
                Toast.makeText(LoginActivity.this, errMsg,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Only fills the form from the stored User; nothing is sent.
     */
    private void doLogin() {
        RepositoryFactory repositoryFactory = Configuration
                .getConfiguration().getRepositoryFactory();

            /* 读取存储好的登录身份信息 */
        PrefrenceRepository repository = (PrefrenceRepository) repositoryFactory
                .build(new RepositoryConfiguration().setAttr("name",
                        "OperatorSp"));
        User user = repository.readObject(User.class);
        String account = user.getAccount();
        String pwd = user.getPassword();
        // The fields stay untouched when no account was saved. After a successful login the stored
        // password is null, so the password field is set from that null value.
        if(!TextUtils.isEmpty(account)){
            et_account.setText(account);
            et_password.setText(pwd);
        }
    }
}
