package beldato.com.szandroid.domain;

/**
 * 登录后的全局数据
 */
public class StaticData {
    private static final StaticData instance = new StaticData();

    private LoginEntity loginEntity;

    public static StaticData getInstance() {
        return instance;
    }

    public LoginEntity getLoginEntity() {
        return loginEntity;
    }

    public void setLoginEntity(LoginEntity loginEntity) {
        this.loginEntity = loginEntity;
    }
}
