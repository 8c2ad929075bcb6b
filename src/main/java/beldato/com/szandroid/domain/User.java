package beldato.com.szandroid.domain;

/**
 * 操作员,经PrefrenceRepository保存,只能有String字段
 */
public class User {
    private String account;
    private String password;
    private String userId;
    private String userName;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
