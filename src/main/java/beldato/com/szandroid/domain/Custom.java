package beldato.com.szandroid.domain;

/**
 * 客户
 */
public class Custom {
    private String customId;
    private String customName;
    private String isnotNC;//"1"时登记需填写司机信息

    public String getCustomId() {
        return customId;
    }

    public String getCustomName() {
        return customName;
    }

    public String getIsnotNC() {
        return isnotNC;
    }

    @Override
    public String toString() {
        return customName;
    }
}
