package beldato.com.szandroid.domain;

/**
 * 物资
 */
public class Material {
    private String materialId;
    private String materialName;
    private String isWeight;//"1"时装载量从预估量中选择
    private String unitName;

    public String getMaterialId() {
        return materialId;
    }

    public String getMaterialName() {
        return materialName;
    }

    public String getIsWeight() {
        return isWeight;
    }

    public String getUnitName() {
        return unitName;
    }

    @Override
    public String toString() {
        return materialName;
    }
}
