package bean;

/**
 * 快递公司 kdlist 的 kuaidilist 一项: 名称与编码
 */
public class KuaiDibaen {
    private String name;
    private String bianma;

    public String getName() {
        return name;
    }

    public String getBianma() {
        return bianma;
    }
}
