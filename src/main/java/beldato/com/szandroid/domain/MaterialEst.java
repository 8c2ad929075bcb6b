package beldato.com.szandroid.domain;

/**
 * 物资预估装载量
 */
public class MaterialEst {
    private String materialAmount;

    public MaterialEst(String materialAmount) {
        this.materialAmount = materialAmount;
    }

    public String getMaterialAmount() {
        return materialAmount;
    }

    @Override
    public String toString() {
        return materialAmount;
    }
}
