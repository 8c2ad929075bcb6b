package beldato.com.szandroid.domain;

import java.util.List;

/**
 * 登录结果:操作员及其可用界面
 */
public class LoginEntity {
    private User operator;
    private List<String> authority;

    public User getOperator() {
        return operator;
    }

    public List<String> getAuthority() {
        return authority;
    }
}
