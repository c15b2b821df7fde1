/*
 * Mutable record for one specification combination while a product is being added, with every
 * value held as a string. Price and stock are not parsed or checked here, so empty or non-numeric
 * text passes through unchanged to whoever reads them.
 */
package bean;

/**
 * 添加商品的一条规格组合:名称(standard)、规格项id组合(id)、价格、库存
 */
public class DishesAddBean {
    private String id;
    private String standard;
    private String price;
    private String num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
