package beldato.com.szandroid.domain;

/**
 * 合同
 */
public class Contract {
    private String contractId;
    private String contractNo;//合同号
    private String payment;//结算方式 1长期 2单次 3包干

    public String getContractId() {
        return contractId;
    }

    public String getPayment() {
        return payment;
    }

    @Override
    public String toString() {
        return contractNo;
    }
}
